// Stand-in for the saca cloud push SDK's SacaCloudPush (not served by any registry): registration keeps the device token
// (a random UUID kept in SharedPreferences, or the token another push channel issued) and broadcasts REGISTRATION to the
// app's receiver as the service would; nothing is sent off the machine.
package com.neusoft.saca.cloudpush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.neusoft.saca.cloudpush.sdk.message.AckMessage;

import java.util.UUID;

public class SacaCloudPush {
    public static final String ACTION_REGISTRATION = "com.neusoft.saca.cloudpush.sdk.REGISTRATION";
    public static final String ACTION_UNREGISTRATION = "com.neusoft.saca.cloudpush.sdk.UNREGISTRATION";
    /** SharedPreferences file and keys where the registration is kept. */
    private static final String PREFS = "saca_cloudpush";
    private static final String KEY_DEVICE_TOKEN = "DEVICE_TOKEN";
    private static final String KEY_TENANT_ID = "TENANT_ID";
    private static final String KEY_ANC_URL = "ANC_URL";
    private static final String TAG = "SacaCloudPush";

    /** Registers this device under its own token, made once and kept. */
    public static void initDebug(Context context, String url, boolean debug) {
        String token = prefs(context).getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        register(context, "", token, url, debug);
    }

    /** Registers this device for a tenant under the token another push channel issued. */
    public static void initTenant(Context context, String tenantId, String token, String url, boolean debug) {
        register(context, tenantId, token, url, debug);
    }

    public static void unRegisterTenant(Context context, String tenantId, String url, boolean debug) {
        if (debug) {
            Log.d(TAG, "unregister tenant " + tenantId + " at " + url);
        }
        Intent intent = broadcast(context, ACTION_UNREGISTRATION);
        intent.putExtra(KEY_TENANT_ID, tenantId);
        context.sendBroadcast(intent);
    }

    /** Forgets the registration; the device token is kept for the next one. */
    public static void stopPush(Context context) {
        prefs(context).edit().remove(KEY_TENANT_ID).remove(KEY_ANC_URL).commit();
    }

    private static void register(Context context, String tenantId, String token, String url, boolean debug) {
        prefs(context).edit().putString(KEY_DEVICE_TOKEN, token).putString(KEY_TENANT_ID, tenantId).putString(KEY_ANC_URL, url).commit();
        if (debug) {
            Log.d(TAG, "registered " + token + " for tenant " + tenantId + " at " + url);
        }
        Intent intent = broadcast(context, ACTION_REGISTRATION);
        intent.putExtra(KEY_DEVICE_TOKEN, token);
        intent.putExtra("EXTRA_MESSAGE", new Gson().toJson(new AckMessage(url)));
        context.sendBroadcast(intent);
    }

    /** A broadcast for this app's receiver, carrying the app key of meta-data CLOUDPUSH_APPKEY as "APPKEY". */
    private static Intent broadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            intent.putExtra("APPKEY", metaData != null ? metaData.getString("CLOUDPUSH_APPKEY") : null);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no application info", e);
        }
        return intent;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
