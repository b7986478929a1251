/*
 * One order entry; every field is a string, so status and amount need parsing before any numeric
 * use.
 */
package com.cyvatix.pymanager;

import com.google.gson.annotations.SerializedName;

public class PYOrderListModel {
    @SerializedName("order_id")
    public String orderID;
    @SerializedName("product_id")
    public String productID;
    public String status;
    @SerializedName("moneytype")
    public String moneyType;
    @SerializedName("expresscompany")
    public String expressCompany;
    @SerializedName("expressnum")
    public String expressNum;
    /**
     * The JSON key is trade_money, not money, so a search for the key will not find this field
     * name.
     */
    @SerializedName("trade_money")
    public String money;
    public String remark;
    @SerializedName("pay_time")
    public String payTime;
    /**
     * Unlike productInfo, this field has no annotation and is read from the key "data".
     */
    public String data;
    @SerializedName("productinfo")
    public String productInfo;
}
