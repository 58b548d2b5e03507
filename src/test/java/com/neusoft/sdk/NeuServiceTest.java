package com.neusoft.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import server.Collector;

/**
 * The analytics SDK against the stand-in's collector (the manifest's NeuSoftSDK_SERVICE_URL): an
 * event the app reports is kept in the SDK's store and, once the app goes to the background,
 * posted to the collector, which then recommends from it; the store keeps what is refused. A view
 * circled on the codeless link is counted when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class NeuServiceTest {

    @Before
    public void startCollector() {
        Live.server();
    }

    @After
    public void settle() {
        // An upload still looping when the test's app goes away would hold the SDK's one worker.
        Wait.until(() -> !UploadDataThread.isLoading);
    }

    @Test
    public void browsedItemReachesTheCollectorAndLeavesTheStore() throws Exception {
        NeuSdkApplication.onRegister(RuntimeEnvironment.getApplication());
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();

        NeuService.eventBrowse("article-7");
        toBackground(screen);
        // The query runs on the SDK's worker after the upload, so its answer follows the upload.
        JSONObject answer = new JSONObject(recommendation());
        assertEquals("article-7", answer.getJSONArray("items").getString(0));
        assertEquals(0, cached().length());
    }

    @Test
    public void eventsStayStoredWhileTheCollectorRefusesThem() throws Exception {
        metaData().putString("NeuSoftSDK_APP_ID", "otherapp");
        NeuSdkApplication.onRegister(RuntimeEnvironment.getApplication());
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();

        NeuService.eventCustom("SHARE_TAP");
        toBackground(screen);
        assertEquals("404", new JSONObject(recommendation()).getString("code"));
        assertTrue(cached().toString().contains("SHARE_TAP"));
    }

    @Test
    public void crashIsRecordedAndReportedWithTheSession() throws Exception {
        metaData().putBoolean("NeuSoftSDK_EXCEPTION_LOG", true);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            NeuSdkApplication.onRegister(RuntimeEnvironment.getApplication());
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
            NeuService.eventCustom("OPEN_CHAT");
            final SharedPreferences config = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("Neusoft_Stat_SDK_SendRem", 0);
            Wait.until(() -> config.getBoolean("exceptionLog", false));

            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom"));
            toBackground(screen);
            Wait.until(() -> crashReport() != null);

            assertEquals("java.lang.IllegalStateException", crashReport().get("exception_name").getAsString());
            assertTrue(crashReport().get("exception_reason").getAsString().contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aViewCircledOnTheCodelessLinkIsCountedWhenTapped() throws Exception {
        NeuSdkApplication.setAutoViewEvents(true);
        try {
            NeuSdkApplication.onRegister(RuntimeEnvironment.getApplication());
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
            final Button share = new Button(screen.get());
            screen.get().setContentView(share);
            screen.start().postCreate(null).resume().visible();

            // a two-finger hold of 3 s opens the codeless link, which sends the screen's snapshot; the
            // settings query of the first foreground is over then (the SDK runs one at a time)
            View decor = screen.get().getWindow().getDecorView();
            decor.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, 0));
            decor.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, 3000));
            Wait.until(() -> !Collector.snapshots.isEmpty() && !UploadDataThreadCodeless.isLoading);
            // on the next foreground the SDK fetches the settings made from the snapshot and hooks the button
            toBackground(screen);
            recommendation(); // queued behind the upload on leaving, so the store is free again
            screen.restart().resume();
            Wait.until(() -> share.getAccessibilityDelegate() != null);

            share.performClick();
            toBackground(screen);
            // the tap reaches the collector as the circled view's event on this screen
            Wait.until(() -> Collector.sessions.toString().contains("{\"activity\":\"" + Activity.class.getName() + "\"}"));
        } finally {
            NeuSdkApplication.setAutoViewEvents(false);
        }
    }

    @Test
    public void screensStillResumeAndPauseWhenAutoViewEventsAreTurnedOnAfterRegistering() throws Exception {
        NeuSdkApplication.viewDevice = null; // as on a fresh start
        NeuSdkApplication.onRegister(RuntimeEnvironment.getApplication());
        NeuSdkApplication.setAutoViewEvents(true);
        try {
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
            toBackground(screen);
            Wait.until(() -> !UploadDataThreadCodeless.isLoading);
        } finally {
            NeuSdkApplication.setAutoViewEvents(false);
        }
    }

    private static MotionEvent twoFingers(int action, long time) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        return MotionEvent.obtain(0, time, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, fingers, at,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The app leaves the foreground: its screen stops and the SDK's exit check comes due. */
    private static void toBackground(ActivityController<Activity> screen) {
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Asks the collector for a recommendation through the SDK and waits for its answer. The query
     * is queued on the SDK's one worker behind the upload, so the answer comes after the upload.
     * (The store is read only then: the SDK's database connection is shared with its worker.)
     */
    private static String recommendation() {
        final AtomicReference<String> result = new AtomicReference<>();
        RecResultCallback callback = result::set;
        NeuService.queryRec("home_page", callback);
        Wait.until(() -> result.get() != null && callback != null);
        return result.get();
    }

    private static Bundle metaData() throws Exception {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(name,
                PackageManager.GET_META_DATA);
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(name).applicationInfo.metaData;
    }

    private static JSONArray cached() throws Exception {
        return DataCore.getInstance().getAllCache(RuntimeEnvironment.getApplication()).getJSONArray("Data");
    }

    /** The session the collector received with a crash in it, or null. */
    private static JsonObject crashReport() {
        for (JsonObject session : Collector.sessions) {
            if (session.has("exception_name")) {
                return session;
            }
        }
        return null;
    }
}
