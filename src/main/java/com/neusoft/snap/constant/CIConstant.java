/*
 * Holds the string keys used for CI statistics reporting. Each Id constant names a reported item.
 * Each Type constant names a field that varies within that item. The remaining constants are
 * values for those fields, such as the share channels and message kinds.
 */
package com.neusoft.snap.constant;

/**
 * CI统计上报所需的常量可定义在此
 * 规范：
 * XxxId： 对应SubscribeNumberId
 * XxxType： 对应Number的可变字段
 * Xxx等：对应所需的其它常量
 */
public class CIConstant {
    public static final String TRANSPOND_ID = "TRANSPOND";// 转发信息的appId

    public static final String COLLECT_ID = "COLLECT"; // 收藏的appId

    public static final String FEEDBACK_ID = "FEEDBACK";// 反馈的 appId

    public static final String MEDIA_CIRCLE_ID = "MEDIA_CIRCLE"; // 一览中快捷栏的appId

    public static final String SHARE_APP_ID = "SHARE_APP"; // 邀请同事的appId

    public static final String SHARE_APP_TYPE = "shareAppType"; // 邀请同事的_type字段

    /**
     * Like SHARE_APP_MESSAGE, this is a candidate value for the SHARE_APP_TYPE field, going by the
     * naming rules above.
     */
    public static final String SHARE_APP_WECHAT = "微信";

    public static final String SHARE_APP_MESSAGE = "短信";

	public static final String DOWNLOAD_FILE_ID = "DOWNLOAD_FILE"; // 下载文件的id

    public static final String UPLOAD_FILE_ID = "UPLOAD_FILE"; // 上传文件的id

    /**
     * Paired with WORK_TYPE, which names the field holding the variant for this item.
     */
    public static final String WORK_ID = "WORK";

	public static final String WORK_TYPE = "workType";

	public static final String MEDIA_CIRCLE_SEND_MESSAGE_COUNT_ID = "MEDIA_CIRCLE_SEND_MESSAGE_COUNT"; // 上传不同类型消息用到的appId

	public static final String MEDIA_CIRCLE_SEND_MESSAGE_COUNT_TYPE = "messageType"; // 发送消息个数用到的type

	public static final String MEDIA_CIRCLE_SEND_MESSAGE_COUNT_ASK = "提问"; // 发送提问个数上报时用到的type值

	public static final String MEDIA_CIRCLE_SEND_MESSAGE_COUNT_PRAISE = "赞"; // 发送赞个数上报时用到的type值

	public static final String MEDIA_CIRCLE_SEND_MESSAGE_COUNT_DISCUSS = "动态"; // 发送动态个数上报时用到的type值

	public static final String NEUSOFT_SUBSCRIBE_NUMBER_ID = "NEUSOFT_SUBSCRIBE_NUMBER"; // 订阅号使用的SubscribeNumberId

	public static final String NEUSOFT_SUBSCRIBE_NUMBER_TYPE = "subscribeNumberType"; // 订阅号使用的type字段
}
