// Stand-in for the Baidu map SDK's Overlay (not served by any registry): something drawn on a BaiduMap, removable from it.
package com.baidu.mapapi.map;

public abstract class Overlay {
    final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
