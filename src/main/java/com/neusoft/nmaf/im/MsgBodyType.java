/*
 * String constants naming the kinds of message body, such as links, media, record refreshes,
 * official-account messages and system notices. The class holds only these values and no logic, so
 * a value is matched against a received body type exactly as written.
 */
package com.neusoft.nmaf.im;

public class MsgBodyType {

	public static final String LINK_PNHOE = "link_phone";

	public static final String LINK_URL = "link_url";

	public static final String REFRESH_RECENT = "refresh_recent";

	public static final String REFRESH_RECENT_DELETE = "refresh_recent_delete";

	public static final String REFRESH_CLEAR_SINGLE_RECORD = "refresh_clear_single_recored";

	public static final String REFRESH_CLEAR_GROUP_RECORD = "refresh_clear_group_recored";

	public static final String REFRESH_DELETE_SINGLE_RECORD = "refresh_delete_single_recored";

	public static final String REFRESH_DELETE_GROUP_RECORD = "refresh_delete_group_recored";

	public static final String REFRESH_AVATAR = "refresh_avatar";

	/**
	 * MEET and MEETING_MSG hold different values, meeting and meeting_msg, so a body typed as one
	 * never matches the other.
	 */
	public static final String MEET = "meeting";

	public static final String IMAGE = "image";

	/**
	 * FILE holds CloudFile while the plain value file belongs to VOICE, so a body typed as file
	 * matches VOICE, not FILE.
	 */
	public static final String FILE = "CloudFile";

	public static final String FOLDER = "folder";

	public static final String CARD = "contact";

	public static final String VOICE = "file";

	public static final String LOCATION = "location";

	public static final String DISCUSS = "discussion";

	public static final String MAIL_MSG = "mail_msg";

	public static final String MEETING_MSG = "meeting_msg";
	
	public static final String SYS_WORK_MSG = "sys_work_msg";

	/**
	 * 微应用卡片消息
	 */
	public static final String MICRO_APP_MSG = "micro_app_msg";

	/**
	 * 公众号卡片消息
	 */
	public static final String OFFICIAL_ACCOUNT_CARD = "public_account";

	/**
	 * 公众号文章消息
	 */
	public static final String OFFICIAL_ACCOUNT_ARTICLE = "public_account_article";

	/**
	 * 公众号更新follow状态
	 */
	public static final String REFRESH_OFFICIAL_ACCOUNTS_FOLLOW_STATUS = "refresh_public_account_follow_status";

	/**
	 * 公众号更新名字
	 */
	public static final String REFRESH_OFFICIAL_ACCOUNTS_NAME = "refresh_public_account_name";

	/**
	 * 公众号消息
	 */
	public static final String OFFICIAL_ACCOUNT_MSG = "public_account_msg";

	public static final String TEXT = "";

	public static final String VIDEO = "video";

	public static final String WEB_URL = "url";
	
	public static final String GROUP_CARD = "GroupQRCard";
	
	public static final String MSG_SYS = "system";
	
	public static final String MSG_SYS_RECALL = "recall";
	
	public static final String MSG_SYS_TASK = "task_create";
	
	public static final String MSG_SYS_CREATE_GROUP = "group_create";
	
	/** 手机端截屏通知 **/
	public static final String NOTIFICTION_SCREENSHOT = "notification_screenshot";
	
	/** 刷新微博发布 **/
	public static final String REFRESH_MICROBLOG_PUBLISH = "refresh_microblog_publish";
	
	/**桌面登录确认通知**/
	public static final String NOTIFICATION_LOGON_REQUEST = "notification_logon_request";

}
