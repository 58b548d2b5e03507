// Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry): keeps the application context; a MapView needs it first.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The real SDK refuses to build a map before initialize(); so does this stand-in. */
    public static void checkInitialized() {
        if (sContext == null) {
            throw new IllegalStateException("SDKInitializer.initialize() must be called before a MapView is created");
        }
    }
}
