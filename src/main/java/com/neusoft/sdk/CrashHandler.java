/*
 * Installs a process-wide uncaught-exception hook: init makes the singleton the default handler
 * and keeps the previous one. On a crash, the exception's class and stack trace are stored through
 * DataCore only when the exceptionLog preference is true, and the previous handler then always
 * gets the exception.
 */
package com.neusoft.sdk;

import android.content.Context;

import com.neusoft.sdk.util.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * 未捕获异常处理：按 SDK 配置记录异常信息，再交给原有的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // The identity check stops a repeated init from saving this handler as mDefaultHandler,
        // which would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // exceptionLog 由 SaveConfigThread 从 NeuSoftSDK_EXCEPTION_LOG 写入
            if (mContext.getSharedPreferences("Neusoft_Stat_SDK_SendRem", Context.MODE_PRIVATE).getBoolean("exceptionLog", false)) {
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                JSONObject error = new JSONObject();
                error.put("name", ex.getClass().getName());
                error.put("reason", sw.toString());
                DataCore.getInstance().saveErrorInfo(mContext, error);
                MainService.getInstance().setLastTime();
            }
        } catch (Exception e) {
            Utils.logger("e", "CrashHandler error", e);
        }
        // Delegation runs even when logging failed, so the previously installed handler still sees
        // every crash.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
