/*
 * Callback delivering a success flag and the parsed place-order response.
 */
package com.cyvatix.pymanager;

public interface PYPlaceOrderCallbackListener {
    void callback(boolean isSuccess, PYPlaceOrderModel model);
}
