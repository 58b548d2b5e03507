/*
 * Keeps one process-wide SharedPreferences file and its editor in static fields, and reads and
 * writes per-user screen lock and fingerprint flags in it. load must run first: until both fields
 * are set, every getter returns its default and every setter does nothing. Each key is the user id
 * followed by a fixed suffix, so user "u1" stores its lock flag under "u1hasSetScreenLock".
 * Setters call commit, which writes synchronously before returning.
 */
package com.neusoft.snap.security.screenlock.pattern;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首选项
 *
 */

public class SecurePreference {

    private static final String PREFERENCE_FILE_NAME = "SnapUserSecurity";
    protected static SharedPreferences mPreferences;
    protected static SharedPreferences.Editor mEditor;
    public static final String HAS_SET_SCREEN_LOCK_KEY = "hasSetScreenLock";
    public static final String HAS_STARTED_FINGER_PRINT = "hasStartFingerPrint";
    public static final String FIRST_SET_SCREEN_LOCK = "firstSetScreenLock";


    /**
     * Opens the file only once, and later calls keep the first pair. Any exception leaves the
     * fields as they were, so isLoaded stays false after a failed first load.
     */
    public static void load(Context context) {
        try {
            if (!isLoaded()) {
                mPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE);
                mEditor = mPreferences.edit();
            }
        } catch (Exception e) {
        }
    }

    public static boolean isLoaded() {
        if (null == mPreferences || null == mEditor) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean getHasSetScreenLock(String userId) {
        boolean hasSetScreenLock = false;
        if (null != mEditor) {
            return mPreferences.getBoolean(userId + HAS_SET_SCREEN_LOCK_KEY, false);
        }
        return hasSetScreenLock;
    }

    public static void setScreenLockState(String userID, boolean state) {
        if (null != mEditor) {
            mEditor.putBoolean(userID + HAS_SET_SCREEN_LOCK_KEY, state);
            mEditor.commit();
        }
    }


    public static boolean getHasStartedFingerPrint(String userId) {
        boolean hasStartedFingerPrint = false;
        if (null != mEditor) {
            return mPreferences.getBoolean(userId + HAS_STARTED_FINGER_PRINT, false);
        }
        return hasStartedFingerPrint;
    }

    public static void setStartedFingerPrint(String userID, boolean has) {
        if (null != mEditor) {
            mEditor.putBoolean(userID + HAS_STARTED_FINGER_PRINT, has);
            mEditor.commit();
        }
    }


    /**
     * Defaults to true, unlike the other two flags, so a user with no stored value, or a store
     * that was never loaded, counts as not yet having set a lock.
     */
    public static boolean getFirstSetScreenLock(String userId) {
        boolean firstSetScreenLock = true;
        if (null != mEditor) {
            return mPreferences.getBoolean(userId + FIRST_SET_SCREEN_LOCK, true);
        }
        return firstSetScreenLock;
    }

    public static void setFirstSetScreenLock(String userID, boolean has) {
        if (null != mEditor) {
            mEditor.putBoolean(userID + FIRST_SET_SCREEN_LOCK, has);
            mEditor.commit();
        }
    }

}
