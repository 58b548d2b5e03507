package com.neusoft.snap.utils.textclick;

/**
 * 获取话题
 */
public class GetTopic {
	/**
	 * @param str
	 * @return #topic# 形式时返回两个#之间的话题，否则返回null
	 */
	public static String getTopic(final String str) {
		if (ParseString.getStringType(str) == StringType.TOPIC) {
			return str.substring(1, str.length() - 1);
		}
		return null;
	}
}
