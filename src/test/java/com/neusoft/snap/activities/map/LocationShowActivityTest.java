/*
 * Checks that locating the device on the place screen adds a marker for the device's position and
 * keeps the place's own marker. setUp sets the stub.location property, whose latitude the test
 * later waits for, and grants both location permissions. tearDown clears the property so it does
 * not reach other tests.
 */
package com.neusoft.snap.activities.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.neusoft.snap.R;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The map of a place sent in a chat, with the device's own position located on it. */
@RunWith(RobolectricTestRunner.class)
public class LocationShowActivityTest {

    @Before
    public void setUp() {
        // The value holds latitude, longitude and a label; its latitude 41.80 is the marker the
        // test waits for.
        System.setProperty("stub.location", "41.80,123.43,Here");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.location");
    }

    /** The latitudes of the markers on the map, in the order they were added. */
    private static List<Double> latitudes(BaiduMap map) {
        List<Double> latitudes = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            // Every overlay is cast to Marker, so the helper expects the map to hold only markers.
            latitudes.add(((Marker) overlay).getPosition().latitude);
        }
        return latitudes;
    }

    @Test
    public void locatingKeepsThePlacesMarker() {
        Intent intent = new Intent().putExtra("latitude", 41.79).putExtra("longitude", 123.42)
                .putExtra("name", "文联大楼").putExtra("address", "沈阳市和平区");
        LocationShowActivity place = Robolectric.buildActivity(LocationShowActivity.class, intent).setup().get();
        final BaiduMap map = ((MapView) place.findViewById(R.id.location_map_view)).getMap();
        place.findViewById(R.id.location_image_button_current).performClick();

        // After 41.80 appears the map must hold exactly [41.79, 41.80]: the place's marker from
        // the intent first, the located one after it, with none removed.
        Wait.until(() -> latitudes(map).contains(41.80));
        assertEquals(Arrays.asList(41.79, 41.80), latitudes(map));
    }
}
