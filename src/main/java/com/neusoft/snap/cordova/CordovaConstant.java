/*
 * Holds the string keys shared with the H5 page: bridge and action names, JSON field names, and
 * the push and share selectors.
 */
package com.neusoft.snap.cordova;

public class CordovaConstant {
    public static String CORDOVA_BRIDGE_NAME = "WebSnapBridgeCordova";

    public static String CORDOVA_ACTION = "fromHtmlParameterData";

    public static String FUNCTION = "sel";//方法名key
    public static String PARAMETER = "parameter";//参数名称

    public static final String PUSH = "snap_jsdk_push";
    public static String SHARE = "snap_jsdk_share";

}
