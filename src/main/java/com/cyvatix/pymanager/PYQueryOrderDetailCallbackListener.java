/*
 * Callback delivering a success flag and the parsed order-detail response.
 */
package com.cyvatix.pymanager;

public interface PYQueryOrderDetailCallbackListener {
    void callback(boolean isSuccess, PYOrderDetailModel result);
}
