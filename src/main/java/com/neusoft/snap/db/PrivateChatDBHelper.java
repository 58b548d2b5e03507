/*
 * Creates the message cache database: one messages table with read, send and live states,
 * timestamps, a text body and a binary payload. Two indexes support it, and both begin with bothid
 * and end with id. Lookups by bothid, alone or also filtered by read_state, can therefore scan the
 * index in id order without a separate sort. getInstance hands out one shared helper built with
 * the default cursor factory.
 */
package com.neusoft.snap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PrivateChatDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cache1.db";
    private static final int VERSION = 1;
    private static SQLiteOpenHelper mInstance;

    /**
     * Lets a caller supply its own cursor factory; getInstance always uses the constructor below,
     * which passes null.
     */
    public PrivateChatDBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, VERSION);
    }

    public PrivateChatDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSQL = "CREATE TABLE messages" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mid VARCHAR(36), " +
                "bothid TEXT, " +
                "read_state INTEGER, " +
                "send_state INTEGER, " +
                "date INTEGER, " +
                "body TEXT, " +
                "data BLOB, " +
                "ttl INTEGER, " +
                "end_date INTEGER, " +
                "media_type INTEGER, " +
                "live_state INTEGER);";

        db.execSQL(createSQL);

        // IF NOT EXISTS makes the statement a no-op when an index of that name is already present.
        createSQL = "CREATE INDEX IF NOT EXISTS bid_idx_messages ON messages(bothid, id);";
        db.execSQL(createSQL);

        // read_state sits between bothid and id, so a query for one bothid and one read state
        // still reads rows in id order.
        createSQL = "CREATE INDEX IF NOT EXISTS bid_read_state_idx_messages ON messages(bothid, read_state, id);";
        db.execSQL(createSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        // The static field is read once into a local, and that local is what gets returned; since
        // the method is synchronized, only one helper is ever created.
        SQLiteOpenHelper localInstanceCopy = mInstance;
        if (localInstanceCopy == null) {
            localInstanceCopy = mInstance = new PrivateChatDBHelper(context);
        }
        return localInstanceCopy;
    }
}
