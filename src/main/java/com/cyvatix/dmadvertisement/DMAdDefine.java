/*
 * Groups the ad-related integer constants into nested annotation types and declares two callback
 * interfaces that report the outcome of an ad load. Fields declared in an annotation type are
 * implicitly public static final, so callers read them as DMAdDefine.DMUnitType.ADMOB_AD_BANNER
 * and similar.
 */
package com.cyvatix.dmadvertisement;

import com.cyvatix.dmadvertisement.model.DMAdUnit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 关于广告相关的定义类
 */

public class DMAdDefine {

    /**
     * SOURCE retention means the compiler discards the annotation and only the inlined constant
     * values reach the class files. Values run from 1 to 9, with the AdMob types first and the
     * Tencent types after them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DMUnitType {
        /**
         * admob 横幅
         */
        int ADMOB_AD_BANNER = 1;
        /**
         * admob 插屏
         */
        int ADMOB_AD_INTERSTITIAL = 2;
        /**
         * admob 激励
         */
        int ADMOB_AD_REWARD = 3;
        /**
         * admob 信息流
         */
        int ADMOB_AD_NATIVE = 4;
        /**
         * 腾讯 横幅
         */
        int TENCENT_AD_BANNER = 5;
        /**
         * 腾讯 插屏
         */
        int TENCENT_AD_INTERSTITIAL = 6;
        /**
         * 腾讯 激励视频
         */
        int TENCENT_AD_REWARD_VIDEO = 7;
        /**
         * 腾讯 模板
         */
        int TENCENT_AD_NATIVE_EXPRESS = 8;
        /**
         * 腾讯 自渲染
         */
        int TENCENT_AD_NATIVE_UNIFIED = 9;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DM_ANIMATION {
        /**
         * 无动画
         */
        int DM_ANIMATION_NONE = 1;

        /**
         * 渐现动画
         */
        int DM_ANIMATION_FADEIN = 2;
    }

    /**
     * Numbering starts at 0 for the no-template case, so 0 is a real choice here and not an unset
     * marker.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DMFeedsTemplate {
        /**
         * admob 全模板
         */
        int ADMOB_FULL = 1;
        /**
         * admob 小图
         */
        int ADMOB_HOR_ICON_TEXT = 2;
        /**
         * admob 大图
         */
        int ADMOB_HOR_IMAGE_TEXT = 3;
        /**
         * 默认模板 不使用模版模式，需要自己定义xml实现
         */
        int ADMOB_NO_TEMPLATE = 0;
    }

    /**
     * A value of -1 marks failure, and the non-negative values name where the content came from.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DMAdDownloadContentSourceType{
        /**
         * 来源于服务器
         */
        int DMAdDownloadContentSourceTypeServer = 2;

        /**
         * 来源于项目本地
         */
        int DMAdDownloadContentSourceTypeProject = 1;

        /**
         * 来源于本地缓存
         */
        int DMAdDownloadContentSourceTypeCache = 0;

        /**
         * 失败
         */
        int DMAdDownloadContentSourceTypeNone = -1;
    }

    /**
     * An implementation receives either the loaded unit or an error message.
     */
    public interface AdvertiseListener {
        // 广告下载成功,下载的广告
        void successBlock(DMAdUnit adUnit);
        // 广告下载失败信息
        void failureBlock(String errorMsg);
    }


    /**
     * Signals success only, with no payload and no failure method.
     */
    public interface AdvertiseLoadListener {
        void successBlock();

    }

}
