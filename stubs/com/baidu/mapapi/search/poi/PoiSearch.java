// Stand-in for the Baidu map SDK's PoiSearch (not served by any registry): the app only releases it (its search is never made); the places around a point come from GeoCoder.
package com.baidu.mapapi.search.poi;

public class PoiSearch {
    private boolean destroyed;

    private PoiSearch() {
    }

    public void destroy() {
        destroyed = true;
    }
}
