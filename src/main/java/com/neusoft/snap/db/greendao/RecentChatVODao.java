/*
 * Maps RecentChatVO objects to rows of the 22-column RECENT_CHAT_VO table for greenDAO's
 * AbstractDao. Properties gives each field a column name and an ordinal. createTable lists the
 * columns in that same ordinal order. bindValues writes fields into 1-based statement parameters
 * (ordinal + 1), and the readEntity methods read them back from cursor positions offset + ordinal.
 * The Long key is the _id column; SQLite assigns it on insert, and updateKeyAfterInsert copies it
 * back onto the entity.
 */
package com.neusoft.snap.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.neusoft.snap.vo.RecentChatVO;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table {@link RecentChatVO}.
*/ 
public class RecentChatVODao extends AbstractDao<RecentChatVO, Long> {

    /**
     * createTable and dropTable repeat this name as a literal, so a rename has to change all three
     * places.
     */
    public static final String TABLENAME = "RECENT_CHAT_VO";

    /**
     * Properties of entity RecentChatVO.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first number is the column's ordinal: cursor position offset + 0 and statement
         * parameter 1. The true flag marks the primary key, stored in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TargetId = new Property(1, String.class, "targetId", false, "TARGET_ID");
        public final static Property TargetName = new Property(2, String.class, "targetName", false, "TARGET_NAME");
        public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
        public final static Property MsgShow = new Property(4, String.class, "msgShow", false, "MSG_SHOW");
        /**
         * Declared as primitive long, so the column is NOT NULL and the field is always bound and
         * read without a null check; the same holds for every int.class or long.class property.
         */
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
        public final static Property MsgType = new Property(6, String.class, "msgType", false, "MSG_TYPE");
        /**
         * NewMsgCount and Online are primitive ints, which makes their columns INTEGER NOT NULL.
         */
        public final static Property NewMsgCount = new Property(7, int.class, "newMsgCount", false, "NEW_MSG_COUNT");
        public final static Property Online = new Property(8, int.class, "online", false, "ONLINE");
        public final static Property DiscussionGroupId = new Property(9, String.class, "discussionGroupId", false, "DISCUSSION_GROUP_ID");
        public final static Property Dept = new Property(10, String.class, "dept", false, "DEPT");
        public final static Property Pos = new Property(11, String.class, "pos", false, "POS");
        public final static Property CreatorId = new Property(12, String.class, "creatorId", false, "CREATOR_ID");
        public final static Property LocalSendState = new Property(13, int.class, "localSendState", false, "LOCAL_SEND_STATE");
        public final static Property RecentAtMeInfos = new Property(14, String.class, "recentAtMeInfos", false, "RECENT_AT_ME_INFOS");
        public final static Property AvatarUploadTime = new Property(15, String.class, "avatarUploadTime", false, "AVATAR_UPLOAD_TIME");
        public final static Property Avatar = new Property(16, String.class, "avatar", false, "AVATAR");
        public final static Property TopTime = new Property(17, long.class, "topTime", false, "TOP_TIME");
        public final static Property TopFlag = new Property(18, int.class, "topFlag", false, "TOP_FLAG");
        public final static Property Draft = new Property(19, String.class, "draft", false, "DRAFT");
        public final static Property DraftTime = new Property(20, long.class, "draftTime", false, "DRAFT_TIME");
        /**
         * Ordinal 21 is the last one, so statements use parameters 1 to 22 and readers use cursor
         * columns offset + 0 to offset + 21.
         */
        public final static Property MsgUrlType = new Property(21, String.class, "msgUrlType", false, "MSG_URL_TYPE");
    }


    /**
     * Builds the DAO without a DaoSession; DaoSession itself uses the two-argument constructor.
     */
    public RecentChatVODao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used by DaoSession, which passes its cloned, scoped config and itself.
     */
    public RecentChatVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: with ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS
        // \"RECENT_CHAT_VO\" ("; with false, it fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Property ordinals, the bind indexes and the cursor offsets.
        // AUTOINCREMENT on the INTEGER PRIMARY KEY makes SQLite hand out ids that are never
        // reused, even after a row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT_CHAT_VO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TARGET_ID\" TEXT," + // 1: targetId
                "\"TARGET_NAME\" TEXT," + // 2: targetName
                "\"MESSAGE\" TEXT," + // 3: message
                "\"MSG_SHOW\" TEXT," + // 4: msgShow
                "\"TIME\" INTEGER NOT NULL ," + // 5: time
                "\"MSG_TYPE\" TEXT," + // 6: msgType
                "\"NEW_MSG_COUNT\" INTEGER NOT NULL ," + // 7: newMsgCount
                "\"ONLINE\" INTEGER NOT NULL ," + // 8: online
                "\"DISCUSSION_GROUP_ID\" TEXT," + // 9: discussionGroupId
                "\"DEPT\" TEXT," + // 10: dept
                "\"POS\" TEXT," + // 11: pos
                "\"CREATOR_ID\" TEXT," + // 12: creatorId
                "\"LOCAL_SEND_STATE\" INTEGER NOT NULL ," + // 13: localSendState
                "\"RECENT_AT_ME_INFOS\" TEXT," + // 14: recentAtMeInfos
                "\"AVATAR_UPLOAD_TIME\" TEXT," + // 15: avatarUploadTime
                "\"AVATAR\" TEXT," + // 16: avatar
                "\"TOP_TIME\" INTEGER NOT NULL ," + // 17: topTime
                "\"TOP_FLAG\" INTEGER NOT NULL ," + // 18: topFlag
                "\"DRAFT\" TEXT," + // 19: draft
                "\"DRAFT_TIME\" INTEGER NOT NULL ," + // 20: draftTime
                "\"MSG_URL_TYPE\" TEXT);"); // 21: msgUrlType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Example: with ifExists false this is DROP TABLE "RECENT_CHAT_VO", which fails when the
        // table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT_CHAT_VO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecentChatVO entity) {
        // The statement can be reused from one entity to the next, and null fields below are
        // skipped rather than bound. Clearing first makes a skipped parameter NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id is left unbound, so NULL goes into the INTEGER PRIMARY KEY column and SQLite
        // assigns a new row id on insert.
        Long id = entity.getId();
        if (id != null) {
            // Parameter index is ordinal + 1: id has ordinal 0 and binds to parameter 1.
            stmt.bindLong(1, id);
        }
 
        // Each nullable String follows the same pattern: bind only when non-null, otherwise the
        // cleared parameter stays NULL.
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(2, targetId);
        }
 
        String targetName = entity.getTargetName();
        if (targetName != null) {
            stmt.bindString(3, targetName);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        String msgShow = entity.getMsgShow();
        if (msgShow != null) {
            stmt.bindString(5, msgShow);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns; time has
        // ordinal 5 and goes to parameter 6.
        stmt.bindLong(6, entity.getTime());
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(7, msgType);
        }
        stmt.bindLong(8, entity.getNewMsgCount());
        stmt.bindLong(9, entity.getOnline());
 
        String discussionGroupId = entity.getDiscussionGroupId();
        if (discussionGroupId != null) {
            stmt.bindString(10, discussionGroupId);
        }
 
        String dept = entity.getDept();
        if (dept != null) {
            stmt.bindString(11, dept);
        }
 
        String pos = entity.getPos();
        if (pos != null) {
            stmt.bindString(12, pos);
        }
 
        String creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindString(13, creatorId);
        }
        // localSendState, ordinal 13, goes to parameter 14.
        stmt.bindLong(14, entity.getLocalSendState());
 
        String recentAtMeInfos = entity.getRecentAtMeInfos();
        if (recentAtMeInfos != null) {
            stmt.bindString(15, recentAtMeInfos);
        }
 
        String avatarUploadTime = entity.getAvatarUploadTime();
        if (avatarUploadTime != null) {
            stmt.bindString(16, avatarUploadTime);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(17, avatar);
        }
        stmt.bindLong(18, entity.getTopTime());
        stmt.bindLong(19, entity.getTopFlag());
 
        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(20, draft);
        }
        // draftTime, ordinal 20, goes to parameter 21.
        stmt.bindLong(21, entity.getDraftTime());
 
        String msgUrlType = entity.getMsgUrlType();
        if (msgUrlType != null) {
            // The last parameter, 22, belongs to msgUrlType (ordinal 21).
            stmt.bindString(22, msgUrlType);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement; a
     * column added to one overload must be added to the other with the same index.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecentChatVO entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(2, targetId);
        }
 
        String targetName = entity.getTargetName();
        if (targetName != null) {
            stmt.bindString(3, targetName);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        String msgShow = entity.getMsgShow();
        if (msgShow != null) {
            stmt.bindString(5, msgShow);
        }
        // As in the other overload, time is always bound to parameter 6 with no null check.
        stmt.bindLong(6, entity.getTime());
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(7, msgType);
        }
        stmt.bindLong(8, entity.getNewMsgCount());
        stmt.bindLong(9, entity.getOnline());
 
        String discussionGroupId = entity.getDiscussionGroupId();
        if (discussionGroupId != null) {
            stmt.bindString(10, discussionGroupId);
        }
 
        String dept = entity.getDept();
        if (dept != null) {
            stmt.bindString(11, dept);
        }
 
        String pos = entity.getPos();
        if (pos != null) {
            stmt.bindString(12, pos);
        }
 
        String creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindString(13, creatorId);
        }
        stmt.bindLong(14, entity.getLocalSendState());
 
        String recentAtMeInfos = entity.getRecentAtMeInfos();
        if (recentAtMeInfos != null) {
            stmt.bindString(15, recentAtMeInfos);
        }
 
        String avatarUploadTime = entity.getAvatarUploadTime();
        if (avatarUploadTime != null) {
            stmt.bindString(16, avatarUploadTime);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(17, avatar);
        }
        stmt.bindLong(18, entity.getTopTime());
        stmt.bindLong(19, entity.getTopFlag());
 
        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(20, draft);
        }
        // draftTime is bound to parameter 21, just as in the DatabaseStatement overload.
        stmt.bindLong(21, entity.getDraftTime());
 
        String msgUrlType = entity.getMsgUrlType();
        if (msgUrlType != null) {
            stmt.bindString(22, msgUrlType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the key is always read
        // at offset + 0. A NULL _id yields null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override    
    public RecentChatVO readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. Nullable columns go through an isNull check so SQL
        // NULL becomes Java null, while primitive columns are read directly because their columns
        // are NOT NULL.
        RecentChatVO entity = new RecentChatVO( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // targetId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // targetName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msgShow
            cursor.getLong(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // msgType
            cursor.getInt(offset + 7), // newMsgCount
            cursor.getInt(offset + 8), // online
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // discussionGroupId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // dept
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // pos
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // creatorId
            cursor.getInt(offset + 13), // localSendState
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // recentAtMeInfos
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // avatarUploadTime
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // avatar
            cursor.getLong(offset + 17), // topTime
            cursor.getInt(offset + 18), // topFlag
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // draft
            cursor.getLong(offset + 20), // draftTime
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // msgUrlType
        );
        // Returns a new instance; the overload below fills an existing one instead.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RecentChatVO entity, int offset) {
        // Refills an existing entity in place from the same cursor positions as the constructor
        // call above, so the two readers must stay in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTargetId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTargetName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgShow(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Primitive columns are read without an isNull check, as their columns are declared NOT
        // NULL.
        entity.setTime(cursor.getLong(offset + 5));
        entity.setMsgType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNewMsgCount(cursor.getInt(offset + 7));
        entity.setOnline(cursor.getInt(offset + 8));
        entity.setDiscussionGroupId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDept(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPos(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreatorId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLocalSendState(cursor.getInt(offset + 13));
        entity.setRecentAtMeInfos(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAvatarUploadTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAvatar(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTopTime(cursor.getLong(offset + 17));
        entity.setTopFlag(cursor.getInt(offset + 18));
        entity.setDraft(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDraftTime(cursor.getLong(offset + 20));
        // msgUrlType, at offset + 21, is the last column this reader uses.
        entity.setMsgUrlType(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RecentChatVO entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY it is the SQLite rowid, so the rowId returned by
        // the insert is the new primary key; it is stored on the entity and also returned.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RecentChatVO entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecentChatVO entity) {
        // Requires a non-null entity; an entity whose id is still null counts as having no key,
        // meaning it has not been given a row id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the AbstractDao update methods write changed fields back to existing
        // rows.
        return true;
    }
    
}
