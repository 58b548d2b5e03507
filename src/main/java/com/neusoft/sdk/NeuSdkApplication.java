/*
 * Hooks the SDK into the host process: onRegister installs the crash handler, stores the context
 * and registers activity lifecycle callbacks. When auto events are on, those callbacks forward
 * pause and resume to the codeless view layer and gesture tracking. Leaving the foreground is
 * detected by a 500 ms delayed check after each pause, which a later resume cancels, and then
 * NeuService.onExit runs followed by a background upload. The static task, once posted, polls
 * every second for the same background state, guarded by NeuCall.isFinished. neuSdkContext returns
 * null until onRegister has run.
 */
package com.neusoft.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.neusoft.sdk.codeless.CreateDeviceViewNeu;
import com.neusoft.sdk.codeless.GestureTracker;
import com.neusoft.sdk.codeless.WebSocketServerC;

public class NeuSdkApplication {

    private static Context sdkContext;

    /**
     * A Handler with no looper argument binds to the looper of the thread that initializes this
     * class, so that thread needs a looper, such as the main thread.
     */
    public static Handler handler = new Handler();

    /**
     * Reschedules itself every 1000 ms for as long as the process lives, once something posts it.
     */
    public static Runnable task = new Runnable() {
        boolean isBk = false;

        public void run() {
            isBk = NeuCall.isBackground(sdkContext);
            // isFinished is set before reporting, so later polls skip until NeuDispatcher's first
            // resume clears it again.
            if (!NeuCall.isFinished && isBk) {
                NeuCall.isFinished = true;
                NeuService.onExit();
                NeuDispatcher.getInstance().onUpload(neuSdkContext(), true);
            }
            handler.postDelayed(this, 1000L);
        }
    };



    /**
     * Null until auto events are enabled while a context is known; the callbacks dereference it
     * only when isautoEvent is true.
     */
    public static CreateDeviceViewNeu viewDevice=null;

    /**
     * Counts activities that have started but not yet stopped.
     */
    static int neusSdkActivityCount = 0;
    public static boolean isautoEvent = false;

    /**
     * Disabling auto events keeps any existing viewDevice; enabling it before onRegister leaves
     * viewDevice null, because sdkContext is still null.
     */
    public static void setAutoViewEvents(boolean enabled ) {
        isautoEvent = enabled;
        if (enabled && viewDevice == null && sdkContext != null) {
            viewDevice = CreateDeviceViewNeu.getCreateDeviceView();
        }
    }

    @TargetApi(14)
    public static void onRegister(Context context) {
        // Any exception, including a failed cast to Application, is swallowed; if the failure
        // happens early, sdkContext stays null and no callbacks are registered.
        try {
            // viewDevice is created here only if auto events are already on; otherwise
            // setAutoViewEvents(true) creates it when called after onRegister.
            if (isautoEvent) {
                viewDevice = CreateDeviceViewNeu.getCreateDeviceView();
            }
            Application application = (Application) context.getApplicationContext();
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(context);
            // The context is stored exactly as passed, not its application context.
            sdkContext = context;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                public static final int CHECK_DELAY = 500;
                private Handler mHandler = new Handler(Looper.getMainLooper());
                boolean mIsForeground = false;
                boolean mPaused = true;
                private Runnable check;

                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                public void onActivityDestroyed(Activity arg0) {

                }

                public void onActivityPaused(Activity activity) {
                    if (isautoEvent) {
                        viewDevice.onPause(activity);
                        NeuService.onPause(activity);
                    }
                    mPaused = true;

                    // Cancelling the earlier check keeps at most one exit check pending, timed
                    // from the latest pause.
                    if (check != null) {
                        mHandler.removeCallbacks(check);
                    }
                    // report the exit once the app has stayed in the background for CHECK_DELAY ms
                    mHandler.postDelayed(check = new Runnable() {
                        @Override
                        public void run() {
                            // mIsForeground starts false, so a pause before any resume never
                            // reports an exit.
                            if (mIsForeground && mPaused) {
                                mIsForeground = false;
                                NeuService.onExit();
                                NeuDispatcher.getInstance().onUpload(neuSdkContext(), true);
                            }
                        }
                    }, CHECK_DELAY);

                }

                public void onActivityResumed(Activity activity) {
                    if (isautoEvent) {
                        viewDevice.onInit(activity);
                        viewDevice.onResume(activity);
                        NeuService.onResume(activity);

                        // A width of 0 means the display and version info has not been captured
                        // yet, so it is filled once from the first resumed activity.
                        if (WebSocketServerC.width == 0)
                        {
                            DisplayMetrics metric = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
                            WebSocketServerC.width = metric.widthPixels;
                            WebSocketServerC.height = metric.heightPixels;
                            WebSocketServerC.densityDpi = metric.densityDpi;
                            WebSocketServerC.os_version = Build.VERSION.SDK_INT;

                            int version=0;
                            PackageManager pm = activity.getPackageManager();
                            try {
                                PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
                                version = pi.versionCode;
                                WebSocketServerC.app_version=version;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    // This is true on the first resume and after an exit check has fired; only
                    // then is a codeless upload started, and only with auto events on.
                    boolean wasBackground = !mIsForeground;
                    mPaused = false;
                    mIsForeground = true;
                    // Cancelling here means that switching activities, a pause followed by a
                    // resume within 500 ms, is not counted as leaving the app.
                    if (check != null) {
                        mHandler.removeCallbacks(check);
                    }

                    if (wasBackground) {
                        if (isautoEvent) {
                            NeuDispatcher.getInstance().onUploadCodeless(neuSdkContext());

                		}
                    }

                }
                public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {

                }

                public void onActivityStarted(Activity arg0) {
                    if (0 == neusSdkActivityCount) {
                    }
                    neusSdkActivityCount++;
                    // Set to the current time in seconds on the first activity start only.
                    if (CreateDeviceViewNeu.lastUpdateTime == 0) {
                        CreateDeviceViewNeu.lastUpdateTime = System.currentTimeMillis() / 1000;
                    }

                    if (isautoEvent) {
                        // A new tracker is created for every started activity when auto events are
                        // on, and no reference to it is kept here.
                        new GestureTracker(arg0);
                    }

                }

                public void onActivityStopped(Activity arg0) {
                    neusSdkActivityCount--;
                }

            });
        } catch (Exception e) {
        }

    }

    public static Context neuSdkContext() {
        return sdkContext;
    }

    /**
     * The returned listener always returns false, so it never consumes a touch, and events
     * continue to the view's own handling.
     */
    public static View.OnTouchListener getGestureTrackerTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }

        };

    }
}
