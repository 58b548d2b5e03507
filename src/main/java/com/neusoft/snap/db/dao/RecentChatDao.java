/*
 * Holds only the table name and column-name constants for the recent-chat table; it runs no
 * queries itself. Other code uses these strings to build SQL or ContentValues keys for one row per
 * recent conversation, covering its target, unread count, last message, draft, pinning and sending
 * state, so each value must match the table schema exactly.
 */
package com.neusoft.snap.db.dao;

public class RecentChatDao {

    public static final String RECENT_TABLE_NAME = "recent";

    // Columns
    public static final String COLUMN_RECENT_ID = "id";

    public static final String COLUMN_RECENT_CREATORID = "creatorId";

    public static final String COLUMN_RECENT_TARGET_ID = "targetid";

    public static final String COLUMN_RECENT_DISCUSSIONGROUPID = "discussionGroupId";

    public static final String COLUMN_RECENT_TARGET_NAME = "targetname";

    public static final String COLUMN_RECENT_DEPT = "dept";

    /**
     * Count of new messages for this conversation.
     */
    public static final String COLUMN_RECENT_NEW_MSG_NUM = "newmsgnum";

    public static final String COLUMN_RECENT_TIME = "time";

    public static final String COLUMN_RECENT_LASTMESSAGE = "lastmessage";

    public static final String COLUMN_RECENT_MSG_TYPE = "msgtype";

    public static final String COLUMN_RECENT_AVATAR = "avatar";

    public static final String COLUMN_RECENT_AVATAR_UPDATE_TIME = "avatartime";

    public static final String COLUMN_RECENT_DRAFT = "draft";

    public static final String COLUMN_RECENT_DRAFT_TIME = "draftTime";

    public static final String COLUMN_RECENT_TOP_FLAG = "topFlag";

    public static final String COLUMN_RECENT_TOP_TIME = "topTime";

    public static final String COLUMN_RECENT_LOCAL_SEND_STATE = "localSendState";

    public static final String COLUMN_RECENT_AT_ME_INFOS = "recentAtMeInfos";

    public static final String COLUMN_RECENT_LAST_MESSAGE_SHOW = "lastMessageShow";

    public static final String COLUMN_RECENT_MSG_URL_TYPE = "msgUrlType";
}
