/*
 * Creates the department database with one mydept table, unique on deptId. A single helper
 * instance is shared through getInstance.
 */
package com.neusoft.snap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeptDBHelper  extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mydepts.db";
    private static final int VERSION = 1;
    private static SQLiteOpenHelper mInstance;

    public DeptDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE mydept (id integer primary key autoincrement," +
                "deptId text,deptSmallLogo text, name text, memberState text)";

        db.execSQL(sql);
        // Unique on deptId so each department is stored once; inserting a duplicate deptId raises
        // a constraint error.
        String idxsql = "create unique index idx_deptid on mydept(deptId)";
        db.execSQL(idxsql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the same helper on every call; once it exists, the context argument of later calls
     * is ignored.
     */
    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeptDBHelper(context);
        }
        return mInstance;
    }
}
