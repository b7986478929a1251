/*
 * Place-order response with order ID, amount, integer expiry duration and start value, and a
 * jumpurl string.
 */
package com.cyvatix.pymanager;

import com.google.gson.annotations.SerializedName;

public class PYPlaceOrderModel {
    public boolean success;
    public int status;
    public String abc;
    public String encrypt;
    @SerializedName("order_id")
    public String orderID;
    @SerializedName("expire_duration")
    public int expireDuration;
    public String money;
    /**
     * Filled from the JSON key "start" as an int, so Gson expects a number there.
     */
    @SerializedName("start")
    public int startTime;
    public String jumpurl;
}
