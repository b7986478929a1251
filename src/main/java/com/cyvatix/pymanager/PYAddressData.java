/*
 * Holds an address-list response: a success flag, a count and the address entries.
 */
package com.cyvatix.pymanager;

import java.util.ArrayList;

public class PYAddressData {
    public boolean success;
    public int count;

    public ArrayList<PYAddressModel> data;
}
