/*
 * Rebuilds greenDAO tables while keeping their rows. migrate first copies each DAO's table, or the
 * matching old table, into a temporary table. It then drops every table, recreates them all from
 * the DAO classes, and copies each temporary table back by column name before dropping it. The
 * order matters: all copies exist before any drop, and the tempTables list stays index-aligned
 * with configs so each restore reads its own copy.
 */
package com.neusoft.snap.db;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * greenDAO升级：各表数据先复制到临时表，删表重建后按列名写回。
 * 某DAO的表还不存在时，从同序号的旧表（tableNames）复制。
 */
public class MigrationHelper {

    private static MigrationHelper instance;

    /**
     * Lazily created singleton behind a synchronized getter; the helper holds no state between
     * calls.
     */
    public static synchronized MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, List<String> tableNames, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<DaoConfig> configs = new ArrayList<>();
        List<String> tempTables = new ArrayList<>();
        // 1. 复制到临时表
        for (int i = 0; i < daoClasses.length; i++) {
            DaoConfig config = new DaoConfig(db, daoClasses[i]);
            configs.add(config);
            // The source is the DAO's current table if it exists, else the old table at the same
            // index in tableNames. For example, if daoClasses[1]'s table is missing and
            // tableNames.get(1) exists, that old table is copied. With no source there is nothing
            // to keep, and the slot stays null.
            String source = null;
            if (tableExists(db, config.tablename)) {
                source = config.tablename;
            } else if (tableNames != null && i < tableNames.size() && tableExists(db, tableNames.get(i))) {
                source = tableNames.get(i);
            }
            String tempTable = null;
            if (source != null) {
                tempTable = config.tablename + "_TEMP";
                // A leftover table with the temp name would make CREATE fail, so it is dropped
                // first.
                db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
                // CREATE TABLE AS SELECT copies rows and column names but no constraints or key.
                db.execSQL("CREATE TEMPORARY TABLE \"" + tempTable + "\" AS SELECT * FROM \"" + source + "\"");
            }
            // Null entries are added too, so tempTables stays index-aligned with configs.
            tempTables.add(tempTable);
        }
        // 2. 删表、重建
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // Every table is dropped before any is created. dropTable(db, true) adds IF EXISTS;
            // createTable(db, false) omits IF NOT EXISTS, which works because the table was just
            // dropped.
            invokeTableMethod(daoClass, "dropTable", db, true);
        }
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            invokeTableMethod(daoClass, "createTable", db, false);
        }
        // 3. 写回数据
        for (int i = 0; i < configs.size(); i++) {
            if (tempTables.get(i) != null) {
                restoreData(db, configs.get(i), tempTables.get(i));
            }
        }
    }

    private boolean tableExists(Database db, String tableName) {
        Cursor cursor = null;
        try {
            // Counts matching table entries in sqlite_master, which lists the main database's
            // tables.
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tableName});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void invokeTableMethod(Class<? extends AbstractDao<?, ?>> daoClass, String methodName, Database db, boolean flag) {
        try {
            // Calls the static dropTable or createTable(Database, boolean) that the DAO class
            // declares; any reflection or SQL failure is rethrown unchecked with the method and
            // DAO name.
            daoClass.getMethod(methodName, Database.class, boolean.class).invoke(null, db, flag);
        } catch (Exception e) {
            throw new RuntimeException(methodName + " failed for " + daoClass.getSimpleName(), e);
        }
    }

    /**
     * 新表的每一列取临时表中同名的列（忽略大小写和下划线，如bothid对应BOTH_ID、id对应_id），
     * 非空数值列没有对应列或值为NULL时写0
     */
    private void restoreData(Database db, DaoConfig config, String tempTable) {
        // 列名从PRAGMA读取（SELECT *的列名会随语句缓存，表重建后不可靠）
        List<String> tempColumns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tempTable + "\")", null);
        try {
            while (cursor.moveToNext()) {
                // table_info returns one row per column, with its name in the "name" column, in
                // table order.
                tempColumns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        StringBuilder intoColumns = new StringBuilder();
        StringBuilder selectColumns = new StringBuilder();
        // Each new column takes the first temp column whose normalized name matches.
        for (Property property : config.properties) {
            String from = null;
            for (String tempColumn : tempColumns) {
                if (normalize(tempColumn).equals(normalize(property.columnName))) {
                    // Primitive Java types map to NOT NULL columns, so IFNULL turns an old NULL
                    // into 0.
                    from = property.type.isPrimitive() ? "IFNULL(\"" + tempColumn + "\", 0)" : "\"" + tempColumn + "\"";
                    break;
                }
            }
            // A primitive property with no old column gets a literal 0; a non-primitive one is
            // left out, and the insert leaves it NULL. For example, an old table without
            // FRIEND_SWITCH gets 0 there, and one without THIRD_USER_ID gets NULL.
            if (from == null && property.type.isPrimitive()) {
                from = "0";
            }
            if (from != null) {
                if (intoColumns.length() > 0) {
                    intoColumns.append(",");
                    selectColumns.append(",");
                }
                intoColumns.append("\"").append(property.columnName).append("\"");
                selectColumns.append(from);
            }
        }
        // With no matching column, no rows are copied; the temp table is dropped either way.
        if (intoColumns.length() > 0) {
            // Produces, for example, INSERT INTO "T" ("USER_ID","VP") SELECT
            // "USER_ID",IFNULL("VP", 0) FROM "T_TEMP".
            db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + intoColumns + ") SELECT " + selectColumns + " FROM \"" + tempTable + "\"");
        }
        db.execSQL("DROP TABLE \"" + tempTable + "\"");
    }

    /**
     * For example, USER_ID and userId both become userid.
     */
    private static String normalize(String columnName) {
        return columnName.replace("_", "").toLowerCase();
    }
}
