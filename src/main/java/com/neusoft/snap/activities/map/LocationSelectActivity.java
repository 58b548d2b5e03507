/*
 * Lets the user pick a location on a map and returns it to the calling screen. On start a locate
 * request through BaiduMapUtil stores coordinates and a name and drops a marker. Each time the map
 * stops moving, its centre is reverse geocoded and the nearby POI list refreshed with the centre's
 * own address first. A tap on a list item moves the map and uses isCanUpdateMap to skip the
 * geocode that move would cause. latitude, longitude, address and name hold the current choice,
 * and the title bar's right button, shown only after a geocode succeeds, sends them back as the
 * result.
 */
package com.neusoft.snap.activities.map;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.AroundPoiAdapter;
import com.neusoft.snap.utils.BaiduMapUtil;
import com.neusoft.snap.utils.PermissionUtil;
import com.neusoft.snap.vo.LocationVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置页
 */
public class LocationSelectActivity extends NmafFragmentActivity{
	/*标题栏*/
	private SnapTitleBar mTitleBar;
	/*地图View*/
	private MapView mMapView;
	/*周边列表View*/
	private ListView mListViewAround;
	/*周边列表适配器*/
	private AroundPoiAdapter mAroundPoiAdapter;
	/*目前定位按钮*/
	private ImageButton mCurrentImageButton;
	/*进度条*/
	private ProgressBar mProgressBar;
	/*centre marker*/
	private Marker mMarker = null;
	/*百度地图实例*/
	private BaiduMap mBaiduMap;
	/*地图状态*/
	private MyLocationConfiguration.LocationMode mCurrentMode;
	/*周边位置*/
	private List<PoiInfo> aroundPoiList = null;
	/*是否可以更新地图*/
	private boolean isCanUpdateMap = true;
	/*纬度*/
	private double latitude = 41.0;
	/*经度*/
	private double longitude =123.0;
	/*地址*/
	private String address = "";
	/*地址全称*/
	private String name = "";
	/*地址视图对象*/
	private LocationVO mLocationVO;
	/*百度地图提供的定位SDK*/
	LocationClient mLocClient;
	/**
	 * Last fix drawn by MyLocationListenner; reset in onPause so the first fix after resuming is
	 * redrawn even if unchanged.
	 */
	BDLocation lastLocation = null;
	/*定位监听器*/
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_select);
		initView();
		initListener();
		initData();
	}

	@Override
	protected void onPause() {
		// mLocClient is only non-null once showMapWithLocationClient has run, hence the null
		// checks in each lifecycle method.
		mMapView.onPause();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onPause();
		lastLocation=null;
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mLocClient != null) {
			mLocClient.start();
		}
		// The my-location layer is re-enabled on every resume.
		mBaiduMap.setMyLocationEnabled(true);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	public void initView() {
		mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		mTitleBar.hideRightLayout();
		mMapView = (MapView) findViewById(R.id.location_map_view);
		mListViewAround = (ListView) findViewById(R.id.location_list_view_around);
		mCurrentImageButton = (ImageButton) findViewById(R.id.location_image_button_current);
		mProgressBar = (ProgressBar) findViewById(R.id.location_progress);
		initMapView();
	}

	public void initListener() {
		mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLocation();
			}
		});
		mCurrentImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLocation();
			}
		});

		mListViewAround.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cleared so the map move this tap causes is not reverse geocoded;
				// onMapStatusChangeFinish sets it back.
				isCanUpdateMap = false;
				// The result takes this POI's own address and name; index 0 is the centre entry
				// that reverseGeoCode inserts.
				latitude = aroundPoiList.get(position).location.latitude;
				longitude = aroundPoiList.get(position).location.longitude;
				address = aroundPoiList.get(position).address;
				name = aroundPoiList.get(position).name;
				BaiduMapUtil.moveToTarget(aroundPoiList.get(position).location.latitude,
										  aroundPoiList.get(position).location.longitude, mBaiduMap);
				mListViewAround.setSelection(position);
				// The tapped index is passed on as the adapter's selected position.
				mAroundPoiAdapter.setNewList(aroundPoiList, position);
			}
		});
	}

	/**
	 * 发送选中位置并返回会话页面
	 */
	public void sendLocation() {
		// The result reuses the launching intent with four extras added; the last locate, geocode
		// or list tap decides their values.
		Intent intent = getIntent();
        	intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("address", address);
		intent.putExtra("name", name);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void initData() {
		startLocation();
	}

	public void startLocation() {
		// The send button stays hidden until a reverse geocode succeeds.
		mTitleBar.hideRightLayout();
		BaiduMapUtil.locateByBaiduMap(getActivity(), 2000, new BaiduMapUtil.LocateListener() {
			@Override
			public void onLocateSucceed(LocationVO locationVO) {
				latitude = locationVO.getLatitude();
				longitude = locationVO.getLongitude();
				// The name joins province through street number with no separators; address is
				// left as it was.
				name = locationVO.getProvince() + locationVO.getCity() + locationVO.getDistrict() + locationVO.getStreet() + locationVO.getStreetNum();
				mLocationVO = locationVO;
				// The previous marker is removed when there is one; the first time the whole map
				// is cleared instead.
				if (mMarker != null) {
					mMarker.remove();
				} else {
					mBaiduMap.clear();
				}
				mMarker = BaiduMapUtil.showMarkerByResource(locationVO.getLatitude(), locationVO.getLongitude(),
						R.drawable.icon_gcoding, mBaiduMap, 0, true);
				// Double.MIN_VALUE in either coordinate is treated as no fix, so location
				// permission is checked and the screen closes if it is refused.
				if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
					PermissionUtil.checkLocation(LocationSelectActivity.this, new PermissionUtil.OnPermissionRequestFail() {
						@Override
						public void permissionRequestFail() {
							finish();
						}
					});
				}
			}

			@Override
			public void onLocateFiled() {

			}

			@Override
			public void onLocating() {

			}
		});
	}

	/**
	 * 初始化地图显示
	 */
	private void initMapView() {
		// Map starts at zoom 17 and reports every finished move to mapStatusChangeListener.
		BaiduMapUtil.goneMapViewChild(mMapView, false, true);
		mMapView.setLongClickable(true);
		mBaiduMap = mMapView.getMap();
		// 设置地图缩放级别
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		mBaiduMap.setOnMapStatusChangeListener(mapStatusChangeListener);
	}

	BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
		}

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			// 1相机位置变化，反地理编码，更新POI列表
			// 2不更新GPS位置显示
			if (isCanUpdateMap) {
				LatLng ptCenter = new LatLng(mapStatus.target.latitude, mapStatus.target.longitude);
				reverseGeoCode(ptCenter, true);
			} else {
				// 此处是点击列表项导致地图状态变化的，我们在此还原可更新的状态
				isCanUpdateMap = true;
			}
		}
	};

	/**
	 * 显示带有定位的地图
	 */
	private void showMapWithLocationClient() {
		// The loading indicator is hidden by the first fix in MyLocationListenner; the client
		// requests GPS and repeats every 30000 ms, and is started in onResume.
		showLoading();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setScanSpan(30000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
	}

	public void reverseGeoCode(LatLng ll, boolean isShowTextView) {
		// The send button is hidden and the list emptied while the lookup runs, so stale POIs
		// cannot be chosen.
		mTitleBar.hideRightLayout();
		mProgressBar.setVisibility(View.VISIBLE);
		if (aroundPoiList != null) {
			aroundPoiList.clear();
			updatePoiListAdapter(aroundPoiList, 0);
		}
		BaiduMapUtil.getPoisByGeoCode(ll.latitude, ll.longitude, new BaiduMapUtil.GeoCodePoiListener() {
			@Override
			public void onGetSucceed(LocationVO locationVO, List<PoiInfo> poiList) {
				mTitleBar.showRightLayout();
				mProgressBar.setVisibility(View.INVISIBLE);
				mLocationVO = (LocationVO) locationVO.clone();
				latitude = mLocationVO.getLatitude();
				longitude = mLocationVO.getLongitude();
				name = mLocationVO.getProvince() + mLocationVO.getCity() + mLocationVO.getDistrict() + mLocationVO.getStreet() + mLocationVO.getStreetNum();
				// For the centre point the address is the same string as the name.
				address = name;
				if (aroundPoiList == null) {
					aroundPoiList = new ArrayList<>();
				}
				aroundPoiList.clear();
				if (poiList != null) {
					aroundPoiList.addAll(poiList);
				} else {
					// With no POIs a toast is shown, but the list still gets the centre entry.
					Toast.makeText(getActivity(), "该周围没有热点建筑", Toast.LENGTH_SHORT).show();
				}
				PoiInfo currentLocation = new PoiInfo();
				currentLocation.name = mLocationVO.getProvince() + mLocationVO.getCity() + mLocationVO.getDistrict() + mLocationVO.getStreet() + mLocationVO.getStreetNum();
				currentLocation.address = mLocationVO.getProvince() + mLocationVO.getCity() + mLocationVO.getDistrict() + mLocationVO.getStreet() + mLocationVO.getStreetNum();
				LatLng location = new LatLng(mLocationVO.getLatitude(), mLocationVO.getLongitude());
				currentLocation.location = location;
				// The centre entry goes to index 0 and is selected; 5 POIs give a list of 6.
				aroundPoiList.add(0, currentLocation);
				updatePoiListAdapter(aroundPoiList, 0);
			}

			@Override
			public void onGetFailed() {
				// On failure the list stays empty and the send button stays hidden.
				mProgressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getActivity(), "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * POI列表适配器更新
	 * @param list
	 * @param index
	 */
	private void updatePoiListAdapter(List<PoiInfo> list, int index) {
		mListViewAround.setVisibility(View.VISIBLE);
		// The adapter is created once; later calls hand it the new list and selected index.
		if (mAroundPoiAdapter == null) {
			mAroundPoiAdapter = new AroundPoiAdapter(getActivity(), list);
			mListViewAround.setAdapter(mAroundPoiAdapter);
			mListViewAround.setSelection(0);
		} else {
			mAroundPoiAdapter.setNewList(list, index);
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location != null) {
				Log.d("map", "On location change received:" + location);
				Log.d("map", "addr:" + location.getAddrStr());
				hideLoading();
				// A fix with the same latitude and longitude as the last one is skipped, so the 30
				// s repeats do not reset the marker and zoom.
				if (lastLocation != null) {
					if (lastLocation.getLatitude() == location.getLatitude()
							&& lastLocation.getLongitude() == location.getLongitude()) {
						Log.d("map", "same location, skip refresh");
						return;
					}
				}
				lastLocation = location;
				// clear removes every overlay, including the marker from startLocation, before a
				// draggable marker is added and the map animated to zoom 17.
				mBaiduMap.clear();
				LatLng llA = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
				LatLng llB = convertLanLng(llA);
				OverlayOptions ooA = new MarkerOptions().position(llB)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
						.zIndex(4).draggable(true);
				mBaiduMap.addOverlay(ooA);

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(llB, 17.0f);
				mBaiduMap.animateMapStatus(u);
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * Returns its argument unchanged, so fixes are drawn at the coordinates received.
	 */
	private LatLng convertLanLng(LatLng llA) {
		return llA;
	}

}
