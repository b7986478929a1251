package com.cyvatix.dmadstartpage.Config;

/**
 * Fields stay strings; the activity parses numbers itself, and cached copies need every field
 * non-null.
 */
public class DMAdStartPageConfigData {

    // 是否显示 1 开启
    public String open;

    // 开始时间 时间戳单位秒
    public String start_time;

    // 结束时间 时间戳单位秒
    public String stop_time;

    // 应用市场中的应用包名
    public String bundle_id;
    public String cache;

    // 应用图标地址
    public String app_icon;
    // 应用名
    public String app_name;

    // 展示类型 1/2/3/4，决定底部布局与跳过按钮或倒计时
    public String ad_type;
    // 展示时长（秒）
    public String close_time;
    public String ver;
    // 广告图片地址
    public String img_download_url;
}
