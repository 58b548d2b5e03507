/*
 * Creates the group database: a mygroup table of group state fields keyed locally by an
 * autoincrement group_id. groupId is a separate text identifier kept unique by an index.
 */
package com.neusoft.snap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GroupsDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mygroup.db";
    private static final int VERSION = 1;
    private static SQLiteOpenHelper mInstance;

    public GroupsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE mygroup (group_id integer primary key autoincrement, " +
                "adminState text, applyState text, owner text, description text, followState text," +
                " groupId text, groupSmallLogo text, memberState text, name text, publicity text)";

        db.execSQL(sql);
        // A duplicate groupId makes a plain insert fail, so each group is stored at most once.
        String idxsql = "create unique index idx_groupid on mygroup(groupId)";
        db.execSQL(idxsql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized lazy creation: the first caller's context builds the helper, and every later
     * call returns that same instance.
     */
    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GroupsDBHelper(context);
        }
        return mInstance;
    }
}
