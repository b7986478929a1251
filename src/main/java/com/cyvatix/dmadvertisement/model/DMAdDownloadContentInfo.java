/*
 * Holds the result of a config download: the text chosen, where it came from, and whether the
 * server copy matched the local one.
 */
package com.cyvatix.dmadvertisement.model;

import com.cyvatix.dmadvertisement.DMAdDefine;

public class DMAdDownloadContentInfo {

    //数据
    public String data;
    /// 原始来源
    public int sourceType;
    //数据是否一致
    public boolean isSame;

    public DMAdDownloadContentInfo() {
        data = "";
        sourceType = DMAdDefine.DMAdDownloadContentSourceType.DMAdDownloadContentSourceTypeNone;
        isSame = false;
    }
}
