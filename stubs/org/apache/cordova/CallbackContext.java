// Stand-in for Cordova's CallbackContext (not served by any registry): answers one call of the page to a plug-in.
package org.apache.cordova;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(org.json.JSONObject message) {
        webView.sendResult(callbackId, true, message.toString());
    }

    public void error(String message) {
        webView.sendResult(callbackId, false, message);
    }
}
