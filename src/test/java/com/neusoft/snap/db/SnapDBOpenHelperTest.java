/*
 * Checks that both database upgrade paths keep or reach the expected schema. The first test
 * inserts a MessageVO through greenDAO, calls SnapDBOpenHelper.onUpgrade from the current schema
 * version to the next one, and reads the row back by BothId. The second test writes raw SQLite
 * files at versions 2 and 12 with older recent, messages and contact layouts. It opens each file
 * with SnapDBHelper at version 14, so the helper's upgrade runs, and then queries columns and
 * tables that must exist afterwards.
 */
package com.neusoft.snap.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.neusoft.snap.db.greendao.DaoMaster;
import com.neusoft.snap.db.greendao.MessageVODao;
import com.neusoft.snap.vo.MessageVO;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Raising the schema version rebuilds the tables through MigrationHelper and keeps their rows. */
@RunWith(RobolectricTestRunner.class)
public class SnapDBOpenHelperTest {

    @Test
    public void upgradeKeepsStoredMessages() {
        SnapDBOpenHelper helper = new SnapDBOpenHelper(RuntimeEnvironment.getApplication(), "upgrade-test.db");
        Database db = helper.getWritableDb();
        MessageVO message = new MessageVO();
        message.setMid("m1");
        message.setBothId("me_peer");
        message.setMsgType("user");
        message.setBody("{\"id\":\"m1\"}");
        // The inserted row has mid "m1", bothId "me_peer" and a JSON body, and all three are
        // checked after the upgrade.
        new DaoMaster(db).newSession().getMessageVODao().insert(message);

        // onUpgrade is called directly on the already open database, instead of reopening it at a
        // higher version.
        helper.onUpgrade(db, DaoMaster.SCHEMA_VERSION, DaoMaster.SCHEMA_VERSION + 1);

        // A new DaoMaster session has an empty identity scope, so the row is read from the rebuilt
        // table rather than returned from the earlier session's cache.
        List<MessageVO> kept = new DaoMaster(db).newSession().getMessageVODao().queryBuilder()
                .where(MessageVODao.Properties.BothId.eq("me_peer")).list();
        assertEquals(1, kept.size());
        assertEquals("m1", kept.get(0).getMid());
        assertEquals("{\"id\":\"m1\"}", kept.get(0).getBody());
        helper.close();
    }

    @Test
    public void olderChatDatabasesUpgradeToEveryTableAndColumn() {
        // A version 2 database (recent with its unread count, messages not yet rebuilt) and a version
        // 12 one (recent up to avatar, messages with record_state, a contact table).
        oldChatDatabase("chat-v2.db", 2, ", newmsgnum INTEGER default 0", "", false);
        // The column suffixes are pasted inside the CREATE TABLE parentheses, so each one either
        // starts with a comma or is empty.
        oldChatDatabase("chat-v12.db", 12, ", newmsgnum INTEGER default 0, discussionGroupId TEXT, dept TEXT, creatorId TEXT,"
                + " localSendState INTEGER, recentAtMeInfos TEXT, avatartime TEXT, avatar TEXT",
                ", ttl INTEGER, end_date INTEGER, media_type TEXT, live_state INTEGER, msg_type TEXT, record_state INTEGER", true);

        for (String name : new String[]{"chat-v2.db", "chat-v12.db"}) {
            // getWritableDatabase sees the stored user_version (2 or 12) is below 14 and runs the
            // helper's upgrade before returning.
            SQLiteDatabase db = new SnapDBHelper(RuntimeEnvironment.getApplication(), name, 14).getWritableDatabase();
            // rawQuery fails with a SQLiteException when a column or table is missing, so each
            // select works as an existence check, and its cursor is closed at once. No old file
            // has an upload_task table, so the upgrade itself must create it.
            db.rawQuery("select topFlag, draft, draftTime, lastMessageShow, msgUrlType from recent", null).close();
            db.rawQuery("select msg from messages", null).close();
            db.rawQuery("select friendSwitch from contact", null).close();
            db.rawQuery("select upload_task_id from upload_task", null).close();
            db.close();
        }
    }

    private static void oldChatDatabase(String name, int version, String recentColumns, String messageColumns, boolean contact) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(name);
        // The databases directory may not exist yet in a fresh test environment, so it is created
        // first.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE recent (id INTEGER PRIMARY KEY AUTOINCREMENT, targetid TEXT, targetname TEXT,"
                + " lastmessage TEXT, time TEXT, msgtype TEXT" + recentColumns + ")");
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR(36), bothid TEXT,"
                + " read_state INTEGER, send_state INTEGER, date INTEGER, body TEXT, data BLOB" + messageColumns + ")");
        // Only the version 12 layout has a contact table; version 2 leaves it out.
        if (contact) {
            db.execSQL("CREATE TABLE contact (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, username TEXT)");
        }
        // setVersion stores SQLite's user_version, which is what the helper compares against its
        // own version when the file is opened.
        db.setVersion(version);
        db.close();
    }
}
