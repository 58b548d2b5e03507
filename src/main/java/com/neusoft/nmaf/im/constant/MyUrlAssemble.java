package com.neusoft.nmaf.im.constant;

/**
 * 各服务的基地址，由ConfigInfo设置
 */
public class MyUrlAssemble {

	private String mainUrls;
	private String imUrl;
	private String fileUrl;
	private String panUrl;
	private String panGroupUrl;
	private String panMobileUrl;
	private String ohwyaaUrl;
	private String cloudPushUrl;
	private String imHandShakeUrls;

	public String getMainUrls() {
		return mainUrls;
	}

	public void setMainUrls(String mainUrls) {
		this.mainUrls = mainUrls;
	}

	public String getImUrl() {
		return imUrl;
	}

	public void setImUrl(String imUrl) {
		this.imUrl = imUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getPanUrl() {
		return panUrl;
	}

	public void setPanUrl(String panUrl) {
		this.panUrl = panUrl;
	}

	public String getPanGroupUrl() {
		return panGroupUrl;
	}

	public void setPanGroupUrl(String panGroupUrl) {
		this.panGroupUrl = panGroupUrl;
	}

	public String getPanMobileUrl() {
		return panMobileUrl;
	}

	public void setPanMobileUrl(String panMobileUrl) {
		this.panMobileUrl = panMobileUrl;
	}

	public String getOhwyaaUrl() {
		return ohwyaaUrl;
	}

	public void setOhwyaaUrl(String ohwyaaUrl) {
		this.ohwyaaUrl = ohwyaaUrl;
	}

	public String getCloudPushUrl() {
		return cloudPushUrl;
	}

	public void setCloudPushUrl(String cloudPushUrl) {
		this.cloudPushUrl = cloudPushUrl;
	}

	public String getImHandShakeUrls() {
		return imHandShakeUrls;
	}

	public void setImHandShakeUrls(String imHandShakeUrls) {
		this.imHandShakeUrls = imHandShakeUrls;
	}
}
