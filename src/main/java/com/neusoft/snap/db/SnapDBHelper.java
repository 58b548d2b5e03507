/*
 * Manages one SQLite database per signed-in user, stored in a file named after the current user
 * id, holding the recent, messages, contact and upload_task tables. A new file gets the full
 * current schema from onCreate. An older file is brought forward by onUpgrade, which runs every
 * step numbered above the stored version, in ascending order. Most callers share one instance
 * through getInstance, which fixes the file name when the instance is first built. closeDB closes
 * that database and drops the shared instance, so the next getInstance opens the file of whichever
 * user is current at that time.
 */
package com.neusoft.snap.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.neusoft.nmaf.im.UserProfileManager;

/**
 * 指定用户对应的数据库
 */
public class SnapDBHelper extends SQLiteOpenHelper {

    /**
     * Shared instance built by getInstance and cleared by closeDB; while it is set, every
     * getInstance call returns it, bound to the user id read at its construction.
     */
    private static SnapDBHelper mInstance = null;

    // 该版本请根据数据库的增加逻辑递增
    private static final int version = 14;

    /**
     * The file name is computed here, once per instance, so switching users has no effect until
     * closeDB clears the shared instance.
     */
    private SnapDBHelper(Context context) {
        super(context, getUserDatabaseName(), null, version);
    }

    /**
     * Public constructors let callers pick any file name and version, bypassing the singleton and
     * the per-user name.
     */
    public SnapDBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public SnapDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 创建recent表的SQL语句
     */
    private static final String RECENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS recent (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "targetid TEXT, targetname TEXT, lastmessage TEXT, lastMessageShow TEXT, time TEXT, msgtype TEXT, newmsgnum INTEGER, discussionGroupId TEXT, dept TEXT, creatorId TEXT, localSendState INTEGER, "
            + " recentAtMeInfos TEXT, avatartime TEXT, avatar TEXT, topTime INTEGER, topFlag INTEGER ,draft TEXT, draftTime INTEGER, msgUrlType TEXT "  + " );";

    /**
     * 创建upload表的SQL语句
     */
    private static final String UPLOAD_TASK_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS upload_task (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "upload_task_id INTEGER, upload_target_id TEXT, upload_target_type TEXT, upload_state INTEGER, upload_file_params TEXT, upload_url TEXT, upload_file_url TEXT, upload_file_length INTEGER, upload_progress INTEGER, " +
            "upload_msg TEXT, upload_file_name TEXT, upload_path_id TEXT, upload_current_pos INTEGER "+ " );";

    /**
     * 创建messages表的SQL语句
     */
    private static final String MESSAGES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "mid VARCHAR(36), bothid TEXT, read_state INTEGER, send_state INTEGER, date INTEGER, body TEXT, data BLOB, ttl INTEGER, end_date INTEGER, " +
            "media_type TEXT, live_state INTEGER, msg_type TEXT, record_state INTEGER, msg TEXT); ";

    /**
     * 创建contact表的SQL语句
     */
    private static final String CONTACT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS contact (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "userid TEXT, username TEXT, vp TEXT, relation TEXT, pos TEXT, mobilephone TEXT, telephone TEXT, email TEXT, dept TEXT, sortletter TEXT, "
            + " gender TEXT, "
            + " type INTEGER, "
            + " location TEXT, "
            + " birthday TEXT, "
            + " staffId TEXT, "
            + " hasOuters INTEGER, "
            + " region TEXT, "
            + " address TEXT, "
            + " fax TEXT, "
            + " signature TEXT, "
            + " starFriend INTEGER, "
            + " adminState INTEGER, "
            + " name TEXT, introduce TEXT, deptInfos TEXT, outerDepts TEXT, notShowFields TEXT, hide INTEGER, hideMobile INTEGER, " +
            "company TEXT, workPlace TEXT, mobilecontactname TEXT, authentication TEXT, thirdUserId TEXT, friendSwitch INTEGER " +
             " );";


    /**
     * recent表增加一个新消息数量字段的SQL
     */
    private static final String ALERT_TABLE_RECENT_CHAT = "ALTER TABLE recent ADD COLUMN newmsgnum INTEGER default 0";

    /**
     * 删除recent表
     */
    private static final String DROP_TABLE_RECENT_CHAT = "DROP TABLE recent";


    /**
     * messages表设置索引
     */
    private static final String MESSAGES_TABLE_INDEX1 = "CREATE INDEX IF NOT EXISTS bid_idx_messages ON messages(bothid, id);";
    private static final String MESSAGES_TABLE_INDEX2 = "CREATE INDEX IF NOT EXISTS bid_read_state_idx_messages ON messages(bothid, read_state, id);";


    /**
     * contact表设置索引
     */
    private static final String MESSAGES_TABLE_INDEX3 = "create unique index idx_userid on contact(userid)";


    /**
     * 获取数据库名称
     *
     * @return (userid).db
     */
    private static String getUserDatabaseName() {
        // String concatenation turns a null user id into "null.db", so a missing user still yields
        // a file name.
        return UserProfileManager.getInstance().getCurrentUserId() + ".db";
    }

    /**
     * Swallows SQLException after printing it, so the caller moves on to its next statement
     * whether or not this one succeeded.
     */
    private static void execLogged(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only when the file has no schema yet; because every CREATE statement already lists
     * all current columns, no upgrade step is needed afterwards. The unique index makes inserting
     * a second contact row with the same userid fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(RECENT_TABLE_CREATE);

        db.execSQL(MESSAGES_TABLE_CREATE);

        db.execSQL(CONTACT_TABLE_CREATE);

        db.execSQL(UPLOAD_TASK_TABLE_CREATE);

        db.execSQL(MESSAGES_TABLE_INDEX3);

        db.execSQL(MESSAGES_TABLE_INDEX1);
        db.execSQL(MESSAGES_TABLE_INDEX2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block is keyed on oldVersion alone, so a jump of several versions runs every later
        // block in order.
        if (oldVersion < 2) {
            try {
                db.execSQL(ALERT_TABLE_RECENT_CHAT);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 3) {
            try {
                // Dropping recent discards its rows; since the drop and the create share one try,
                // a failure in the drop skips the create and is only logged.
                db.execSQL(DROP_TABLE_RECENT_CHAT);
                db.execSQL(RECENT_TABLE_CREATE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE recent ADD COLUMN recentAtMeInfos TEXT " );
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 5) {
            try {
                db.execSQL(CONTACT_TABLE_CREATE);
                db.execSQL(MESSAGES_TABLE_INDEX3);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 6){
            try{
                // Rename, create, index and drop rebuild messages with the current schema; no rows
                // are copied across, so stored messages are lost.
                db.execSQL("ALTER TABLE messages RENAME TO messagesOld");
                db.execSQL(MESSAGES_TABLE_CREATE);
                db.execSQL(MESSAGES_TABLE_INDEX1);
                db.execSQL(MESSAGES_TABLE_INDEX2);
                db.execSQL("DROP TABLE messagesOld");
            }catch (SQLException e){
                e.printStackTrace();
            }
        }
        // The lower bound skips files whose contact table was just created by the version-5 step
        // with these columns already present. For example, an upgrade from 4 runs the 5 and 6
        // steps, skips this one and the version-8 step, then runs 9 through 14.
        if(oldVersion < 7 && oldVersion >= 5){
            db.execSQL("ALTER TABLE contact ADD COLUMN type INTEGER ");
            db.execSQL("ALTER TABLE contact ADD COLUMN location TEXT ");
            db.execSQL("ALTER TABLE contact ADD COLUMN birthday TEXT ");
            db.execSQL("ALTER TABLE contact ADD COLUMN staffId TEXT ");
            db.execSQL("ALTER TABLE contact ADD COLUMN hasOuters INTEGER ");
            db.execSQL("ALTER TABLE contact ADD COLUMN region TEXT ");
            db.execSQL("ALTER TABLE contact ADD COLUMN address TEXT ");
            db.execSQL("ALTER TABLE contact ADD COLUMN fax TEXT ");
            db.execSQL("ALTER TABLE contact ADD COLUMN signature TEXT ");
            db.execSQL("ALTER TABLE contact ADD COLUMN starFriend INTEGER ");
            db.execSQL("ALTER TABLE contact ADD COLUMN adminState INTEGER ");
        }

        // Below 6 the messages table was just rebuilt and already has record_state, so adding it
        // again would fail here without a try.
        if(oldVersion < 8 && oldVersion >= 6) {
            db.execSQL("ALTER TABLE messages ADD COLUMN record_state INTEGER ");
        }

        // Below 3 the recent table was recreated with avatartime already present, hence the lower
        // bound.
        if(oldVersion < 9 && oldVersion >= 3) {
            db.execSQL("ALTER TABLE recent ADD COLUMN avatartime TEXT ");
        }

        // These three drop-and-create steps discard all contact rows. They are not wrapped in try,
        // so an SQLException here leaves onUpgrade and the open fails.
        if(oldVersion < 10) {
            db.execSQL("DROP TABLE IF EXISTS contact");
            db.execSQL(CONTACT_TABLE_CREATE);
        }
        if (oldVersion < 11) {
            try {
                db.execSQL("ALTER TABLE recent ADD COLUMN avatar TEXT ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if(oldVersion < 12) {
            db.execSQL("DROP TABLE IF EXISTS contact");
            db.execSQL(CONTACT_TABLE_CREATE);
        }

        if(oldVersion < 13) {
            db.execSQL("DROP TABLE IF EXISTS contact");
            db.execSQL(CONTACT_TABLE_CREATE);
        }
        // Each statement is run and logged on its own, so one that throws does not skip the
        // statements after it, including the upload_task creation.
        if(oldVersion < 14) {
            // Columns already created by an earlier recreate of the same table raise a
            // duplicate-column error, which execLogged only prints.
            execLogged(db, "ALTER TABLE recent ADD COLUMN topTime TEXT " );
            execLogged(db, "ALTER TABLE recent ADD COLUMN topFlag INTEGER " );
            execLogged(db, "ALTER TABLE messages ADD COLUMN msg TEXT " );
            execLogged(db, "ALTER TABLE contact ADD COLUMN friendSwitch INTEGER " );
            execLogged(db, "ALTER TABLE recent ADD COLUMN draft TEXT " );
            execLogged(db, "ALTER TABLE recent ADD COLUMN draftTime INTEGER " );
            execLogged(db, UPLOAD_TASK_TABLE_CREATE);
            execLogged(db, "ALTER TABLE recent ADD COLUMN lastMessageShow TEXT " );
            execLogged(db, "ALTER TABLE recent ADD COLUMN msgUrlType TEXT " );
        }
    }

    /**
     * The method is already synchronized, so the inner lock and second null check add no further
     * exclusion. Only the first call's context and user id are used.
     */
    public static synchronized SnapDBHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SnapDBHelper.class) {
                if (mInstance == null)
                    mInstance = new SnapDBHelper(context);
            }
        }
        return mInstance;
    }

    /**
     * Acts on the shared instance, not on this, and clears it even if closing throws.
     * getWritableDatabase may open or create the file before it is closed.
     */
    public void closeDB() {
        if (mInstance != null) {
            try {
                SQLiteDatabase db = mInstance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mInstance = null;
        }
    }
}
