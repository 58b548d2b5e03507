// Stand-in for Cordova's CordovaInterface (not served by any registry): what a plug-in reaches of its host activity.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}
