/*
 * Plain holder for one parsed piece of text: its content, start and end offsets, an int type code,
 * and the name id or topic that goes with that type. It does no checking of its own.
 */
package com.neusoft.snap.utils.textclick;

/**
 * 解析后的一段文字：内容、在全文中的起止位置（含），类型（普通、@某人、#话题#）及对应的 userid / 话题
 */
public class StringItem {
	private String content;
	/**
	 * Stays null until a caller sets it; nothing here ties it to the type field.
	 */
	private String nameid;
	private String topic;
	/**
	 * Nothing here enforces start <= end or keeps these in step with content.
	 */
	private int start;
	private int end;
	private int type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNameid() {
		return nameid;
	}

	public void setNameid(String nameid) {
		this.nameid = nameid;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
