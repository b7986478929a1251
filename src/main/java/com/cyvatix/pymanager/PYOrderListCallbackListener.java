/*
 * Callback delivering a success flag and the order list response, which includes a page count.
 */
package com.cyvatix.pymanager;

public interface PYOrderListCallbackListener {
    void callback(boolean isSuccess, PYOrderListData data);
}
