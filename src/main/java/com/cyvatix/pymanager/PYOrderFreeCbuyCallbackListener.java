/*
 * Callback delivering a success flag and the parsed PYOrderFreeCbuyModel response.
 */
package com.cyvatix.pymanager;

public interface PYOrderFreeCbuyCallbackListener {
    void callback(boolean isSuccess, PYOrderFreeCbuyModel model);
}
