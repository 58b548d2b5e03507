package com.neusoft.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.neusoft.testing.Wait;
import com.sun.net.httpserver.HttpServer;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The analytics SDK: an event the app reports is kept in the SDK's store and, once the app goes
 * to the background, posted to the collector named by the manifest's NeuSoftSDK_SERVICE_URL.
 */
@RunWith(RobolectricTestRunner.class)
public class NeuServiceTest {

    private HttpServer collector;
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void startCollector() throws Exception {
        collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        collector.createContext("/ci-receiver/mbcollect", exchange -> {
            received.add(read(exchange.getRequestBody()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        collector.start();
    }

    @After
    public void stopCollector() {
        // An upload still looping when the test's app goes away would hold the SDK's one worker.
        Wait.until(() -> !UploadDataThread.isLoading);
        collector.stop(0);
    }

    @Test
    public void customEventIsUploadedWhenTheAppGoesToTheBackground() throws Exception {
        NeuSdkApplication.onRegister(RuntimeEnvironment.getApplication());
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();

        NeuService.eventCustom("FEEDBACK", Collections.<String, Object>singletonMap("from", "mine"));
        toBackground(screen);
        Wait.until(() -> uploaded("FEEDBACK") != null);

        JSONObject session = new JSONArray(received.get(received.size() - 1)).getJSONObject(0);
        assertEquals("snaplocal", session.getString("APPID"));
        assertEquals("local", session.getString("Channel"));
        JSONObject event = session.getJSONArray("Operate").getJSONObject(0);
        assertEquals("FEEDBACK", event.getString("EventID"));
        assertEquals("custom", event.getString("Type"));
        assertEquals("mine", event.getJSONObject("Attributes").getString("from"));
        Wait.until(() -> cached().length() == 0);
    }

    @Test
    public void eventsStayStoredWhileTheCollectorRefusesThem() throws Exception {
        collector.removeContext("/ci-receiver/mbcollect");
        collector.createContext("/ci-receiver/mbcollect", exchange -> {
            received.add(read(exchange.getRequestBody()));
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        NeuSdkApplication.onRegister(RuntimeEnvironment.getApplication());
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();

        NeuService.eventCustom("SHARE_TAP");
        toBackground(screen);
        Wait.until(() -> uploaded("SHARE_TAP") != null);
        Thread.sleep(300);
        assertTrue(cached().toString().contains("SHARE_TAP"));
    }

    @Test
    public void crashIsRecordedAndReportedWithTheSession() throws Exception {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putBoolean("NeuSoftSDK_EXCEPTION_LOG", true);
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
            Wait.until(() -> received.toString().contains("exception_name"));

            JSONObject session = new JSONArray(received.get(received.size() - 1)).getJSONObject(0);
            assertEquals("java.lang.IllegalStateException", session.getString("exception_name"));
            assertTrue(session.getString("exception_reason").contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The app leaves the foreground: its screen stops and the SDK's exit check comes due. */
    private static void toBackground(ActivityController<Activity> screen) {
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static JSONArray cached() throws Exception {
        return DataCore.getInstance().getAllCache(RuntimeEnvironment.getApplication()).getJSONArray("Data");
    }

    /** The custom record with this EventID among everything the collector received, or null. */
    private JSONObject uploaded(String eventId) throws Exception {
        for (String body : received) {
            JSONObject found = find(new JSONArray(body), eventId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JSONObject find(Object node, String eventId) throws Exception {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (eventId.equals(o.optString("EventID"))) {
                return o;
            }
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                JSONObject f = find(o.get(it.next()), eventId);
                if (f != null) {
                    return f;
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                JSONObject f = find(a.get(i), eventId);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
