// Stand-in for the Baidu map SDK's MarkerOptions (not served by any registry): describes a marker for BaiduMap.addOverlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;
    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    @Override
    Overlay newOverlay(BaiduMap map) {
        // Only position is checked; the Baidu SDK also rejects a missing icon, which this stub
        // accepts.
        if (position == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        return new Marker(map, position, icon, zIndex, draggable);
    }
}
