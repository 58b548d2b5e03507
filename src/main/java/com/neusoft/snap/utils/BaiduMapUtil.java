/*
 * Wraps map SDK calls used by the app's location screens: repeating location updates, adding
 * markers, moving the camera, hiding map controls and reverse geocoding. Location and reverse
 * geocoding results both pass through toLocationVO, so callers always receive the full address in
 * the street field and empty strings for the other address parts. Both asynchronous calls report
 * through listener interfaces; locateByBaiduMap keeps its client running until a callback finds
 * the Activity finishing, while getPoisByGeoCode uses a single-use GeoCoder that is destroyed once
 * a result or a send failure arrives.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.neusoft.snap.vo.LocationVO;

import java.util.List;

/**
 * 地图工具：定位、标注、移动地图中心、周边地点查询
 */
public class BaiduMapUtil {

	/** 定位结果 */
	public interface LocateListener {
		/**
		 * Called on each location update, so it can fire repeatedly for one locate request.
		 */
		void onLocateSucceed(LocationVO locationVO);

		void onLocateFiled();

		void onLocating();
	}

	/** 由坐标反查地址与周边地点的结果 */
	public interface GeoCodePoiListener {
		void onGetSucceed(LocationVO locationVO, List<PoiInfo> poiList);

		void onGetFailed();
	}

	/**
	 * 开始定位（bd09ll 坐标），每 scanSpan 毫秒回调一次，页面关闭后停止。
	 * 未取得位置时经纬度为 Double.MIN_VALUE。
	 */
	public static void locateByBaiduMap(final Context context, int scanSpan, final LocateListener listener) {
		// The client is built on the application context; the passed context is still held by the
		// listener for the finishing check.
		final LocationClient client = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		// Interval between repeated updates in milliseconds.
		option.setScanSpan(scanSpan);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The client is stopped only from inside a callback, so updates continue until the
				// first callback after the Activity begins finishing, and that update is not
				// delivered.
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					client.stop();
					return;
				}
				if (location == null) {
					listener.onLocateFiled();
					return;
				}
				listener.onLocateSucceed(toLocationVO(location.getLatitude(), location.getLongitude(),
						location.getAddrStr()));
			}
		});
		// Called before start so callers can show a locating state before any result arrives.
		listener.onLocating();
		client.start();
	}

	/** 在地图上加一个图标标注，isCenter 时把地图中心移到该点 */
	public static Marker showMarkerByResource(double latitude, double longitude, int resId, BaiduMap baiduMap,
			int zIndex, boolean isCenter) {
		MarkerOptions options = new MarkerOptions().position(new LatLng(latitude, longitude))
				.icon(BitmapDescriptorFactory.fromResource(resId)).zIndex(zIndex);
		// addOverlay returns an overlay; the cast holds because the options passed are
		// MarkerOptions.
		Marker marker = (Marker) baiduMap.addOverlay(options);
		if (isCenter) {
			moveToTarget(latitude, longitude, baiduMap);
		}
		return marker;
	}

	/** 地图中心移到该点，缩放级别不变 */
	public static void moveToTarget(double latitude, double longitude, BaiduMap baiduMap) {
		// The current zoom level is read and passed back, so only the centre changes.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),
				baiduMap.getMapStatus().zoom));
	}

	/** 隐藏地图上的 logo、缩放按钮 */
	public static void goneMapViewChild(MapView mapView, boolean goneLogo, boolean goneZoomControls) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View child = mapView.getChildAt(i);
			// Every ImageView child is hidden when goneLogo is set, not only a logo.
			if ((goneLogo && child instanceof ImageView) || (goneZoomControls && child instanceof ZoomControls)) {
				child.setVisibility(View.GONE);
			}
		}
	}

	/** 由坐标反查地址与周边地点 */
	public static void getPoisByGeoCode(double latitude, double longitude, final GeoCodePoiListener listener) {
		final GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// 这里只做反查（坐标 -> 地址），不会有正向查询的结果
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// Destroyed before the listener runs; the GeoCoder is used for this one request
				// only.
				geoCoder.destroy();
				// A result without coordinates counts as a failure, even if it has an address.
				if (result == null || result.getLocation() == null) {
					listener.onGetFailed();
					return;
				}
				listener.onGetSucceed(toLocationVO(result.getLocation().latitude, result.getLocation().longitude,
						result.getAddress()), result.getPoiList());
			}
		});
		// When the request cannot be sent, the coder is destroyed and failure reported here.
		if (!geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)))) {
			geoCoder.destroy();
			listener.onGetFailed();
		}
	}

	/** 地图服务只给出整条地址，放在 street 中，其余各级为空 */
	private static LocationVO toLocationVO(double latitude, double longitude, String address) {
		LocationVO vo = new LocationVO();
		vo.setLatitude(latitude);
		vo.setLongitude(longitude);
		vo.setProvince("");
		vo.setCity("");
		vo.setDistrict("");
		// A null address becomes "", so callers never get null in street.
		vo.setStreet(address == null ? "" : address);
		vo.setStreetNum("");
		return vo;
	}
}
