package com.neusoft.sdk.util;

/**
 * 无埋点配置的本地文件名（应用私有目录）
 */
public class Const {
    /** 服务端下发的无埋点事件配置 */
    public static final String pathMatchConfInfo = "neusoft_sdk_codeless_conf.json";
    /** 上次取配置时服务端给的版本标记 ut */
    public static final String pathMatchRequest = "neusoft_sdk_codeless_request.json";
}
