/*
 * Opens the codeless websocket connection and reacts to what the server sends. connect reads the
 * host from the NeuSoftSDK_SERVICE_URL meta-data, builds the ws URL and replaces the static
 * webSocketClient, whose callbacks are defined inline. On open the client sends a type "1"
 * registration with the appkey and device fields. On a message, three type/code pairs close the
 * socket, and type "2" code "5" posts arg1 1 to m_handler, which ViewInfoNeu uses to take a
 * snapshot, so m_handler must be set before that message arrives.
 */
package com.neusoft.sdk.codeless;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.neusoft.sdk.NeuSdkApplication;
import com.neusoft.sdk.codeless.java_websocket.client.WebSocketClient;
import com.neusoft.sdk.codeless.java_websocket.drafts.Draft_17;
import com.neusoft.sdk.codeless.java_websocket.handshake.ServerHandshake;
import com.neusoft.sdk.util.DeviceInfoUtil;
import com.neusoft.sdk.util.Utils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketServerC {
    private static final int CONNECT_TIMEOUT = 30000;
    /**
     * Replaced on each connect call; ViewInfoNeu sends its snapshots through whichever client is
     * current.
     */
    public static WebSocketClient webSocketClient = null;
    public static Handler m_handler = null;

    /**
     * Read when the socket opens and sent as strings; at their default values the ints go out as
     * "0" and app_version as "0.0".
     */
    static public int densityDpi;
    static public int width;
    static public int height;
    static public float os_version;
    static public float app_version;

    /**
     * Set to 1 once a snapshot request has been posted to m_handler; it is not reset here.
     */
    public static int iStart = 0;

    /**
     * Only stores the handler in the static field; connect is static and needs no instance.
     */
    public WebSocketServerC(Handler handler_) {
        m_handler = handler_;
    }

    public static void connect() {

        // No entries are added, so the handshake carries no extra headers.
        Map<String, String> headers = new HashMap<String, String>();
        // read the server host from the manifest meta-data
        String host = null;
        Context context = NeuSdkApplication.neuSdkContext();
        try {
            ApplicationInfo localApplicationInfo =
                    context.getApplicationContext().getPackageManager()
                            .getApplicationInfo(
                                    context.getApplicationContext().getPackageName(),
                                    PackageManager.GET_META_DATA);
            // A null meta-data bundle and an absent key both leave host null, which selects the
            // default below.
            if (localApplicationInfo.metaData != null
                    && localApplicationInfo.metaData.containsKey("NeuSoftSDK_SERVICE_URL")) {
                host = localApplicationInfo.metaData.getString("NeuSoftSDK_SERVICE_URL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == host || "".equals(host)) {
            host = "collector.analytics.example";
        }
        String server = "ws://" + host + "/ci-manager"
                + "/websocket/codeless";
        webSocketClient = new WebSocketClient(URI.create(server), new Draft_17(), headers, CONNECT_TIMEOUT) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                System.out.println("client onOpen");
                JSONObject jsonObject = new JSONObject();
                try {
                    // Meta-data is read again on each open, and the appkey follows the same rule
                    // as ViewInfoNeu: ids of eight characters or fewer get "android" appended.
                    Context context = NeuSdkApplication.neuSdkContext();
                    ApplicationInfo localApplicationInfo =
                            context.getApplicationContext().getPackageManager()
                                    .getApplicationInfo(
                                            context.getApplicationContext().getPackageName(),
                                            PackageManager.GET_META_DATA);
                    String NeuSoftSDK_APP_ID = localApplicationInfo.metaData.getString("NeuSoftSDK_APP_ID");
                    if(NeuSoftSDK_APP_ID != null && NeuSoftSDK_APP_ID.length() <= 8) {
                        NeuSoftSDK_APP_ID += "android";
                    }

                    DeviceInfoUtil deviceInfoUtil = new DeviceInfoUtil(context);
                    deviceInfoUtil.getDevide();
                    jsonObject.put("type", "1");
                    jsonObject.put("appkey", NeuSoftSDK_APP_ID);
                    JSONObject devJsonObject = new JSONObject();
                    devJsonObject.put("sdk", "android");
                    devJsonObject.put("sdk_version", "1.1");
                    devJsonObject.put("os", "Android");
                    devJsonObject.put("os_version", Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE);
                    devJsonObject.put("manufacturer", Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER);
                    devJsonObject.put("brand", Build.BRAND == null ? "UNKNOWN" : Build.BRAND);
                    // Numbers are sent as strings; a densityDpi of 480 becomes "480", and an
                    // app_version of 2.0f becomes "2.0".
                    devJsonObject.put("dpi", densityDpi + "");
                    devJsonObject.put("model", Build.MODEL == null ? "UNKNOWN" : Build.MODEL);
                    devJsonObject.put("width", width + "");
                    devJsonObject.put("height", height + "");
                    devJsonObject.put("app_version", app_version + "");

                    jsonObject.put("deviceinfo", devJsonObject);

                    String jsonStr = jsonObject.toString();

                    webSocketClient.send(jsonStr);
                    Utils.logger("i", "web socket open");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(String s) {
                // Both fields must be present; otherwise getString throws a JSONException, which
                // is printed, and the message is ignored.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String type = jsonObject.getString("type");
                    String code = jsonObject.getString("code");
                    if ((type.equals("2") && code.equals("6")) ||
                            (type.equals("1") && code.equals("3")) ||
                            (type.equals("1") && code.equals("4"))) {
                        WebSocketServerC.webSocketClient.close();
                    } else if (type.equals("2") && code.equals("5")) {
                        Message message = new Message();
                        message.arg1 = 1;
                        m_handler.sendMessage(message);
                        iStart = 1;
                        Utils.logger("i", "web socket send msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only logs the reason when it is non-null; no reconnect happens here.
            @Override
            public void onClose(int i, String s, boolean b) {
                if (s != null) {
                    Utils.logger("i", "web socketonClose " + s);
                }
            }

            @Override
            public void onError(Exception e) {
                Utils.logger("i", "websocket onError");
            }
        };

        // Starts the connection; the callbacks above run once it opens, receives a message, closes
        // or fails.
        webSocketClient.connect();
    }
}
