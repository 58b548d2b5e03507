/*
 * Singleton front for DBOperate that runs every cache operation under a lock on one shared list,
 * so no two DataCore calls overlap. Save methods wrap their single object into that list before
 * handing it over, and the read methods let DBOperate append a payload and return its first
 * element. Batch state shared by getAllCache and the delete calls lives in DBOperate's static
 * fields, and other calls may still run between them.
 */
package com.neusoft.sdk;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataCore {
    private static DataCore dc = new DataCore();

    public static DataCore getInstance() {
        return dc;
    }

    /**
     * Serves as both lock and scratch list; DBOperate's read methods append to and return this
     * same list, so the object being locked stays the same.
     */
    private ArrayList<JSONObject> temp = new ArrayList<JSONObject>();

    private DataCore() {

    }

    /***
     * 保存设备静态数据
     * 
     */
    public void putUserInfo(Context context, JSONObject ob) {
        synchronized (temp) {
            temp.clear();
            temp.add(ob);
            DBOperate.saveJsonData(context, temp, "S");
        }
    }

    /***
     * 保存动态数据
     * 
     */
    public void putRecordInfo(Context context, JSONObject ob) {
        synchronized (temp) {
            temp.clear();
            temp.add(ob);
            DBOperate.saveJsonData(context, temp, "D");
        }
    }

    /***
     * 获得处于缓存中所有的数据
     * 
     */
    public JSONObject getAllCache(Context context) {
        synchronized (temp) {
            temp.clear();
            temp = DBOperate.getAllCache(context, temp);
            // Element 0 is the {"Data": [...]} payload; clearing first keeps it at index 0.
            return temp.get(0);
        }
    }

    /***
     * 获得当前会话的数据并附加操作信息
     * 
     */
    public JSONObject getEventDate(Context context, String msg) {
        synchronized (temp) {
            temp.clear();
            temp = DBOperate.getEventDate(context, temp, msg);
            return temp.get(0);
        }
    }

    /***
     * 上传完数据之后进行删除
     * 
     */
    public void deleteOldCache(Context context) {
        synchronized (temp) {
            // Meant to follow getAllCache, since what gets deleted depends on the batch that call
            // recorded.
            DBOperate.deleteOldCache(context, temp);
        }
    }

    /***
     * 提供删除所有当前记录
     * 
     */
    public void deleteAllCache(Context context) {
        synchronized (temp) {
            DBOperate.deleteAllCache(context, temp);
        }
    }

    /**
     * 提供保存用户账号
     */
    public void saveUsername(Context context, String mUserName) {
        synchronized (temp) {
            DBOperate.saveUsername(context, mUserName);
        }
    }

    /**
     * 提供得到用户账号
     */
    public String getUsername(Context context) {
        synchronized (temp) {
            String username = DBOperate.getUsername(context);
            return username;
        }
    }

    /***
     * 保存错误信息
     * 
     */
    public void saveErrorInfo(Context context, JSONObject ob) {
        synchronized (temp) {
            temp.clear();
            temp.add(ob);
            DBOperate.saveErrorInfo(context, temp);
        }
    }

    /***
     * 保存位置信息
     * 
     */
    public void saveLocationInfo(Context context, JSONObject ob) {
        synchronized (temp) {
            temp.clear();
            temp.add(ob);
            DBOperate.saveLocationInfo(context, temp);
        }
    }

}
