/*
 * Callback for requests whose only outcome is a success flag, with no payload.
 */
package com.cyvatix.pymanager;

/**
 * 通用请求回调
 */
public interface PYLoadRequestCallbackListener {
    public void callback(boolean isLoadSuccess);
}
