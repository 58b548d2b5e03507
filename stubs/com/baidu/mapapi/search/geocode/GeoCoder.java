// Stand-in for the Baidu map SDK's GeoCoder (not served by any registry): answers a reverse geocode through its listener from settings,
// system property "stub.location" = "lat,lng,address" and, for the places around, "stub.pois" = "lat,lng,name;lat,lng,name...".
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main thread; false when there is no point to look up. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final LatLng point = option.location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(lookUp(point));
                }
            }
        });
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private static ReverseGeoCodeResult lookUp(LatLng point) {
        String[] here = split(System.getProperty("stub.location"));
        String address = here != null ? here[2] : null;
        List<PoiInfo> pois = null;
        String poiSetting = System.getProperty("stub.pois");
        if (poiSetting != null && poiSetting.trim().length() > 0) {
            pois = new ArrayList<>();
            for (String entry : poiSetting.split(";")) {
                String[] poi = split(entry);
                if (poi != null) {
                    pois.add(poi(poi));
                }
            }
        } else if (here != null) {
            pois = new ArrayList<>();
            pois.add(poi(here));
        }
        return new ReverseGeoCodeResult(point, address, pois);
    }

    private static PoiInfo poi(String[] parts) {
        PoiInfo info = new PoiInfo();
        info.name = parts[2];
        info.address = parts[2];
        info.location = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        return info;
    }

    /** "lat,lng,text" split in three, or null when the setting is missing or not of that form. */
    private static String[] split(String setting) {
        if (setting == null) {
            return null;
        }
        String[] parts = setting.trim().split(",", 3);
        if (parts.length < 3) {
            return null;
        }
        try {
            Double.parseDouble(parts[0]);
            Double.parseDouble(parts[1]);
        } catch (NumberFormatException e) {
            return null;
        }
        return parts;
    }
}
