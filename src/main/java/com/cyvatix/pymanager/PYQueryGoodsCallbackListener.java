/*
 * Callback delivering whether the goods query succeeded and the goods items.
 */
package com.cyvatix.pymanager;

import java.util.ArrayList;

/**
 * 查询goods回调
 */
public interface PYQueryGoodsCallbackListener {
    void callback(boolean succeed, ArrayList<PYGoodsItem> goods);
}
