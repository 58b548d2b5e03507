// Stand-in for Cordova's web view (not served by any registry): a WebView that loads a page and lets it call the plug-ins
// added to it through window.<bridgeName>.exec(service, action, callbackId, argsJson); a failed call is answered
// with cordova.callbackFromNative(callbackId, false, message).
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class CordovaWebView extends WebView {
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private CordovaInterface cordova;
    private volatile String pageUrl;

    public CordovaWebView(Context context) {
        super(context);
    }

    /** Turns on JavaScript and puts the bridge on the page's window under bridgeName. */
    public void init(CordovaInterface cordova, String bridgeName) {
        this.cordova = cordova;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), bridgeName);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                pageUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (allowed(url, Check.NAVIGATION)) {
                    return false;
                }
                CordovaWebView.this.cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (allowed(url, Check.REQUEST)) {
                    return null;
                }
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
            }
        });
    }

    /** The page loaded here is the one whose script calls the bridge (a javascript: URL loads no page). */
    @Override
    public void loadUrl(String url) {
        if (!url.startsWith("javascript:")) {
            pageUrl = url;
        }
        super.loadUrl(url);
    }

    public void addPlugin(String service, CordovaPlugin plugin) {
        plugin.initialize(cordova, this);
        plugins.put(service, plugin);
    }

    private enum Check { BRIDGE, NAVIGATION, REQUEST }

    /** Bridge access needs a plug-in's TRUE; navigation and requests go ahead unless a plug-in says FALSE. */
    private boolean allowed(String url, Check check) {
        for (CordovaPlugin plugin : plugins.values()) {
            Boolean answer = check == Check.BRIDGE ? plugin.shouldAllowBridgeAccess(url)
                    : check == Check.NAVIGATION ? plugin.shouldAllowNavigation(url) : plugin.shouldAllowRequest(url);
            if (answer != null) {
                return answer;
            }
        }
        return check != Check.BRIDGE;
    }

    void sendResult(String callbackId, boolean success, String message) {
        final String js = "javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + success + "," + JSONObject.quote(message) + ")";
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadUrl(js);
            }
        });
    }

    /** What the page sees under the bridge name (public, for the web view's reflection). */
    public final class Bridge {
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String argsJson) {
            CallbackContext callbackContext = new CallbackContext(callbackId, CordovaWebView.this);
            CordovaPlugin plugin = plugins.get(service);
            if (plugin == null) {
                callbackContext.error("Class not found: " + service);
                return;
            }
            if (!allowed(pageUrl, Check.BRIDGE)) {
                callbackContext.error("No bridge access for " + pageUrl);
                return;
            }
            try {
                if (!plugin.execute(action, argsJson, callbackContext)) {
                    callbackContext.error("Invalid action: " + action);
                }
            } catch (JSONException e) {
                callbackContext.error("JSON error: " + e.getMessage());
            }
        }
    }
}
