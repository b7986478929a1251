package com.cyvatix.heartrate.config;

/**
 * Fields of ht_config.json; the names match the JSON keys.
 */
public class HTConfigData {

    // 审核模式 "1" 开启, "0" 关闭
    public String audit_mode;

    // 好评免费试用 "1" 开启, "0" 关闭
    public String free_buy;

    // 隐私政策地址（简体、繁体、英文）
    public String privacyUrlCN;
    /**
     * Each field must be present. HTConfig.parse returns null when any of them is missing.
     */
    public String privacyUrlTC;
    public String privacyUrlEN;

    // 用户协议地址（简体、繁体、英文）
    public String agreementUrlCN;
    public String agreementUrlTC;
    public String agreementUrlEN;
}
