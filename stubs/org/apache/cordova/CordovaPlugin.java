// Stand-in for Cordova's CordovaPlugin (not served by any registry): the base of a plug-in that a CordovaWebView's page calls.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** TRUE lets a page at this URL call the plug-ins; null leaves it to the other plug-ins. */
    public Boolean shouldAllowBridgeAccess(String url) {
        return null;
    }

    /** FALSE keeps the web view from going to this URL; null leaves it to the other plug-ins. */
    public Boolean shouldAllowNavigation(String url) {
        return null;
    }

    /** FALSE keeps the page from loading this URL; null leaves it to the other plug-ins. */
    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return execute(action, new JSONArray(rawArgs), callbackContext);
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return execute(action, new CordovaArgs(args), callbackContext);
    }

    /** Whether the action is one of this plug-in's; this base class has none. */
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
