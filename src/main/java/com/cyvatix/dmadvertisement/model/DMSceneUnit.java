/*
 * Describes one ad scene: whether it is active, the chance it is picked, the display interval,
 * muting, ad-unit order and template.
 */
package com.cyvatix.dmadvertisement.model;

import com.cyvatix.dmadvertisement.DMAdDefine;

import java.util.ArrayList;

public class DMSceneUnit {
    /// 唯一标识
    public String sceneName;
    //是否生效
    public boolean isOpen;
    // 选用此场景广告的概率 (0-1.0)
    public float probability;
    /// 展示间隔时间(秒)
    public float delayed;
    ///是否静音  默认不静音
    public boolean isMute;
    ///广告位顺序
    public ArrayList<String> adUnitOrderArray;
    /// 广告位模板
    public int adTemplate;

    /**
     * A new scene is open, always picked, has no interval, sound on, an empty order list and no
     * template.
     */
    public DMSceneUnit() {
        sceneName = "";
        isOpen = true;
        probability = 1.0f;
        delayed = 0.0f;
        isMute = false;
        adUnitOrderArray = new ArrayList<>();
        adTemplate = DMAdDefine.DMFeedsTemplate.ADMOB_NO_TEMPLATE;
    }
}
