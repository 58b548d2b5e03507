/*
 * Shows a destination, read from the launching intent, as a marker on a Baidu map and opens an
 * info window with its title. A LocationClient polls the device position every 10 seconds into
 * locMap, which the locate button and the Tencent route hand-off read. A toggled navigation panel
 * offers hand-offs to external map apps through URI intents, and hides again after any choice or a
 * map touch. The lifecycle callbacks forward to the MapView and stop or restart location polling.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.MapUtil;
import com.neusoft.snap.utils.SnapToast;

import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * 地图展示
 */
public class MapActivity extends NmafFragmentActivity implements
		View.OnClickListener {
	private MapView mMapView;
	/**
	 * Destination latitude and longitude, taken from the intent extras in initView and reused in
	 * every external-map URI.
	 */
	private Double weidu;
	private Double jingdu;
	private String address; // 目的地信息
	private HashMap<String, Marker> markerMap; // 覆盖物MAP
	private static final int UPDATE_TIME = 10 * 1000; // 定位扫描间隔10s
	private LocationClient locationClient = null; // 百度地图定位
	/**
	 * Own position under the keys "weidu" and "jingdu"; it starts at 100/200, which no real
	 * latitude reaches, so a latitude below 100 means a fix has arrived.
	 */
	private HashMap<String, Double> locMap; // 当前定位经纬度
	private Marker markerLoc = null; // 当前位置自定义标记
	private Marker markerPingan;
	private InfoWindow mInfoWindow;
	private LinearLayout MapShow;
	private TextView NavTxt;

	/**
	 * Only logs the tapped point or POI; returning false from onMapPoiClick leaves the event
	 * unconsumed.
	 */
	BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
		/**
		 * 地图单击事件回调函数
		 * @param point 点击的地理坐标
		 */
		@Override
		public void onMapClick(LatLng point) {
			Log.e("地图单击事件回调函数", point.toString());
		}

		/**
		 * 地图内 Poi 单击事件回调函数
		 * @param poi 点击的 poi 信息
		 */
		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			Log.e("百度地图单击事件回调函数", poi.toString());
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_map);
		markerMap = new HashMap<String, Marker>();
		initView();
	}

	// 控件创建
	private void initView() {
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {  
				onBackPressed();
			}
		});
		((TextView) this.findViewById(R.id.pingan_head_tittle)).setText("地图");
		mMapView = (MapView) findViewById(R.id.pingan_activity_map_bmapView); // 地图控件的创建
		locMap = new HashMap<String, Double>();
		locMap.put("weidu", 100.0);
		locMap.put("jingdu", 200.0);
		this.setLoc(); // 设置定位
		// setLoc must run first because it creates locationClient; starting before that would
		// throw a NullPointerException.
		locationClient.start(); // 启动定位

		// With no extras, the fallback coordinates 22.546354, 114.103403 are used as the
		// destination.
		weidu = this.getIntent().getDoubleExtra("weidu", 22.546354); // 获得传递的目的地经纬度
		jingdu = this.getIntent().getDoubleExtra("jingdu", 114.103403);
		// May be null; encodeAddress turns a null address into an empty title for the external
		// apps.
		address = this.getIntent().getStringExtra("address"); // 获得传递的目的地名称
		this.setMap(weidu, jingdu); // 地图设置 --标记
		MapShow = (LinearLayout) this
				.findViewById(R.id.pingan_activity_map_show);
		NavTxt = (TextView) this.findViewById(R.id.pingan_activity_map_nav);
		NavTxt.setOnClickListener(this);
		this.findViewById(R.id.pingan_activity_map_baidu).setOnClickListener(
				this);
		this.findViewById(R.id.pingan_activity_map_gold)
				.setOnClickListener(this);
		this.findViewById(R.id.pingan_activity_map_tengxun).setOnClickListener(
				this);

		// Any touch on the map hides an open navigation panel so it does not cover the map.
		mMapView.getMap().setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
				if (MapShow.getVisibility() == View.VISIBLE) {
					showMap();
				}

			}
		});
		mMapView.getMap().setOnMarkerClickListener(
				new BaiduMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						// Only the destination marker opens the info window; the own-position
						// marker added by the locate button is ignored here.
						if (marker == markerPingan) {
							showLocation(marker);
							Log.e("百度地图", "点击覆盖物事件");
						}
						return false;
					}
				});

		// setMap has just assigned markerPingan, so the destination title is shown as soon as the
		// screen opens.
		if (markerPingan != null) {
			showLocation(markerPingan);
		}
	}
	
	private void showLocation(Marker marker) {
		double lat = marker.getPosition().latitude;
		double lng = marker.getPosition().longitude;
		View view = LayoutInflater.from(this).inflate(
				R.layout.pingan_item_map, null);
		TextView addTxt = (TextView) view.findViewById(R.id.pingan_map_txt);
		// Anchors the window slightly north-east of the marker (0.0004° latitude, 0.00005°
		// longitude), with a vertical offset of -100, so it sits above the icon.
		final LatLng ll = new LatLng(lat + 0.0004, lng + 0.00005);
		addTxt.setText(marker.getTitle());
		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				// Tapping the window, or its text view below, hides it; a later marker tap builds
				// a new one.
				mMapView.getMap().hideInfoWindow();
			}
		};
		mInfoWindow = new InfoWindow(view, ll, -100);
		mMapView.getMap().showInfoWindow(mInfoWindow);
		addTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapView.getMap().hideInfoWindow();

			}
		});
	}
	/**
	 * 设置地图div隐藏
	 */
	private void showMap() {
		// INVISIBLE keeps the panel's layout space, and the label returns to its idle text.
		MapShow.setVisibility(View.INVISIBLE);
		NavTxt.setText("导航");
	}

	// 动作设置--导航切换
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pingan_activity_map_nav: // 导航切换
			// The label toggles with the panel, so a second tap on it cancels navigation.
			if (MapShow.getVisibility() == View.VISIBLE) {
				showMap();
			} else {
				MapShow.setVisibility(View.VISIBLE);
				NavTxt.setText("再次点击取消导航");
			}
			break;
		case R.id.pingan_activity_map_baidu: // 另选百度App导航
			try {
				// Intent.getIntent parses the intent: URI and may throw URISyntaxException; for
				// the default destination the location part reads "location=22.546354,114.103403".
				Intent intent = Intent
						.getIntent("intent://map/marker?location="
								+ weidu
								+ ","
								+ jingdu
								+ "&title="
								+ encodeAddress()
								+ "&content=平安银行专业团队&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				// The package check comes before startActivity; in every branch the panel is
				// hidden afterwards.
				if (this.isInstallByread("com.baidu.BaiduMap")) {
					startActivity(intent);
					this.showMap();
				} else {
					SnapToast.showToast(this, "对不起,您没有安装百度地图客户端");
					showMap();
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
				this.dealError();
			}
			break;
		case R.id.pingan_activity_map_gold: // 另选高德App导航
			try {
				Intent intent = Intent
						.getIntent("androidamap://viewMap?sourceApplication=我的位置&poiname="
								+ encodeAddress() + "&lat=" + weidu + "&lon=" + jingdu + "&dev=0");
				if (this.isInstallByread("com.autonavi.minimap")) {
					startActivity(intent);
					this.showMap();
				} else {
					SnapToast.showToast(this, "对不起,您没有安装高德地图客户端");
					showMap();
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
				this.dealError();
			}
			break;
		case R.id.pingan_activity_map_tengxun: // 另选腾讯App导航
			try {
				Log.e("获取的定位数据", "纬度:" + String.valueOf(locMap.get("weidu"))
						+ " 经度:" + String.valueOf(locMap.get("jingdu")));
				// The Tencent route plan needs a start coordinate, so it is offered only once a
				// real fix has replaced the 100 latitude placeholder.
				if (locMap.get("weidu") < 100) {
					Intent intent = Intent
							.getIntent("qqmap://map/routeplan?type=drive&from=我的位置"
									+ "&fromcoord=" + String.valueOf(locMap.get("weidu"))
									+ "," + String.valueOf(locMap.get("jingdu")) + "&to="
									+ encodeAddress() + "&tocoord=" + weidu + "," + jingdu
									+ " ");
					if (this.isInstallByread("com.tencent.map")) {
						startActivity(intent);
						this.showMap();
					} else {
						SnapToast.showToast(this, "对不起,您没有安装腾讯地图客户端");
						showMap();
					}
				} else {
					SnapToast.showToast(this, "对不起,腾讯地图客户端没有定位成功");
					showMap();
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
				this.dealError();
			}
			break;
		default:
			break;
		}
	}

	// 设置定位监听
	private void setLoc() {
		// Besides configuring polling, this also wires the locate button, which reads the same
		// locMap.
		locationClient = new LocationClient(this); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2);
		option.setProdName("LocationDemo"); // 设置产品线名称
		// UPDATE_TIME is 10 * 1000 ms, so a new fix is requested every 10 seconds while the client
		// runs.
		option.setScanSpan(UPDATE_TIME);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A coordinate equal to Double.MIN_VALUE is a failed fix and is not kept.
				if (location != null && location.getLatitude() != Double.MIN_VALUE
						&& location.getLongitude() != Double.MIN_VALUE) {
					// Each accepted fix overwrites the previous one; locMap only ever holds the
					// latest position.
					locMap.put("weidu", location.getLatitude());
					locMap.put("jingdu", location.getLongitude());
					Log.e("定位获取的经纬度", "纬度:" + String.valueOf(locMap.get("weidu"))
							+ " 经度:" + String.valueOf(locMap.get("jingdu")));
				}
			}

		});
		findViewById(R.id.pingan_activity_map_loc).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("点击定位", "纬度:" + String.valueOf(locMap.get("weidu"))
								+ " 经度:" + String.valueOf(locMap.get("jingdu")));
						// Until the first fix, the latitude is still 100, so the user gets a wait
						// message instead of a marker at an invalid point.
						if (locMap.get("weidu") < 100) {
							// Removing the previous marker keeps at most one own-position marker
							// on the map across repeated taps.
							if (markerLoc != null) {
								Log.e("点击定位", "删除上一个自己定位的覆盖物");
								markerLoc.remove();
							}

							LatLng llLoc = new LatLng(locMap.get("weidu"), locMap
									.get("jingdu"));
							BitmapDescriptor bdLoc = BitmapDescriptorFactory
									.fromResource(R.drawable.pingan_map_add);
							OverlayOptions retLoc = new MarkerOptions().position(
									llLoc).icon(bdLoc);
							// The camera then centres on the fix at zoom 14, the same zoom used
							// for the destination.
							markerLoc = (Marker) mMapView.getMap().addOverlay(retLoc);
							// 当前位置设置覆盖物标记
							MapStatus mMapStatusLoc = new MapStatus.Builder()
									.target(llLoc).zoom(14).build();
							MapStatusUpdate mMapStatusUpdateLoc = MapStatusUpdateFactory
									.newMapStatus(mMapStatusLoc);
							mMapView.getMap().setMapStatus(mMapStatusUpdateLoc); // 地图界面自动中心化
						} else {
							SnapToast.showToast(MapActivity.this, "请稍后，正在获取定位");
						}
					}
				});
	}

	// 地图设置
	private void setMap(double lat, double lng) {
		// 设置地图图标
		BaiduMap mBaiduMap = mMapView.getMap(); // 当前地图
		LatLng ll = new LatLng(lat, lng); // 地图标点经纬度
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.pingan_map_add); // 地图标记图片
		OverlayOptions retParam = new MarkerOptions().position(ll).icon(bd); // 设置标记的位置和图标
		// Kept in a field so the marker click listener can recognise it by reference and
		// showLocation can read its title.
		markerPingan = (Marker) mBaiduMap.addOverlay(retParam);
		markerPingan.setTitle(address);
		MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(14)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// onDestroy also clears the reference, which stops onRestart from starting a client that
		// is being discarded.
		if ((locationClient != null)&&(locationClient.isStarted())) {
			locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only stops polling; the client is kept so onRestart can resume it.
		if ((locationClient != null)&&(locationClient.isStarted())) {
			locationClient.stop();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Polling resumes when the activity comes back from being stopped.
		if (locationClient != null) {
			locationClient.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	/**
	 * @param packageName
	 *            包名 判断安装
	 * @return true 已经安装
	 */
	private boolean isInstallByread(String packageName) {
		// Treats a package known to the package manager as "installed"; any other outcome
		// counts as not installed.
		return MapUtil.isInstallByRead(packageName);
	}

	private String encodeAddress() {
		// Uri.encode percent-encodes the address, so Chinese text or characters such as & or #
		// cannot break the query strings built in onClick.
		return Uri.encode(address == null ? "" : address);
	}

	// 处理异常状态
	private void dealError() {
		// Shared by all three hand-offs when the URI cannot be parsed; it reports the failure and
		// closes the panel.
		SnapToast.showToast(this, "启动外部地图异常");
		showMap();
	}
}
