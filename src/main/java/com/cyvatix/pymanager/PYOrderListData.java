/*
 * Order list response: success flag, page count and the order entries.
 */
package com.cyvatix.pymanager;

import java.util.ArrayList;

public class PYOrderListData {
    public boolean success;
    public int pageCount;
    public ArrayList<PYOrderListModel> data;
}
