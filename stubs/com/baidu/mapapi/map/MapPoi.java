// Stand-in for the Baidu map SDK's MapPoi (not served by any registry): a point of interest tapped on the map; the app only names the type.
package com.baidu.mapapi.map;

public final class MapPoi {
}
