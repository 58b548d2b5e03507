/*
 * Keeps analytics data in a local SQLite cache through DBHelper and builds JSON upload payloads
 * from it. Device records go to userInfo under the dispatcher's current indexID, and operation,
 * error and location rows go to recordInfo, errorInfo and locationInfo under that same ID.
 * getAllCache walks userInfo and gathers each ID's error or operations plus location into a "Data"
 * array. It records in static fields how many IDs it took, and deleteOldCache and deleteAllCache
 * read those fields, so their result depends on a getAllCache call made before them. Each method
 * opens its own helper and database and closes both in its finally block.
 */
package com.neusoft.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.neusoft.sdk.util.DBHelper;
import com.neusoft.sdk.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据库操作类
 * 
 */
public class DBOperate {

    /**
     * Shared by all methods; each call assigns a new helper here and closes both it and db in
     * finally, so nothing stays open between calls.
     */
    private static DBHelper dbHelper = null;
    private static SQLiteDatabase db = null;
    /**
     * Static cursors are reassigned by several methods and closed again in their finally blocks.
     */
    private static Cursor cur = null;// userInfo
    private static Cursor cur2 = null;// recordInfo
    /**
     * Number of userInfo rows packed into the payload by the last getAllCache call; the delete
     * methods loop over this many entries of m_arrayList.
     */
    private static int m_icount = 0;
    /**
     * Batch cap: getAllCache stops after packing this many user records.
     */
    private static int max_icount = 5;
    /**
     * Set by getAllCache only when it stopped early at the count cap or the 1,000,000-character
     * size; the delete methods then remove just the batched IDs instead of clearing tables.
     */
    private static boolean isMaxCount = false;
    /**
     * IDs, as strings and in cursor order, of the userInfo rows included in the last getAllCache
     * payload.
     */
    private static ArrayList<String> m_arrayList = new ArrayList<String>();

    public static void saveJsonData(Context context, ArrayList<JSONObject> arr,
            String data) {
        // "S" stores device records in userInfo and "D" stores operation records in recordInfo;
        // any other code, null included, stores nothing.
        if ("S".equals(data)) {
            saveStaticDate(context, arr);
        }
        if ("D".equals(data)) {
            saveDynamicDate(context, arr);
        }
    }

    /**
     * 保存用户静态信息（设备信息）
     */
    private static void saveStaticDate(Context context, ArrayList<JSONObject> arr) {
        dbHelper = new DBHelper(context);
        JSONObject info;
        try {
            db = dbHelper.getWritableDatabase();
            String sqlInfoInsert = "insert into userInfo values(?,?)";
            for (int n = 0; n < arr.size(); n++) {
                info = arr.get(n);
                // When indexID is 1, setIndexID is called before the insert, and the row is keyed
                // by whatever indexID holds after that call.
                if (NeuDispatcher.getInstance().indexID == 1) {
                    NeuDispatcher.getInstance().setIndexID();
                }
                Utils.logger(
                        "d",
                        "DBOperate:saveStaticDate() indexID: "
                                + NeuDispatcher.getInstance().indexID);
                // Each object becomes one (indexID, JSON text) row, and all objects of one call
                // share the same ID; the text passes through Utils.nvl before binding.
                db.execSQL(
                        sqlInfoInsert,
                        new String[] {
                                NeuDispatcher.getInstance().indexID + "",
                                Utils.nvl(info.toString()) });
            }
        } catch (Exception e) {
            // An exception on any element ends the loop; rows inserted before it stay written,
            // since no transaction wraps the inserts.
            Utils.logger("e", "save StaticDate error !", e);
        } finally {
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
    }

    /**
     * 保存设备动态信息（操作数据）
     */
    private static void saveDynamicDate(Context context,
            ArrayList<JSONObject> arr) {
        dbHelper = new DBHelper(context);
        JSONObject info;
        try {
            db = dbHelper.getWritableDatabase();
            String sqlRecordInsert = "insert into recordInfo values(?,?)";
            for (int n = 0; n < arr.size(); n++) {
                info = arr.get(n);
                Utils.logger(
                        "d",
                        "DBOperate:saveDynamicDate() indexID: "
                                + NeuDispatcher.getInstance().indexID);
                // Operation rows take the current indexID unchanged, which links them as PID to
                // the userInfo row of the same session in getAllCache's query.
                db.execSQL(
                        sqlRecordInsert,
                        new String[] {
                                NeuDispatcher.getInstance().indexID + "",
                                Utils.nvl(info.toString()) });
            }
        } catch (Exception e) {
            Utils.logger("e", "save DynamicDate error !", e);
        } finally {
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
    }

    /**
     * 返回所有缓存数据用于上传
     */
    public static ArrayList<JSONObject> getAllCache(Context context,
            ArrayList<JSONObject> arr) {
        // 临时存放数据，再存入arr
        JSONObject allinfo = new JSONObject();
        JSONArray userInfos = new JSONArray();
        JSONObject userInfo;
        JSONArray recordInfos = new JSONArray();
        JSONObject recordInfo;
        String sqlInfoQuery = "";
        String sqlRecordQuery = "";
        String sqlErrorQuery = "";
        String sqlLocationQuery = "";
        Cursor cur3 = null;//LocationInfo
        int ID = 0;
        String ERROR_NAME = "";
        String ERROR_REASON = "";
        String Loc = "";
        String Country = "";
        String Province = "";
        String City = "";

        dbHelper = new DBHelper(context);
        try {
            // The static db is reused only if still open; the other methods close it in finally,
            // so usually a new readable handle is opened here.
            if (db == null || !db.isOpen()) {
                db = dbHelper.getReadableDatabase();
            }
            sqlInfoQuery = "select * from userInfo ";
            sqlRecordQuery = "select * from recordInfo where PID=?";
            sqlErrorQuery = "select name,reason from errorInfo where ID=?";
            sqlLocationQuery = "select Loc,Country,Province,City from locationInfo where ID=?";

            // Batch bookkeeping is reset before the scan so the delete methods see only this
            // call's IDs.
            m_icount = 0;
            isMaxCount = false;
            m_arrayList.clear();
            // Closes a cursor still held in the shared static field before it is reassigned.
            if (cur != null) {
                cur.close();
            }
            cur = db.rawQuery(sqlInfoQuery, new String[] {});
            while (cur.moveToNext()) {
                ID = cur.getInt(0);
                recordInfos = new JSONArray();

                cur2 = db.rawQuery(sqlRecordQuery, new String[] { ID + "" });
                int icountR = cur2.getCount();
                // A userInfo row for the current indexID that has no operation rows yet is skipped
                // and not counted, so the ongoing session is not sent empty; rows with other IDs
                // are included even with no operations.
                if (ID == NeuDispatcher.getInstance().indexID && icountR == 0) {
                    cur2.close();
                    continue;
                }
                userInfo = new JSONObject(cur.getString(cur
                        .getColumnIndex("msg")));
                if (cur2 != null) {
                    cur2.close();
                }
                // If an errorInfo row exists for this ID, the first one's name and reason are
                // added as exception_name and exception_reason and no Operate array is attached;
                // otherwise every recordInfo msg for the ID is parsed into the Operate array.
                cur2 = db.rawQuery(sqlErrorQuery, new String[] { ID + "" });
                if (cur2.moveToNext()) {
                    ERROR_NAME = cur2.getString(cur2.getColumnIndex("name"));
                    ERROR_REASON = cur2.getString(cur2.getColumnIndex("reason"));
                    userInfo.put("exception_name", ERROR_NAME);
                    userInfo.put("exception_reason", ERROR_REASON);
                } else {
                    cur2.close();
                    cur2 = db.rawQuery(sqlRecordQuery, new String[] { ID + "" });
                    while (cur2.moveToNext()) {
                        recordInfo = new JSONObject(cur2.getString(cur2
                                .getColumnIndex("msg")));
                        recordInfos.put(recordInfo);
                    }
                    userInfo.put("Operate", recordInfos);
                }
                if (cur3 != null) {
                    cur3.close();
                }
                // When several location rows exist, the last one read wins. The four location
                // variables live outside the loop, so an ID with no location row carries the
                // previous ID's values, or empty strings for the first ID.
                cur3 = db.rawQuery(sqlLocationQuery, new String[] { ID + "" });
                while (cur3.moveToNext()) {
                    Loc = cur3.getString(cur3.getColumnIndex("Loc"));
                    Country = cur3.getString(cur3.getColumnIndex("Country"));
                    Province = cur3.getString(cur3.getColumnIndex("Province"));
                    City = cur3.getString(cur3.getColumnIndex("City"));

                }
                userInfo.put("Loc", Loc);
                userInfo.put("Country", Country);
                userInfo.put("Province", Province);
                userInfo.put("City", City);
                
                userInfos.put(userInfo);
                m_icount++;
                // Records the ID so a later delete can remove exactly the rows that went into this
                // payload.
                m_arrayList.add(ID + "");
                /***
                 * 如果用户信息长度达到1M（100万） 或 条数达到max_icount，则直接发送这些用户信息 再将锁定的用户信息从表中剔除
                 */
                int ilenth = userInfos.toString().length();
                // The flag is cleared on each pass and set only when stopping; e.g. with
                // max_icount 5, packing the fifth record ends the loop with isMaxCount true, while
                // running out of rows first leaves it false. Size is counted in characters of the
                // JSON text.
                isMaxCount = false;
                if (m_icount >= max_icount || ilenth >= 1000000) {
                    isMaxCount = true;
                    break;
                }
            }
            
            // On an exception the method still returns allinfo; "Data" is absent when the failure
            // came before this put.
            allinfo.put("Data", userInfos);
        } catch (Exception e) {
            Utils.logger("e", "save getAllCache error !", e);
        } finally {
            if (cur3 != null)
                cur3.close();
            if (cur2 != null)
                cur2.close();
            if (cur != null) {
                cur.close();
            }
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        // The payload is appended to the caller's list; DataCore reads it back as element 0, so
        // the list is expected to arrive empty.
        arr.add(allinfo);
        return arr;
    }

    /**
     * 返回当前会话的数据，并追加传入的操作信息
     */
    public static ArrayList<JSONObject> getEventDate(Context context,
            ArrayList<JSONObject> arr, String msg) {
        // 临时存放数据，再存入arr
        JSONObject allinfo = new JSONObject();
        JSONArray userInfos = new JSONArray();
        JSONObject userInfo;
        JSONArray recordInfos = new JSONArray();
        String sqlInfoQuery = "";
        String sqlAccountQuery = "";
        String sqlLocationQuery = "";
        Cursor cur3 = null;//LocationInfo
        int ID;// ID == indexID
        String Loc = "";
        String Country = "";
        String Province = "";
        String City = "";
        dbHelper = new DBHelper(context);
        try {
            db = dbHelper.getReadableDatabase();
            // Only the current session's userInfo row is read, and each matching row yields one
            // user object.
            ID = NeuDispatcher.getInstance().indexID;
            sqlInfoQuery = "select * from userInfo where ID=?";
            sqlAccountQuery = "select name from accountList";
            sqlLocationQuery = "select Loc,Country,Province,City from locationInfo where ID=?";
            cur = db.rawQuery(sqlInfoQuery, new String[] { ID + "" });
            while (cur.moveToNext()) {
                recordInfos = new JSONArray();
                userInfo = new JSONObject(cur.getString(cur
                        .getColumnIndex("msg")));
                // The Operate array holds only the passed msg string rather than stored recordInfo
                // rows; this method does not write msg to the database.
                recordInfos.put(msg);
                userInfo.put("Operate", recordInfos);
                if (cur3 != null) {
                    cur3.close();
                }
                cur3 = db.rawQuery(sqlAccountQuery, null);
                if (cur3 != null) {
                    cur3.close();
                }
                // Location handling matches getAllCache: the last row for the ID wins, and empty
                // strings remain when none exists.
                cur3 = db.rawQuery(sqlLocationQuery, new String[] { ID + "" });
                while (cur3.moveToNext()) {
                    Loc = cur3.getString(cur3.getColumnIndex("Loc"));
                    Country = cur3.getString(cur3.getColumnIndex("Country"));
                    Province = cur3.getString(cur3.getColumnIndex("Province"));
                    City = cur3.getString(cur3.getColumnIndex("City"));

                }
                userInfo.put("Loc", Loc);
                userInfo.put("Country", Country);
                userInfo.put("Province", Province);
                userInfo.put("City", City);
                userInfos.put(userInfo);
            }
            allinfo.put("Data", userInfos);
        } catch (Exception e) {
            Utils.logger("e", "save getEventDate error !", e);
        } finally {
            if (cur3 != null)
                cur3.close();
            if (cur2 != null)
                cur2.close();
            if (cur != null) {
                cur.close();
            }
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        arr.add(allinfo);
        return arr;
    }

    /**
     * 删除已经上传的数据
     */
    public static void deleteOldCache(Context context, ArrayList<JSONObject> arr) {
        dbHelper = new DBHelper(context);
        String sqlInfoQuery = "";
        try {
            db = dbHelper.getReadableDatabase();
            sqlInfoQuery = "select * from userInfo ";
            cur = db.rawQuery(sqlInfoQuery, new String[] {});
            cur.getCount();
            // After a capped getAllCache, only the m_icount packed IDs are removed from userInfo,
            // recordInfo and errorInfo, and later rows wait for the next batch; locationInfo rows
            // are kept. The return still runs the finally block.
            if (isMaxCount == true) {
                String ID;
                for (int i = 0; i < m_icount; i++) {
                    ID = m_arrayList.get(i);
                    db.execSQL("delete from userInfo where ID ==?",
                            new String[] { ID });
                    db.execSQL("delete from recordInfo where PID ==?",
                            new String[] { ID });
                    db.execSQL("delete from errorInfo where ID ==?",
                            new String[] { ID });
                }
                return;
            }

            // Otherwise every row whose ID differs from the current indexID is removed from the
            // three tables, and the current session's rows are kept.
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from userInfo where ID !=?",
                    new String[] { NeuDispatcher.getInstance().indexID + "" });
            db.execSQL("delete from recordInfo where PID !=?",
                    new String[] { NeuDispatcher.getInstance().indexID + "" });
            db.execSQL("delete from errorInfo where ID !=?",
                    new String[] { NeuDispatcher.getInstance().indexID + "" });

            // This mirrors getAllCache, which includes the current ID only when it has operation
            // rows: if such rows exist, all four tables, locationInfo included, are emptied;
            // otherwise the current session stays cached.
            String strQuery = "select * from recordInfo where PID=?";
            cur2 = db.rawQuery(strQuery,
                    new String[] { NeuDispatcher.getInstance().indexID + "" });
            int icountR = cur2.getCount();
            if (icountR != 0) {
                db.execSQL("delete from userInfo");
                db.execSQL("delete from recordInfo");
                db.execSQL("delete from errorInfo");
                db.execSQL("delete from locationInfo");
            }

        } catch (Exception e) {
            Utils.logger("e", "save deleteOldCache error !", e);
        } finally {
            if (cur != null)
                cur.close();
            if (cur2 != null)
                cur2.close();
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
    }

    /**
     * 删除所有的缓存数据
     */
    public static void deleteAllCache(Context context, ArrayList<JSONObject> arr) {
        dbHelper = new DBHelper(context);
        String sqlInfoQuery = "";
        try {
            db = dbHelper.getReadableDatabase();
            sqlInfoQuery = "select * from userInfo ";
            cur = db.rawQuery(sqlInfoQuery, new String[] {});
            cur.getCount();
            // Same batch rule as deleteOldCache: after a capped getAllCache only the batched IDs
            // are removed; otherwise all four tables are emptied, the current session included.
            if (isMaxCount == true) {
                String ID;
                for (int i = 0; i < m_icount; i++) {
                    ID = m_arrayList.get(i);
                    db.execSQL("delete from userInfo where ID ==?",
                            new String[] { ID });
                    db.execSQL("delete from recordInfo where PID ==?",
                            new String[] { ID });
                    db.execSQL("delete from errorInfo where ID ==?",
                            new String[] { ID });
                }
                return;
            }
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from userInfo");
            db.execSQL("delete from recordInfo");
            db.execSQL("delete from errorInfo");
            db.execSQL("delete from locationInfo");
        } catch (Exception e) {
            Utils.logger("e", "save deleteOldCache error !", e);
        } finally {
            if (cur != null)
                cur.close();
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();

        }
    }

    /**
     * 保存用户名,修改userInfo
     */
    public static void saveUsername(Context context, String mUserName) {
        dbHelper = new DBHelper(context);
        try {
            db = dbHelper.getWritableDatabase();
            // accountList is cleared first, so it holds a single (indexID, name) row afterward.
            db.execSQL("delete from accountList");
            String sqlInfoInsert = "insert into accountList values(?,?)";
            db.execSQL(
                    sqlInfoInsert,
                    new String[] { NeuDispatcher.getInstance().indexID + "",
                            mUserName });
            if (db != null)
                db.close();
            db = dbHelper.getReadableDatabase();
            String sqlInfoQuery = "select * from userInfo where ID=?";
            String index = NeuDispatcher.getInstance().indexID + "";
            cur = db.rawQuery(sqlInfoQuery, new String[] { index });
            int icount = cur.getCount();
            // If the current session's userInfo row exists, the last matching row's JSON gets a
            // username field and is written back; the update applies to every row with this ID.
            // With no such row, only accountList changes.
            if (icount > 0) {
                cur.moveToLast();
                JSONObject userInfo = new JSONObject(cur.getString(cur
                        .getColumnIndex("msg")));
                userInfo.put("username", mUserName);
                if (db != null)
                    db.close();
                db = dbHelper.getWritableDatabase();
                String updateSql = "update userInfo set msg = ? where ID = ?";
                Utils.logger("d",
                        "DBOperate:saveStaticDate() indexID: "
                                + NeuDispatcher.getInstance().indexID);
                db.execSQL(
                        updateSql,
                        new String[] { Utils.nvl(userInfo.toString()),
                                NeuDispatcher.getInstance().indexID + "" });
            }
        } catch (Exception e) {
            Utils.logger("e", "saveUsername error !", e);
        } finally {
            if (cur != null)
                cur.close();
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
    }

    /**
     * 得到用户名
     */
    public static String getUsername(Context context) {
        dbHelper = new DBHelper(context);
        String mUserName = "";
        String sqlInfoQuery = "select name from accountList";
        Cursor cur3 = null;
        try {
            db = dbHelper.getWritableDatabase();
            cur3 = db.rawQuery(sqlInfoQuery, null);
            // Returns the name in the last accountList row, or the empty string when the table is
            // empty or the query fails.
            if (cur3 != null && cur3.getCount() > 0) {
                cur3.moveToLast();
                mUserName = cur3.getString(cur3.getColumnIndex("name"));
            }
        } catch (Exception e) {
            Utils.logger("e", "saveUsername error !", e);
        } finally {
            if (cur3 != null) {
                cur3.close();
            }
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        return mUserName;
    }

    /**
     * 保存错误信息
     */
    public static void saveErrorInfo(Context context, ArrayList<JSONObject> arr) {
        dbHelper = new DBHelper(context);
        JSONObject info;
        try {
            db = dbHelper.getWritableDatabase();
            // Rows are keyed by the current indexID; getAllCache then attaches the first one for
            // that ID to the session's payload in place of its operations.
            String sqlErrorInsert = "insert into errorInfo values(?,?,?)";
            for (int n = 0; n < arr.size(); n++) {
                info = arr.get(n);
                Utils.logger(
                        "d",
                        "DBOperate:saveErrorInfo indexID: "
                                + NeuDispatcher.getInstance().indexID
                                + "\n name:" + info.getString("name")
                                + "\n reason:" + info.getString("reason"));
                // getString throws when name or reason is missing, and the catch logs it and ends
                // the loop.
                db.execSQL(
                        sqlErrorInsert,
                        new String[] {
                                NeuDispatcher.getInstance().indexID + "",
                                Utils.nvl(info.getString("name")),
                                Utils.nvl(info.getString("reason")) });
            }
        } catch (Exception e) {
            Utils.logger("e", "save ErrorInfo error !", e);
        } finally {
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
    }

    /**
     * 保存位置信息
     */
    public static void saveLocationInfo(Context context,
            ArrayList<JSONObject> arr) {
        dbHelper = new DBHelper(context);
        JSONObject info;
        try {
            db = dbHelper.getWritableDatabase();
            // Columns are indexID followed by Loc, Country, Province and City; a missing key makes
            // getString throw, which ends the loop, and getAllCache reads these rows back per ID.
            String sqlLocationInsert = "insert into locationInfo values(?,?,?,?,?)";
            String Loc;
            String Country;
            String Province;
            String City;
            for (int n = 0; n < arr.size(); n++) {
                info = arr.get(n);
                Utils.logger(
                        "d",
                        "DBOperate:saveLocationInfo indexID: "
                                + NeuDispatcher.getInstance().indexID);
                Loc = Utils.nvl(info.getString("Loc"));
                Country = Utils.nvl(info.getString("Country"));
                Province = Utils.nvl(info.getString("Province"));
                City = Utils.nvl(info.getString("City"));

                db.execSQL(
                        sqlLocationInsert,
                        new String[] {
                                NeuDispatcher.getInstance().indexID + "", Loc,
                                Country, Province, City });
            }
        } catch (Exception e) {
            Utils.logger("e", "save saveLocationInfo error !", e);
        } finally {
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
    }

}
