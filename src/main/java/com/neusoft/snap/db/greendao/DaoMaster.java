/*
 * Maps the app's SQLite database for greenDAO at schema version 1 and knows its four DAO classes.
 * The static helpers create or drop their tables in one fixed order. The constructors wrap the
 * database and register each DAO class, which puts that DAO's config into daoConfigMap. newSession
 * then passes that map to a DaoSession. OpenHelper builds every table when a database file is
 * first created.
 */
package com.neusoft.snap.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the superclass and to OpenHelper; raising it makes the Android open helper
     * treat existing databases as needing an upgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, each CREATE TABLE fails if that table is already present.
        ContactsInfoVODao.createTable(db, ifNotExists);
        MessageVODao.createTable(db, ifNotExists);
        RecentChatVODao.createTable(db, ifNotExists);
        UploadTaskVODao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ContactsInfoVODao.dropTable(db, ifExists);
        MessageVODao.dropTable(db, ifExists);
        RecentChatVODao.dropTable(db, ifExists);
        UploadTaskVODao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface so both constructors
        // share the same path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration must happen before newSession: DaoSession looks up each DAO's config in
        // daoConfigMap by DAO class, and an unregistered class would give null there.
        registerDaoClass(ContactsInfoVODao.class);
        registerDaoClass(MessageVODao.class);
        registerDaoClass(RecentChatVODao.class);
        registerDaoClass(UploadTaskVODao.class);
    }

    public DaoSession newSession() {
        // Uses the Session identity scope when no scope type is given.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // False here because onCreate runs on a fresh database, where none of the tables exist
            // yet.
            createAllTables(db, false);
        }
    }
}
