/*
 * Reads device, network, app and location facts from Android system services and system files for
 * the given context. The getters are independent. Those wrapped in try/catch return an empty
 * string, or an array of empty strings for getLocation, when a permission, service or file is
 * missing. The only stored value is udid, generated once and kept in the Neusoft_Stat_SDK_SendRem
 * preferences.
 */
package com.neusoft.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息（静态信息与位置）
 */
public class DeviceInfoUtil {

    /**
     * Used as passed; only getMac switches to the application context for WifiManager.
     */
    private Context context;

    public DeviceInfoUtil(Context context) {
        this.context = context;
    }

    /** 设备型号 */
    public String getDevide() {
        return Utils.nvl(Build.MODEL);
    }

    public String getOSVersion() {
        return Utils.nvl(Build.VERSION.RELEASE);
    }

    public String getImei() {
        try {
            // A null TelephonyManager raises NullPointerException on the next line, which the
            // catch turns into an empty string.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return Utils.nvl(tm.getDeviceId());
        } catch (Exception e) {
            // 没有 READ_PHONE_STATE 权限或系统不再提供
            return "";
        }
    }

    /** 设备唯一 ID：首次由 ANDROID_ID 生成（没有时随机），之后固定保存 */
    public String getUdidNew() {
        SharedPreferences sp = context.getSharedPreferences("Neusoft_Stat_SDK_SendRem", Context.MODE_PRIVATE);
        String udid = sp.getString("udid", "");
        // An empty stored value, as on first run, triggers generation; after that the same udid is
        // returned until app data is cleared.
        if (udid.length() == 0) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes gives a name-based (MD5) UUID, so the same ANDROID_ID always maps
            // to the same udid even after the preference is lost; only the random fallback differs
            // each time.
            udid = (androidId == null || androidId.length() == 0) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
            sp.edit().putString("udid", udid).commit();
        }
        return udid;
    }

    public String getMac() {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return Utils.nvl(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** 当前网络：WIFI、移动网络的制式名，无网络为 NONE */
    public String getNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected also reports NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        String sub = info.getSubtypeName();
        // A mobile network reports its subtype name, such as LTE; an empty subtype falls back to
        // the type name, such as MOBILE.
        return (sub == null || sub.length() == 0) ? Utils.nvl(info.getTypeName()) : sub;
    }

    /** 运营商名称 */
    public String getOperator() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return Utils.nvl(tm.getNetworkOperatorName());
        } catch (Exception e) {
            return "";
        }
    }

    /** 总内存（MB） */
    public String getRamInfo() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // totalMem is in bytes and integer division truncates: 3,900,000,000 bytes gives 3719.
        return (mi.totalMem / (1024 * 1024)) + "";
    }

    public int getScreenWidth() {
        // Pixel sizes come from the context's current display metrics, so width and height swap
        // with orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** CPU 最高频率（kHz），读不到时为空 */
    public String getMaxCpuFreq() {
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String freq = reader.readLine();
            reader.close();
            return Utils.nvl(freq).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** 应用版本名 */
    public String getVersion() {
        try {
            return Utils.nvl(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    /** 最近位置：{经纬度, 国家, 省, 市}，取不到的项为空 */
    public String[] getLocation() {
        String[] loc = {"", "", "", ""};
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            // getProviders(true) lists only enabled providers, and the newest fix by getTime wins
            // across them.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last == null) {
                return loc;
            }
            // Coordinates are stored before geocoding, so they survive a geocoder failure;
            // getFromLocation may do network I/O and blocks the calling thread.
            loc[0] = last.getLatitude() + "," + last.getLongitude();
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address a = addresses.get(0);
                loc[1] = Utils.nvl(a.getCountryName());
                loc[2] = Utils.nvl(a.getAdminArea());
                loc[3] = Utils.nvl(a.getLocality());
            }
        } catch (Exception e) {
            // 没有定位权限或地理编码不可用
            Utils.logger("e", "getLocation error", e);
        }
        // On any failure the array keeps whatever entries were filled before the exception.
        return loc;
    }
}
