/*
 * One goods entry whose fields, including create_time, are all kept as strings.
 */
package com.cyvatix.pymanager;

import com.google.gson.annotations.SerializedName;

public class PYGoodsItem {
    /**
     * Gson fills goodsID from the JSON key "id".
     */
    @SerializedName("id")
    public String goodsID;
    public String name_cn;
    public String name_en;
    public String desc_cn;
    public String desc_en;
    public String ppd;
    public String ppdtype;
    public String businessinfo;
    public String create_time;
}
