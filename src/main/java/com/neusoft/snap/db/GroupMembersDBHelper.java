/*
 * Creates the group-membership database: one groupmember table linking groupId to userId with a
 * role, shared through a single lazily created helper.
 */
package com.neusoft.snap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GroupMembersDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "groupmember.db";
    private static final int VERSION = 1;
    private static SQLiteOpenHelper mInstance;

    public GroupMembersDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No unique index is created, so the same groupId and userId pair may appear in several
        // rows.
        String sql = "CREATE TABLE groupmember (id integer primary key autoincrement, " +
                "groupId text, userId text, role text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GroupMembersDBHelper(context);
        }
        return mInstance;
    }
}
