package com.neusoft.snap.db.dao;

/**
 *            
 * @ClassName: MessageDao
 * @Description: 与聊天信息相关的数据库表字段名
 */
public class MessageDao {

	/** 数据库中的聊天表 */
	public static final String CHAT_TABLE_NAME = "messages";
	
	/** "id": 数据库字段名 本地自增的数据库序号 */
	public static final String COLUMN_MESSAGE_ID = "id";

    /** "mid": 数据库字段名 消息ID */
    public static final String COLUMN_MESSAGE_MSG_ID = "mid";

    /** "bothid": 数据库字段名 聊天双方的ID标志，标定一个聊天会话 */
    public static final String COLUMN_MESSAGE_CHAT_ID = "bothid";

    /** "date": 数据库字段名 消息发出或者收到的时间 */
    public static final String COLUMN_MESSAGE_DATE = "date";

    /** "live_state": 数据库字段名 消息是以何种渠道展现 */
    public static final String COLUMN_MESSAGE_LIVE_STATE = "live_state";

    /** "msg": 数据库字段名 消息的具体信息 */
    public static final String COLUMN_MESSAGE_MSG = "msg";

    /** "data": 数据库字段名 消息附带的数据 */
    public static final String COLUMN_MESSAGE_DATA = "data";

    /** "read_state": 数据库字段名 此条消息是否已读 */
    public static final String COLUMN_MESSAGE_READ_STATE = "read_state";

    /** "media_type": 数据库字段名 消息内容的媒体类型 */
    public static final String COLUMN_MESSAGE_MEDIA_TYPE = "media_type";

    /** "ttl": 数据库字段名 消息的生存时间 */
    public static final String COLUMN_MESSAGE_TTL = "ttl";

    /** "msg_type": 数据库字段名 消息的类型 */
    public static final String COLUMN_MESSAGE_MSG_TYPE = "msg_type";

    /** "record_state": 数据库字段名 消息是普通消息还是需要入库的消息 */
    public static final String COLUMN_MESSAGE_RECORD_STATE = "record_state";

    /** "body": 数据库字段名 消息的主体 */
    public static final String COLUMN_MESSAGE_BODY = "body";

    /** "end_date": 数据库字段名 消息过期时间 */
    public static final String COLUMN_MESSAGE_END_DATE = "end_date";

    /** "send_state": 数据库字段名 消息发送状态 */
    public static final String COLUMN_MESSAGE_SEND_STATE = "send_state";
	
}
