/*
 * Builds the app's endpoint configuration. One shared MyUrlAssemble is created lazily, then
 * refilled on every getUrlAssemble call: most URLs are derived from the nmaf.baseUrl system
 * property, and three others come from their own properties with fixed defaults.
 */
package com.neusoft.nmaf.common;

import com.neusoft.nmaf.im.constant.MyUrlAssemble;

/**
 * 项目配置信息
 */
public class ConfigInfo {
	/*服务主机基地址*/
	private static final String BASEURL = System.getProperty("nmaf.baseUrl", "http://portal.example");
	
	/*崩溃日志处理方式(local_file:保存到手机本地文件)*/
	public static final String getCrashReportType() {
		return "local_file";
	}

    /**
     * A single instance shared by all callers; it stays null until the first getUrlAssemble call.
     */
    private static MyUrlAssemble ass = null;
	
	/*URLs集合*/
	public static final MyUrlAssemble getUrlAssemble(){
		// Later calls reuse the same object, so any reference a caller already holds sees the
		// values set below.
		if(ass==null){
			ass = new MyUrlAssemble();
		}
		
		//主框架URL列表
		ass.setMainUrls(BASEURL+"/co/");
		//IMUrl
		ass.setImUrl(BASEURL+"/snap-app-im/");
		//FileUrl
		ass.setFileUrl(BASEURL+"/snap-engine-file/");
		//PanUrl
		ass.setPanUrl(BASEURL+"/co/pan/");
		//PanGroupUrl
		ass.setPanGroupUrl(BASEURL+"/co/pan/gfile/");
		//PanMobileUrl,
		ass.setPanMobileUrl(BASEURL+"/co/pan/mobile/");
		//OhwyaaUrl
		ass.setOhwyaaUrl(System.getProperty("nmaf.ohwyaaUrl", "http://library.example/"));
		//CloudPushUrl
		ass.setCloudPushUrl(System.getProperty("nmaf.cloudPushUrl", "https://push.example:8083/CloudPushANC/"));
       ass.setImHandShakeUrls(System.getProperty("nmaf.imHandShakeUrl", "ws://portal.example/snap-app-im/chatdemo/chat/"));
		return (ass);
	}
}
