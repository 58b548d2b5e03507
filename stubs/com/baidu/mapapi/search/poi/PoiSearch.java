// Stand-in for the Baidu map SDK's PoiSearch (not served by any registry): the app only creates and releases it; the places around a point come from GeoCoder.
package com.baidu.mapapi.search.poi;

public class PoiSearch {
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void destroy() {
        destroyed = true;
    }
}
