/*
 * Callback delivering a success flag and the parsed subscription-query response.
 */
package com.cyvatix.pymanager;

public interface PYSubscribeQueryCallbackListener {
    void callback(boolean isSuccess, PYSubscribeQueryModel model);
}
