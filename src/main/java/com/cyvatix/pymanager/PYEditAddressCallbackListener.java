/*
 * Callback reporting whether an address edit succeeded, along with an address ID.
 */
package com.cyvatix.pymanager;

/**
 * 编辑address回调
 */
public interface PYEditAddressCallbackListener {
    void callback(boolean success, String addressID);
}
