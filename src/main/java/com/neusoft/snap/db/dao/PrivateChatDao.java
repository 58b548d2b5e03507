/*
 * Reads and writes one-to-one chat messages in the messages table of the database from
 * PrivateChatDBHelper, keying each conversation by a bothid that MessageUtil.constructBothId
 * builds from the two user ids. Public methods build SQL or ContentValues and pass them to a few
 * generic helpers, which open a database, run a query, statement or batch, and close the database
 * in a finally block. The batch and single-row helpers take a reflected private method that turns
 * a cursor row or a list element into values. The query and write methods are synchronized on the
 * instance, so calls on one object do not interleave over the shared database field that each
 * helper reassigns.
 */
package com.neusoft.snap.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.neusoft.snap.db.PrivateChatDBHelper;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.vo.PrivateMessageVO;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrivateChatDao {

    private static final String TAG = "PrivateChatDao";

    /**
     * The SQL strings below use the literals 0, 1 and 2 directly, not these constants, so both
     * must stay in step.
     */
    public static final int READ_STATE_UNREAD = 0;// 未读

    public static final int READ_STATE_READING = 1;// 未读完阅读

    public static final int READ_STATE_READED = 2;// 已读完

    /**
     * Selects the SQLiteDatabase call in optimizeOperateDb; batchOptimizeOperateDb runs a
     * statement only for insert and update and does nothing per element for delete.
     */
    public enum ClauseType {
        insert, update, delete
    }

    /**
     * Only the ContentValues-based paths use this name; the raw SQL strings spell the table out
     * themselves.
     */
    private static final String TABLE = "messages";

    private Context context;

    /**
     * Supplies the readable and writable databases; the setter lets another helper be substituted
     * after construction.
     */
    private SQLiteOpenHelper mDbHealper;

    /**
     * Holds the handle from the most recent helper call; it is null until the first call, and each
     * helper closes it before returning.
     */
    private SQLiteDatabase database = null;

    public PrivateChatDao(Context context) {
        this.context = context;
        mDbHealper = PrivateChatDBHelper.getInstance(context);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public SQLiteOpenHelper getmDbHealper() {
        return mDbHealper;
    }

    public void setmDbHealper(SQLiteOpenHelper mDbHealper) {
        this.mDbHealper = mDbHealper;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * 获取最后一条未读消息
     *
     * @param fromUid 会话一方用户id
     * @param toUid   会话另一方用户id
     * @return 最后一条未读消息
     */
    public synchronized PrivateMessageVO obtainLastMessage(String fromUid, String toUid) {
        PrivateMessageVO vo = null;
        try {
            // read_state = 0 keeps unread rows, and id descending with LIMIT 1 keeps the newest of
            // them, so the result is null when the conversation has no unread message.
            String sql = "SELECT * FROM messages WHERE read_state = 0 AND bothid = ? ORDER BY id DESC LIMIT 1";
            String bothId = MessageUtil.constructBothId(fromUid, toUid);
            String[] selectionArgs = {bothId};
            // getDeclaredMethod searches only the runtime class, so this lookup finds the private
            // assembler only on a PrivateChatDao itself; otherwise NoSuchMethodException is logged
            // and null is returned.
            Method getData = this.getClass().getDeclaredMethod("assemblePrivateMessageVO", Cursor.class);
            vo = obtainData(sql, selectionArgs, getData);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "\u83b7\u53d6\u672a\u8bfb\u6d88\u606f\u6570\u91cf\u53d1\u751f\u5f02\u5e38", e);
        }

        return vo;
    }

    /**
     * 获取未读及未过期的阅读中消息
     *
     * @param fromUid 会话一方用户id
     * @param toUid   会话另一方用户id
     */
    public synchronized List<PrivateMessageVO> obtainMessages(String fromUid, String toUid) {
        // fromUid与toUid的消息编号
        String bothId = MessageUtil.constructBothId(fromUid, toUid);
        // Milliseconds since the epoch; end_date is compared against this value.
        long nowTime = new Date().getTime();
        String[] selectionArgs = {Long.toString(nowTime), bothId};
        // AND binds tighter than OR, so a row matches when it is unread, or being read with
        // end_date still ahead of now. For example, with now 1000, a state-1 row with end_date 900
        // is excluded and a state-0 row is included whatever its end_date.
        String sql = "SELECT * FROM messages WHERE (read_state = 0  OR read_state = 1 AND end_date > ?) AND bothid = ?";
        return obtainMessages(sql, selectionArgs);
    }

    /**
     * 获取指定id之后的消息
     *
     * @param fromUid 会话一方用户id
     * @param toUid   会话另一方用户id
     * @param lastId  消息id
     */
    public synchronized List<PrivateMessageVO> obtainMessages(String fromUid, String toUid, long lastId) {
        // fromUid与toUid的消息编号
        String bothId = MessageUtil.constructBothId(fromUid, toUid);
        String[] selectionArgs = {Long.toString(lastId), bothId};
        // Returns rows added after lastId; with lastId 40, the ids 41, 42 and later in this
        // conversation.
        String sql = "SELECT * FROM messages WHERE id > ? AND bothid = ?";
        return obtainMessages(sql, selectionArgs);
    }

    private synchronized List<PrivateMessageVO> obtainMessages(String sql, String[] selectionArgs) {
        // Each object is built inside the loop because the cursor and the database are both closed
        // in the finally block before the method returns.
        database = mDbHealper.getReadableDatabase();
        Cursor cursor = null;
        List<PrivateMessageVO> privateMessageVOs = new ArrayList<PrivateMessageVO>();
        // If the database is not open, an empty list is returned.
        if (database.isOpen()) {
            try {
                cursor = database.rawQuery(sql, selectionArgs);
                while (cursor.moveToNext()) {
                    PrivateMessageVO privateMessageVO = assemblePrivateMessageVO(cursor);
                    privateMessageVOs.add(privateMessageVO);
                }
            } catch (Exception e) {
                Log.e(TAG, "\u83b7\u53d6\u6570\u636e\u5f02\u5e38", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        }

        return privateMessageVOs;
    }

    /**
     * Reads by index, relying on SELECT * column order: 0 id, 1 mid, 2 bothid, 3 read_state, 4
     * send_state, 5 date, 6 body, 7 data, 8 ttl, 9 end_date, 10 media_type, 11 live_state, the
     * same order the INSERT placeholders fill after the id.
     */
    private PrivateMessageVO assemblePrivateMessageVO(Cursor cursor) {
        PrivateMessageVO privateMessageVO = new PrivateMessageVO();
        privateMessageVO.setOid(cursor.getLong(0));
        privateMessageVO.setMid(cursor.getString(1));
        privateMessageVO.setBothId(cursor.getString(2));
        privateMessageVO.setReadState(cursor.getInt(3));
        privateMessageVO.setSendState(cursor.getInt(4));
        privateMessageVO.setDate(cursor.getLong(5));
        privateMessageVO.setBody(cursor.getString(6));
        privateMessageVO.setData(cursor.getBlob(7));
        privateMessageVO.setTtl(cursor.getLong(8));
        privateMessageVO.setEndDate(cursor.getLong(9));
        privateMessageVO.setMediaType(cursor.getInt(10));
        privateMessageVO.setLiveState(cursor.getInt(11));
        return privateMessageVO;

    }

    public synchronized long obtainUnreadCount(String fromUid, String toUid) {
        long unReaddCount = 0;
        try {
            // COUNT(*) always yields exactly one row, so obtainData always reaches getCount when
            // the query runs.
            String sql = "SELECT COUNT(*) FROM messages WHERE read_state = 0 AND bothid = ?";
            // fromUid与toUid的消息编号
            String bothId = MessageUtil.constructBothId(fromUid, toUid);
            String[] selectionArgs = {bothId};
            Method getData = this.getClass().getDeclaredMethod("getCount", Cursor.class);
            unReaddCount = obtainData(sql, selectionArgs, getData);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "\u83b7\u53d6\u672a\u8bfb\u6d88\u606f\u6570\u91cf\u53d1\u751f\u5f02\u5e38", e);
        }

        return unReaddCount;
    }

    /**
     * 获取查询个数
     *
     * @param cursor 查询结果
     */
    private long getCount(Cursor cursor) {
        // Reads the first column of the row that obtainData has already moved to.
        return cursor.getLong(0);
    }

    /**
     * Runs one query and converts only its first row through the reflected method; T is an
     * unchecked cast, and null comes back when the result is empty, the database is not open, or
     * any step throws.
     */
    private synchronized <T> T obtainData(String sql, String[] selectionArgs, Method getData) {
        database = mDbHealper.getReadableDatabase();
        Cursor cursor = null;
        T data = null;
        if (database.isOpen()) {
            try {
                cursor = database.rawQuery(sql, selectionArgs);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // invoke reaches the private method without setAccessible because the calling
                    // class declares it; an exception thrown inside it arrives wrapped in
                    // InvocationTargetException and is logged below.
                    data = (T) getData.invoke(this, cursor);
                }
            } catch (Exception e) {
                Log.e(TAG, "\u83b7\u53d6\u6570\u91cf\u5f02\u5e38", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        }

        return data;
    }

    /**
     * 添加聊天消息
     *
     * @param messageVO 聊天消息实体
     */
    public synchronized boolean addMessage(PrivateMessageVO messageVO) {
        // The leading null leaves the id value to the database; the eleven placeholders take
        // constructAddParams values in column order.
        String sql = "INSERT INTO messages VALUES (null,?,?,?,?,?,?,?,?,?,?,?)";
        Object[] selectionArgs = constructAddParams(messageVO);

        return operateDbWithoutCursor(sql, selectionArgs);
    }

    /**
     * 添加聊天消息
     *
     * @param messageVOs 聊天消息实体列表
     */
    public synchronized boolean addMessages(List<PrivateMessageVO> messageVOs) {
        boolean isAddSuccess = false;
        try {
            String sql = "INSERT INTO messages VALUES (null,?,?,?,?,?,?,?,?,?,?,?)";
            // All elements are inserted in one transaction, so a failure on any element leaves
            // none of them stored.
            Method addMethod = this.getClass().getDeclaredMethod("constructAddParams", PrivateMessageVO.class);
            isAddSuccess = batchOperateDbWithoutCursor(sql, messageVOs, addMethod);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "\u6dfb\u52a0\u6d88\u606f\u51fa\u9519", e);
        }

        return isAddSuccess;
    }

    /**
     * Element order must match the INSERT placeholders; a null message yields null arguments.
     */
    private Object[] constructAddParams(PrivateMessageVO messageVO) {
        Object[] args = null;
        if (messageVO != null) {
            args = new Object[]{messageVO.getMid(), messageVO.getBothId(),
                    messageVO.getReadState(), messageVO.getSendState(),
                    messageVO.getDate(), messageVO.getBody(),
                    messageVO.getData(), messageVO.getTtl(),
                    messageVO.getEndDate(), messageVO.getMediaType(),
                    messageVO.getLiveState()};
        }

        return args;
    }

    /**
     * Keys are the table's column names, for insert or update through ContentValues instead of
     * positional SQL.
     */
    private ContentValues constructAddArgs(PrivateMessageVO messageVO) {
        ContentValues values = new ContentValues();
        values.put("mid", messageVO.getMid());
        values.put("bothid", messageVO.getBothId());
        values.put("read_state", messageVO.getReadState());
        values.put("send_state", messageVO.getSendState());
        values.put("date", messageVO.getDate());
        values.put("body", messageVO.getBody());
        values.put("data", messageVO.getData());
        values.put("ttl", messageVO.getTtl());
        values.put("end_date", messageVO.getEndDate());
        values.put("media_type", messageVO.getMediaType());
        values.put("live_state", messageVO.getLiveState());
        return values;
    }

    /**
     * 批量更新消息的阅读状态、时间和结束时间
     *
     * @param messageVOs 聊天消息实体列表
     */
    public synchronized boolean updateMessages(List<PrivateMessageVO> messageVOs) {
        boolean isUpdateSuccess = false;
        try {
            // Placeholder order is read_state, date, end_date, id, matching constructUpdateParams.
            String sql = "UPDATE messages SET read_state = ?, date = ?, end_date = ? WHERE id = ?";
            Method addMethod = this.getClass().getDeclaredMethod("constructUpdateParams", PrivateMessageVO.class);
            isUpdateSuccess = batchOperateDbWithoutCursor(sql, messageVOs, addMethod);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "\u66f4\u65b0\u6d88\u606f\u51fa\u9519", e);
        }

        return isUpdateSuccess;
    }

    /**
     * 批量更新消息的阅读状态、时间和结束时间
     *
     * @param messageVOs 聊天消息实体
     */
    public synchronized boolean optimUpdateMessage(List<PrivateMessageVO> messageVOs) {
        boolean isUpdate = false;
        try {
            // Each element becomes an update built from constructUpdateArgs with where arguments
            // from constructUpdateWhere, all inside one transaction.
            Method updateMethod = this.getClass().getDeclaredMethod("constructUpdateArgs", PrivateMessageVO.class);
            String whereClause = "id = ?";
            Method whereMethod = this.getClass().getDeclaredMethod("constructUpdateWhere", PrivateMessageVO.class);
            isUpdate = batchOptimizeOperateDb(ClauseType.update, TABLE, updateMethod, messageVOs, whereClause, whereMethod);
        } catch (Exception e) {
            Log.e(TAG, "\u66f4\u65b0\u6d88\u606f\u51fa\u9519", e);
        }

        return isUpdate;
    }

    /**
     * The keys of these values become the SET list of each update.
     */
    private ContentValues constructUpdateArgs(PrivateMessageVO messageVO) {
        ContentValues values = new ContentValues();
        values.put("oid", messageVO.getOid());
        values.put("read_state", messageVO.getReadState());
        values.put("date", messageVO.getDate());
        values.put("end_date", messageVO.getEndDate());
        return values;
    }

    private String[] constructUpdateWhere(PrivateMessageVO messageVO) {
        // One argument for the "id = ?" clause; an oid of 17 gives {"17"}.
        String[] selectionArgs = {String.valueOf(messageVO.getOid())};
        return selectionArgs;
    }

    private Object[] constructUpdateParams(PrivateMessageVO messageVO) {
        Object[] args = null;
        if (messageVO != null) {
            // Order follows the placeholders; date and end date are bound as strings.
            args = new Object[]{messageVO.getReadState(), String.valueOf(messageVO.getDate()), String.valueOf(messageVO.getEndDate()), messageVO.getOid()};
        }

        return args;
    }

    /**
     * 删除消息
     *
     * @param messageId 消息编号
     */
    public synchronized int deleteMessage(String messageId) {
        String delWhere = "mid = ?";
        String[] delArgs = {messageId};
        // Returns the number of rows deleted, or 0 when none match or the delete fails.
        return optimizeOperateDb(ClauseType.delete, TABLE, null, delWhere, delArgs);
    }

    /**
     * 删除消息
     *
     * @param messageIds 消息编号列表
     */
    public synchronized int deleteMessages(List<String> messageIds) {
        // Values are written into the SQL instead of bound; for ["a", "b'c"] the clause is mid IN
        // ('a','b''c').
        String delWhere = "mid IN (" + formatListToString(messageIds) + ")";
        return optimizeOperateDb(ClauseType.delete, TABLE, null, delWhere, null);
    }

    /**
     * The first element is read before the loop, only when the list has at least one entry. A null
     * or empty list yields "mid IN ()". A null element is appended as the bare literal null, which
     * matches no row.
     */
    private String formatListToString(List<String> messageIds) {
        StringBuilder buffer = new StringBuilder();
        if (messageIds != null && !messageIds.isEmpty()) {
            buffer.append(singleQuote(messageIds.get(0)));
            for (int i = 1; i < messageIds.size(); i++) {
                buffer.append("," + singleQuote(messageIds.get(i)));
            }
        }

        return buffer.toString();
    }

    // 转为SQL字符串字面量，内部单引号加倍转义
    private String singleQuote(String element) {
        if (element != null) {
            element = "'" + element.replace("'", "''") + "'";
        }
        return element;
    }

    /**
     * 优化增删改操作，不用再写sql
     *
     * @param clauseType 插入、更新、删除
     * @param table      表名
     * @param whereClause Where子句
     * @param whereArgs where参数
     * @return 插入记录id、删除或更新记录数量
     */
    public synchronized int optimizeOperateDb(ClauseType clauseType, String table, ContentValues values, String whereClause, String[] whereArgs) {
        int resultCode = 0;
        // One writable handle per call, closed in finally whichever branch ran.
        database = mDbHealper.getWritableDatabase();
        if (database.isOpen()) {
            try {
                switch (clauseType) {
                    case insert:
                        // insert returns the new row id as a long, or -1 on failure; the cast to
                        // int truncates ids beyond the int range.
                        resultCode = (int) database.insert(table, null, values);
                        break;
                    case update:
                        // update and delete return the number of affected rows.
                        resultCode = database.update(table, values, whereClause, whereArgs);
                        break;
                    case delete:
                        resultCode = database.delete(table, whereClause, whereArgs);
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "\u4f18\u5316\u64cd\u4f5c\u6570\u636e\u51fa\u73b0\u5f02\u5e38", e);
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }

        return resultCode;
    }

    public synchronized <T> boolean batchOptimizeOperateDb(ClauseType clauseType, String table, Method args, List<T> list,
                                                           String whereClause, Method whereArgs) {
        boolean isOperate = false;
        // The transaction starts before the isOpen check; the finally block always ends it, which
        // rolls back unless setTransactionSuccessful was reached.
        database = mDbHealper.getWritableDatabase();
        try {
            // 声明事务开始
            database.beginTransaction();
            if (database.isOpen()) {
                // An empty list commits nothing and still returns true; a null list throws, is
                // logged, and returns false.
                for (T t : list) {
                    ContentValues values = (ContentValues) args.invoke(this, t);
                    switch (clauseType) {
                        case insert:
                            database.insert(table, null, values);
                            break;
                        case update:
                            // The where method is invoked only for update, so it may be null for
                            // an insert batch.
                            String[] whereArg = (String[]) whereArgs.invoke(this, t);
                            database.update(table, values, whereClause, whereArg);
                            break;
                    }

                }

                // 标识事务成功，如果不标识则回滚
                database.setTransactionSuccessful();
                isOperate = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "\u5904\u7406\u6570\u636e\u5f02\u5e38", e);
        } finally {
            if (database != null) {
                // endTransaction must run before close so the commit or rollback is applied on
                // this handle.
                database.endTransaction();
                database.close();
            }
        }

        return isOperate;
    }

    /**
     * 更新消息，只是简单的执行更新语句时使用
     *
     * @param sql 更新消息的sql
     */
    public synchronized boolean operateDbWithoutCursor(String sql) {
        boolean isUpdate = false;
        // execSQL runs one statement that returns no rows; success means only that nothing threw.
        database = mDbHealper.getWritableDatabase();
        if (database.isOpen()) {
            try {
                /** 执行更新语句*/
                database.execSQL(sql);
                isUpdate = true;
            } catch (Exception e) {
                Log.e(TAG, "\u4fee\u590d\u6570\u636e\u5f02\u5e38", e);
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }

        return isUpdate;
    }

    /**
     * 更新消息，只是简单的执行更新语句时使用
     *
     * @param sql           更新消息的sql
     * @param selectionArgs 更新所需的参数
     */
    public synchronized boolean operateDbWithoutCursor(String sql, Object[] selectionArgs) {
        boolean isUpdate = false;
        // The arguments are bound to the placeholders in order.
        database = mDbHealper.getWritableDatabase();
        if (database.isOpen()) {
            try {
                /** 执行更新语句*/
                database.execSQL(sql, selectionArgs);
                isUpdate = true;
            } catch (Exception e) {
                Log.e(TAG, "\u4fee\u590d\u6570\u636e\u5f02\u5e38", e);
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }

        return isUpdate;
    }

    /**
     * 批量更新消息，只是简单的执行更新语句时使用
     *
     * @param sql     更新消息的sql
     * @param list    更新对象集合
     * @param obtainArgs 获取参数列表的方法
     * @return 是否更新成功
     */
    public synchronized <T> boolean batchOperateDbWithoutCursor(String sql, List<T> list, Method obtainArgs) {
        boolean isUpdate = false;
        database = mDbHealper.getWritableDatabase();
        try {
            /**声明事务开始*/
            database.beginTransaction();
            if (database.isOpen()) {
                for (T t : list) {
                    // The reflected method turns each element into the bind arguments for the same
                    // SQL.
                    Object[] selectionArgs = (Object[]) obtainArgs.invoke(this, t);
                    database.execSQL(sql, selectionArgs);
                }

                /**标识事务成功，如果不标识则回滚*/
                database.setTransactionSuccessful();
                isUpdate = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "\u5904\u7406\u6570\u636e\u5f02\u5e38", e);
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }

        return isUpdate;
    }

    /**
     * 修复消息
     */
    public synchronized boolean fixMessages() {
        // Removes rows whose reading is finished (state 2).
        String sql = "DELETE FROM messages WHERE read_state = 2";
        boolean isFixSuccess = operateDbWithoutCursor(sql);

        if (isFixSuccess) {
            String vacuumSql = "VACUUM";
            // VACUUM runs only after the delete succeeds, outside any transaction, since
            // operateDbWithoutCursor opens none; it rebuilds the file to reclaim space left by
            // deleted rows.
            isFixSuccess = operateDbWithoutCursor(vacuumSql);
        }

        return isFixSuccess;
    }

    /**
     * 关闭数据库
     */
    public synchronized void close() {
        // Acts on the handle stored by the most recent helper call; before any call the field is
        // null and nothing happens.
        if (database != null) {
            database.close();
        }
    }
}
