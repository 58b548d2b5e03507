/*
 * Turns an "@userid" token into "@name", using the names stored in Data.
 */
package com.neusoft.snap.utils.textclick;

/**
 * 获取名,更新名数据
 * 
 * 	
 */
public class GetName {
	/**
	 * 
	 * @param mtring
	 * @return  @name 如果userid有效，返回该userid对应的名，否则返回该字符串；空字符串返回null
	 */
	public static String getName(final String mtring){
		String str = mtring;
		// Null or blank input gives null, and an id with no stored name returns the input
		// unchanged. Example: "@u5" with stored name "Ann" gives "@Ann".
		if(str != null && !"".equals(str.trim())){
			String name = selectName(getId(str));
			if(name != null){
				str = "@" + name;
			}
		}else{
			str = null;
		}
		return str ;
	}
	/**
	 * 根据类似于@userid5形式的字符串获取userid
	 * 	
	 * @param string
	 * @return String 去掉首字符后的字符串，长度不足2时返回null。
	 */
	public static String getId(final String string){
		String userid = null;
		// Drops the first character, whatever it is. A lone "@", after trimming, yields null.
		if(string.trim().length()<2){
			userid = null;
		}else{
			StringBuffer sb = new StringBuffer();
			//@userid4
			for(int i = 1;i<string.length();i++){
				sb.append(string.charAt(i));
			}
			userid = sb.toString();
		}
		return userid;
	}
	/**
	 * 根据userid字符串到本地SharedPreferences中取出与之对应的名字
	 * 
	 * @param userid
	 * @return  @name 
	 */
	public static String selectName(final String userid){
		return Data.getName(userid);
	}
}
