/*
 * Edit-address response; Gson fills addressID from the JSON key "id".
 */
package com.cyvatix.pymanager;

import com.google.gson.annotations.SerializedName;

public class PYEditAddressData {
    public boolean success;
    @SerializedName("id")
    public String addressID;
}
