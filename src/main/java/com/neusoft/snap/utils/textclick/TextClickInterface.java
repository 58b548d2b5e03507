package com.neusoft.snap.utils.textclick;

/**
 * 点击事件接口
 * @name nameClick 点击@某人事触发
 * @topic topicClick 点击#话题#
 * 
 *
 */
public interface TextClickInterface {
	/**
	 * 点击@某人事触发
	 * @param si   StringItem实例    StringItem.nameid 为userid
	 */
	public abstract void nameClick(StringItem si);
	/**
	 * 点击#话题#触发
	 * @param si
	 */
	public abstract void topicClick(StringItem si);
}
