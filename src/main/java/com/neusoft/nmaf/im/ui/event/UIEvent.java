/*
 * Carries an event type plus named data in a HashMap; putting the same key twice keeps only the
 * last value, and the typed getters read a key and convert what they find.
 */
package com.neusoft.nmaf.im.ui.event;

import java.util.HashMap;
import java.util.Map;

/**
 * UI事件：类型与按名称存放的数据
 */
public class UIEvent {

	private UIEventType type;

	private final Map<String, Object> datas = new HashMap<String, Object>();

	public UIEvent() {
	}

	public UIEvent(UIEventType type) {
		this.type = type;
	}

	public UIEventType getType() {
		return type;
	}

	public void setType(UIEventType type) {
		this.type = type;
	}

	public void putData(String key, Object value) {
		datas.put(key, value);
	}

	public Object getData(String key) {
		return datas.get(key);
	}

	public String getString(String key) {
		Object value = datas.get(key);
		return value == null ? null : value.toString();
	}

	/** 没有该数据时返回0 */
	public int getInt(String key) {
		Object value = datas.get(key);
		// A stored Long 5L yields 5 by intValue; a value that is not a Number throws
		// ClassCastException.
		return value == null ? 0 : ((Number) value).intValue();
	}

	/** 没有该数据时返回false */
	public boolean getBoolean(String key) {
		Object value = datas.get(key);
		return value != null && (Boolean) value;
	}
}
