package com.neusoft.sdk;

import android.content.Context;

/**
 * 应用前后台状态
 */
public class NeuCall {

    /**
     * true once the exit of the current session has been reported; cleared when a session opens.
     */
    public static boolean isFinished = false;

    /**
     * The app is in the background when none of its activities is started (the lifecycle
     * callbacks registered in NeuSdkApplication.onRegister keep the count).
     */
    public static boolean isBackground(Context context) {
        return NeuSdkApplication.neusSdkActivityCount <= 0;
    }
}
