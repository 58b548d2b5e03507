/*
 * Carries the data for one mail attachment, including its download state, and implements
 * Parcelable so it can travel in Intents and Bundles between components. writeToParcel and
 * CREATOR.createFromParcel are a pair: they must handle the eleven fields in exactly the same
 * order.
 */
package com.neusoft.snap.pingan.mail.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class MailFileVo implements Parcelable{

	private String id;// ID
	private String mailId;//邮件ID
	private String tittle;//文件名
	private String attSize;//附件大小
	private String attType;//文件类型
	private String source;//文件来源
	private String panUrl;//网盘地址
	private int type;
	private String url;//附件下载地址
	private int loading;//下载状态
	private int isReplyFile;//是否是回复邮件中的附件
	
	public int getIsReplyFile() {
		return isReplyFile;
	}
	public void setIsReplyFile(int isReplyFile) {
		this.isReplyFile = isReplyFile;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getLoading() {
		return loading;
	}
	public void setLoading(int loading) {
		this.loading = loading;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPanUrl() {
		return panUrl;
	}
	public void setPanUrl(String panUrl) {
		this.panUrl = panUrl;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getAttType() {
		return attType;
	}
	public void setAttType(String attType) {
		this.attType = attType;
	}
	public String getAttSize() {
		return attSize;
	}
	public void setAttSize(String attSize) {
		this.attSize = attSize;
	}
	public String getMailId() {
		return mailId;
	}
	public void setMailId(String mailId) {
		this.mailId = mailId;
	}
	public String getTittle() {
		return tittle;
	}
	public void setTittle(String tittle) {
		this.tittle = tittle;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	@Override
	public String toString() {
		// Prints every field for logging; null fields appear as the text "null" through string
		// concatenation.
		return "MailFileVo [id=" + id + ", mailId=" + mailId + ", tittle="
				+ tittle + ", attSize=" + attSize + ", attType=" + attType
				+ ", source=" + source + ", panUrl=" + panUrl + ", type="
				+ type + ", url=" + url + ", loading=" + loading
				+ ", isReplyFile=" + isReplyFile + "]";
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(mailId);
		dest.writeString(tittle);
		dest.writeString(attSize);
		dest.writeString(attType);
		dest.writeString(source);
		dest.writeString(panUrl);
		dest.writeInt(type);
		dest.writeString(url);
		dest.writeInt(loading);
		dest.writeInt(isReplyFile);
	}
	/**
	 * The platform uses this to rebuild single objects and typed arrays from a parcel; Parcelable
	 * requires the field to be named CREATOR.
	 */
	public static final Parcelable.Creator<MailFileVo> CREATOR = new Creator() {  
		  
        @Override  
        public MailFileVo createFromParcel(Parcel source) {  
        	MailFileVo ev = new MailFileVo();  
            ev.setId(source.readString());  
            ev.setMailId(source.readString());  
            ev.setTittle(source.readString());  
            ev.setAttSize(source.readString());  
            ev.setAttType(source.readString());
            ev.setSource(source.readString());
            ev.setPanUrl(source.readString());
            // These reads mirror the write order exactly. Reading type after url instead would
            // shift every later value into the wrong field.
            ev.setType(source.readInt());
            ev.setUrl(source.readString());
            ev.setLoading(source.readInt());
            ev.setIsReplyFile(source.readInt());
            return ev;  
        }  
  
        @Override  
        public MailFileVo[] newArray(int size) {  
            return new MailFileVo[size];  
        }  
    };  	
}
