// Stand-in for Cordova's CordovaArgs (not served by any registry): the JSON arguments of a plug-in call.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaArgs {
    private final JSONArray args;

    public CordovaArgs(JSONArray args) {
        this.args = args;
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        return args.getJSONObject(index);
    }
}
