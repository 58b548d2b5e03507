package com.neusoft.snap.constant;

/**
 * AndroidManifest.xml文件中<meta-data>标签需要用到的id
 * 规范：
 * xxxxx_key: 对应AndroidManifest中需要填写的key
 * xxxxx_appId: 对应AndroidManifest中需要填写的appId
 * name_share: 对应各分享微信、QQ等
 */
public class MetaConstant {

    /**
     * Each value must exactly match a <meta-data> key written in AndroidManifest.xml.
     */
    public static final String XIAOMI_APP_ID = "XIAOMI_APP_ID"; // 小米推送的appId

    public static final String XIAOMI_APP_KEY = "XIAOMI_APP_KEY"; // 小米推送的key

    public static final String QQ_SHARE = "QQ_SHARE"; // QQ分享的appId

    public static final String WECHAT_SHARE = "WECHAT_SHARE"; // 微信分享的appId

    public static final String WEIBO_SHARE = "WEIBO_SHARE"; // 微博分享的appId

}
