/*
 * Order response carrying a message, an order ID read from the key order_id, and money as a
 * string.
 */
package com.cyvatix.pymanager;

import com.google.gson.annotations.SerializedName;

public class PYOrderFreeMbuyModel {
    public boolean success;
    public String msg;
    @SerializedName("order_id")
    public String orderID;
    public String money;
}
