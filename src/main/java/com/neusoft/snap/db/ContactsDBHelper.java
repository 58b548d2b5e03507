/*
 * Creates the contact database, a single contact table keyed by an autoincrement _id with a unique
 * index on userId. One shared helper per process is handed out through getInstance.
 */
package com.neusoft.snap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactsDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mycontact.db";
    private static final int VERSION = 2;
    private static SQLiteOpenHelper mInstance;

    public ContactsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE contact (_id integer primary key autoincrement," +
                "userId text,userName text, relation text, pos text, mobilephone text," +
                " gender text, email text, dept text, avatarUrl text, sortLetters text)";

        db.execSQL(sql);
        // The unique index rejects a second row with the same userId, so inserting an existing
        // contact fails unless the insert uses replace or conflict handling.
        String idxsql = "create unique index idx_userid on contact(userId)";
        db.execSQL(idxsql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized so concurrent first calls cannot build two helpers; the context of the first
     * call is the one kept.
     */
    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ContactsDBHelper(context);
        }
        return mInstance;
    }
}
