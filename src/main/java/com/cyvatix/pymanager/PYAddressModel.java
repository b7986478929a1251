/*
 * One address record, all strings; Gson fills unannotated fields from JSON keys of the same name.
 */
package com.cyvatix.pymanager;

import com.google.gson.annotations.SerializedName;

public class PYAddressModel {
    /**
     * Read from the JSON key "addressid".
     */
    @SerializedName("addressid")
    public String addressID;
    public String uid;
    public String province;
    public String city;
    public String district;
    public String address;
    public String code;
    public String phone;
    /**
     * Read from the JSON key "name", not "userName".
     */
    @SerializedName("name")
    public String userName;
}
