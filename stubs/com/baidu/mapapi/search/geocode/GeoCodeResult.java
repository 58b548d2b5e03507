// Stand-in for the Baidu map SDK's GeoCodeResult (not served by any registry): the answer to a forward geocode; the app only names the type.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
