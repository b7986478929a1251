/*
 * Order response naming an order, its product and a from/to time span, all as strings.
 */
package com.cyvatix.pymanager;

import com.google.gson.annotations.SerializedName;

public class PYOrderFreeCbuyModel {
    public boolean success;
    /**
     * Gson maps snake_case JSON keys such as order_id onto these camelCase fields.
     */
    @SerializedName("order_id")
    public String orderID;
    @SerializedName("product_id")
    public String productID;
    @SerializedName("product_name")
    public String productName;
    @SerializedName("from_time")
    public String fromTime;
    @SerializedName("to_time")
    public String toTime;
}
