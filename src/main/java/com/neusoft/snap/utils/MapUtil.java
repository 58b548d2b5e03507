/*
 * Opens the third-party navigation apps through URI intents and converts coordinates between the
 * two systems they use.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.neusoft.nmaf.base.NMafApplication;

/**
 * 调起手机上的地图应用导航到目的地
 */
public class MapUtil {

	/**
	 * Used as the factor in the sin and cos terms of map_bd2hx.
	 */
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/** 是否安装了该应用 */
	public static boolean isInstallByRead(String packageName) {
		try {
			// A missing package throws NameNotFoundException, which means not installed.
			NMafApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 百度地图导航到目的地（百度 bd09ll 坐标）
	 * @param appName 调起方名称
	 * @param poiName 目的地名称，null 时只用坐标
	 */
	public static void selectBaidu(Activity activity, String appName, String poiName, double lat, double lon,
			String dev, String style) {
		// Built as "latlng:lat,lon|name:poi" and encoded as one query value.
		String destination = "latlng:" + lat + "," + lon + (poiName == null ? "" : "|name:" + poiName);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination="
				+ Uri.encode(destination) + "&coord_type=bd09ll&mode=driving&src=" + Uri.encode(appName)));
		// Limited to one package, so startActivity throws ActivityNotFoundException if that app is
		// absent; check with isInstallByRead first.
		intent.setPackage("com.baidu.BaiduMap");
		activity.startActivity(intent);
	}

	/**
	 * 高德地图导航到目的地（国测局 gcj02 坐标，dev 为 0 表示不再偏移，style 为导航方式）
	 */
	public static void goToNaviActivity(Activity activity, String appName, String poiName, double lat, double lon,
			String dev, String style) {
		StringBuilder uri = new StringBuilder("androidamap://navi?sourceApplication=").append(Uri.encode(appName));
		if (poiName != null) {
			uri.append("&poiname=").append(Uri.encode(poiName));
		}
		// Coordinates and dev, style are appended without encoding; only appName and poiName are
		// encoded.
		uri.append("&lat=").append(lat).append("&lon=").append(lon).append("&dev=").append(dev)
				.append("&style=").append(style);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage("com.autonavi.minimap");
		activity.startActivity(intent);
	}

	/** 百度坐标（bd09）转国测局坐标（gcj02），返回 {纬度, 经度} */
	public static double[] map_bd2hx(double bdLat, double bdLon) {
		double x = bdLon - 0.0065;
		double y = bdLat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
	}
}
