/*
 * Shows one place, given by the latitude, longitude, address and name intent extras, as a marker
 * on a Baidu map, with the name and address in labels below. onCreate must run initView (which
 * also prepares mBaiduMap), then initListener, then initData, because initData draws on the map
 * and fills the labels. The current-location button first asks for location permission, then
 * locates the device and draws a separate own-position marker. The navigation button opens a menu
 * that passes the destination to the Baidu Map or Amap app. The lifecycle methods forward to
 * MapView so the map pauses, resumes and frees memory with the activity.
 */
package com.neusoft.snap.activities.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.neusoft.libuicustom.SnapContextMenuDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.BaiduMapUtil;
import com.neusoft.snap.utils.MapUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.vo.LocationVO;
import com.unistrong.yang.zb_permission.Permission;
import com.unistrong.yang.zb_permission.ZbPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the destination coordinates and text taken from the intent, plus the marker of the
 * device's latest located position.
 */
public class LocationShowActivity extends NmafFragmentActivity {

    // 标题栏
    private SnapTitleBar mTitleBar;

    // 百度地图
    private MapView mMapView;
    /**
     * Taken from mMapView in initMapView; every overlay and camera change goes through it, so it
     * must exist before showMap runs.
     */
    private BaiduMap mBaiduMap;

    // 当前位置按钮
    private ImageButton mCurrentImageButton;

    ImageButton mNavigationImageButton;

    // 地址和名称
    private TextView tvAddr,tvName;

    /**
     * Own-position marker from the last successful locate; it stays null until the first one
     * succeeds.
     */
    private Marker mMarker = null;
    /**
     * Starts empty in initData and is replaced by each successful locate result.
     */
    private LocationVO mLocationVO;

    LocationClient mLocClient;
    BDLocation lastLocation = null;

    /**
     * Destination coordinates read in initData; both navigation menu entries use them, and they
     * are 0 when an extra is missing.
     */
    private double latitude, longitude;
    private String address;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three init calls rely on this order: initData needs the views and map that initView
        // sets up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_show);
        initView();
        initListener();
        initData();
    }

    /***
     * 初始化控件
     */
    public void initView() {
        mMapView = (MapView) findViewById(R.id.location_map_view);
        mCurrentImageButton = (ImageButton) findViewById(R.id.location_image_button_current);
        mNavigationImageButton = (ImageButton) findViewById(R.id.location_show_iv_navigation);
        tvAddr = (TextView) findViewById(R.id.location_address);
        tvName = (TextView) findViewById(R.id.location_name);
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);

        // Prepared here, not in initData, so mBaiduMap is ready before showMap is called.
        initMapView();
    }

    /***
     * 初始化监听
     */
    public void initListener() {
        // 返回
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 定位当前位置
        mCurrentImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //权限判断
                ZbPermission.with(getActivity()).permissions(Permission.LOCATION).request(new ZbPermission.ZbPermissionCallback() {
                    @Override
                    public void permissionSuccess(int requestCode) {
                        startLocation();
                    }

                    @Override
                    public void permissionFail(int requestCode) {
                        showPermissionDeniedDlg(getString(R.string.permission_location_des), false);
                    }
                });
            }
        });

        mNavigationImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goNavigation();
            }
        });
    }


    private void showRemindDialog(){

        // Entries are shown in the order they are added: Baidu Map, Amap, then Cancel.
        List<SnapContextMenuDialog.MenuItem> listItems = new ArrayList<SnapContextMenuDialog.MenuItem>();

        listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.map_baidu), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks by package name whether the app is installed; if it is not, a toast is
                // shown and nothing is launched.
                if(MapUtil.isInstallByRead("com.baidu.BaiduMap")){
                    // 百度地图
                    MapUtil.selectBaidu(getActivity(), "test", null,latitude,longitude, "1",  "2");
                }else {
                    SnapToast.showToast(getActivity(), "您还没有安装百度地图");
                }
            }
        }));

        listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.map_gaode), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MapUtil.isInstallByRead("com.autonavi.minimap")){
                    // 高德地图
                    double[] txDesLatLng = MapUtil.map_bd2hx(latitude,longitude);
                    MapUtil.goToNaviActivity(getActivity(), "test", null, txDesLatLng[0], txDesLatLng[1], "0", "2");
                }else {
                    SnapToast.showToast(getActivity(), "您还没有安装高德地图");
                }
            }
        }));

        // Cancel
        listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.cancel_button), null));



        // Three entries are always added above, so the dialog is always built and shown.
        if(listItems.size()>0) {
            SnapContextMenuDialog mOperationDialog = new SnapContextMenuDialog(getActivity());
            for (SnapContextMenuDialog.MenuItem item : listItems) {
                mOperationDialog.addItem(item);
            }
            mOperationDialog.init();
            mOperationDialog.show();
        }
    }


    /**
     * 前往导航模块
     */
    public void goNavigation(){

        showRemindDialog();

    }

    /**
     * 获取当前位置
     */
    public void startLocation() {
        // The failure and progress callbacks are empty, so a failed locate leaves the map and
        // mMarker unchanged.
        BaiduMapUtil.locateByBaiduMap(getActivity(), 2000, new BaiduMapUtil.LocateListener() {
            @Override
            public void onLocateSucceed(LocationVO locationVO) {
                mLocationVO = locationVO;
                // Each locate removes only the previous own-position marker, so the destination
                // marker added by showMap stays and the map keeps one own-position marker.
                if (mMarker != null) {
                    mMarker.remove();
                }

                // Uses icon_gcoding, which tells it apart from the destination marker's
                // icon_locating.
                mMarker = BaiduMapUtil.showMarkerByResource(locationVO.getLatitude(), locationVO.getLongitude(), R.drawable.icon_gcoding, mBaiduMap, 0, true);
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
     * 初始化地图
     */
    private void initMapView() {
        BaiduMapUtil.goneMapViewChild(mMapView, false, true);
        mMapView.setLongClickable(true);
        mBaiduMap = mMapView.getMap();
        // 设置地图的缩放比例
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
    }


    public void initData() {
        // Missing extras give 0, so the marker would sit at latitude 0, longitude 0.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        mLocationVO = new LocationVO();
        address = getIntent().getStringExtra("address");
        name = getIntent().getStringExtra("name");
        tvName.setText(name);
        tvAddr.setText(address);
        showMap(latitude,longitude);
    }

    public void showMap(double latitude,double longitude){
        LatLng point = new LatLng(latitude,longitude);
        // Draggable marker at zIndex 4; the Overlay that addOverlay returns is not kept, so
        // startLocation's marker removal never touches it.
        OverlayOptions ooA = new MarkerOptions().position(point).icon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon_locating)).zIndex(4).draggable(true);
        mBaiduMap.addOverlay(ooA);
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLngZoom(point, 17);
        // Animates rather than jumps to the point at zoom 17.
        mBaiduMap.animateMapStatus(u);
    }
    @Override
    protected void onPause() {
        // The map is paused before super.onPause; lastLocation is cleared after it.
        mMapView.onPause();

        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.onPause();
        lastLocation = null;
    }

    @Override
    protected void onResume() {
        // Map resumes before super.onResume, and the my-location layer is turned on again every
        // time.
        mMapView.onResume();
        // 百度定位，开启定位
        if (mLocClient != null) {
            mLocClient.start();
        }
        mBaiduMap.setMyLocationEnabled(true);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Location updates stop before the map view is destroyed.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // 释放地图内存
        mMapView.onDestroy();
        super.onDestroy();

    }
}
