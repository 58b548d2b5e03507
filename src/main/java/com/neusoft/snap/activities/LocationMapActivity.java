/*
 * Shows one location on a Baidu map. Latitude, longitude and address come from the starting
 * intent. The map is zoomed to level 17 and a marker is drawn at the point. The MapView's own
 * lifecycle calls are forwarded from onResume, onPause and onDestroy.
 */
package com.neusoft.snap.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.BaiduMapUtil;

/**
 * 在地图上显示动态的发布位置（latitude、longitude、address）
 */
public class LocationMapActivity extends NmafFragmentActivity {

    /**
     * Kept as a field so the lifecycle callbacks can forward to it. It is assigned in onCreate,
     * which runs before onResume.
     */
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_map);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("位置");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra defaults to 0, so without coordinates the marker lands at 0,0 instead of
        // failing.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        ((TextView) findViewById(R.id.location_map_address)).setText(getIntent().getStringExtra("address"));

        mMapView = (MapView) findViewById(R.id.location_map_view);
        BaiduMapUtil.goneMapViewChild(mMapView, false, true);
        BaiduMap baiduMap = mMapView.getMap();
        // The zoom is set before the marker is placed. Passing true to the marker call is left as
        // the helper defines it.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
        BaiduMapUtil.showMarkerByResource(latitude, longitude, R.drawable.icon_gcoding, baiduMap, 0, true);
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
