/*
 * Callback receiving whether an address query succeeded and the returned address list.
 */
package com.cyvatix.pymanager;

import java.util.ArrayList;

/**
 * 查询address回调
 */
public interface PYAddressListCallbackListener {
    void callback(boolean success, ArrayList<PYAddressModel> listOfAddress);
}
