/*
 * Callback delivering a success flag and the parsed PYOrderFreeMbuyModel response.
 */
package com.cyvatix.pymanager;

public interface PYOrderFreeMbuyCallbackListener {
    void callback(boolean isSuccess, PYOrderFreeMbuyModel model);
}
