// Stand-in for the Baidu map SDK's Marker (not served by any registry): a point overlay with its position, icon and title.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;
    final BitmapDescriptor icon;
    final int zIndex;
    final boolean draggable;
    private String title;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable) {
        super(map);
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
