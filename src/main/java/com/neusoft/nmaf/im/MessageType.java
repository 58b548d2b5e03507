package com.neusoft.nmaf.im;

/**
 * 信使消息类型
 */
public class MessageType {
    /**好友消息**/
	public static final String MSG_USER = "user";
	
	/**群消息**/
	public static final String MSG_GROUP = "group";

	/**组织架构群**/
	public static final String MSG_TEAM_GROUP = "teamGroup";
	
	/**密聊消息**/
	public static final String MSG_SECURITY = "security";
	
	/**系统应用消息**/
	public static final String MSG_SYS_APP = "sysapp";

	/**微应用消息**/
	public static final String MSG_MICRO_APP = "micro_app_msg";

	/**固定号订阅公众号**/
	public static final String MSG_OFFICIAL_ACCOUNTS_FIXED = "public_account_0";
	/**动态订阅公众号**/
	public static final String MSG_OFFICIAL_ACCOUNTS_DYNAMIC = "public_account";
	/**可选固定号订阅公众号**/
	public static final String MSG_OFFICIAL_ACCOUNTS_OPTIONAL = "public_account_1";

}
