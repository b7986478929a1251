/*
 * Goods-query response holding a success flag, two string fields and the goods items.
 */
package com.cyvatix.pymanager;

import java.util.ArrayList;

public class PYGoodsData {
    public String val;
    public String abc;
    public boolean success;
    public ArrayList<PYGoodsItem> data;
}
