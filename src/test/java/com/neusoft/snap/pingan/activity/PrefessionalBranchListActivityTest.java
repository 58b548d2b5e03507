/*
 * Drives the branch screens under Robolectric, building each next activity by hand from the intent
 * the previous one recorded, since Robolectric only records started activities and never launches
 * them. The first test waits for the list, opens the row at adapter position 2, waits for its
 * address and then checks that the map button starts MapActivity with a marker at the branch's
 * coordinates. The second registers a package under the Baidu map name so the navigation choice
 * can target it, and checks the address survives whole as a query parameter. The third clicks
 * locate with no location known and reads the toast.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The seeded branches: listed, one opened, and shown on the map (the map SDK's stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PrefessionalBranchListActivityTest {

    @Test
    public void aBranchOpensAndShowsOnTheMap() {
        // Signing in comes before setup so that anything the list loads while starting runs as
        // this user.
        Live.signIn("zhangsan");
        Activity activity = Robolectric.buildActivity(PrefessionalBranchListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.prefessional_branch_list);
        // header, two branches, footer
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Position 2 is the second branch because position 0 is the header, as the awaited count
        // of four implies; a null convertView makes the adapter inflate a fresh row.
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("国际贸易支行", ((TextView) second.findViewById(R.id.item_branch_list_name)).getText().toString());
        assertEquals("服务进出口企业", ((TextView) second.findViewById(R.id.item_branch_list_introduce)).getText().toString());

        // The item click goes through the list's listener; the started intent is only recorded, so
        // it is taken back with getNextStartedActivity and built here.
        list.performItemClick(second, 2, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        Activity branch = Robolectric.buildActivity(PerfessionalBranchActivity.class, open).setup().get();
        final TextView address = (TextView) branch.findViewById(R.id.pingan_activity_branch_address);
        // The detail fills its fields after setup returns, so the address is awaited before the
        // phone is read directly.
        Wait.until(() -> "深圳市罗湖区人民南路2号".equals(address.getText().toString()));
        assertEquals("0755-8600002", ((TextView) branch.findViewById(R.id.pingan_activity_branch_phone)).getText().toString());

        branch.findViewById(R.id.pingan_activity_branch_map).performClick();
        Intent map = shadowOf(branch).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        MapView view = (MapView) shown.findViewById(R.id.pingan_activity_map_bmapView);
        // Index 0 relies on the marker being the first overlay the map activity adds.
        Marker marker = (Marker) view.getMap().getOverlays().get(0);
        assertEquals("深圳市罗湖区人民南路2号", marker.getTitle());
        // A delta of 1e-9 means the coordinates must arrive essentially unchanged from the branch
        // data.
        assertEquals(22.542233, marker.getPosition().latitude, 1e-9);
        assertEquals(114.123885, marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void navigationOpensTheInstalledMapAppWithTheWholeAddress() {
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // With a PackageInfo named after the Baidu map app registered, the package manager reports
        // that app as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        // weidu and jingdu carry the latitude and longitude; the ampersand in the address means an
        // unencoded URI would cut the title query parameter short at it.
        Activity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("weidu", 22.542233)
                .putExtra("jingdu", 114.123885).putExtra("address", "人民南路2号A&B座")).setup().get();
        // Nav opens the choice of map apps, and the Baidu entry then starts an intent limited to
        // that package.
        map.findViewById(R.id.pingan_activity_map_nav).performClick();
        map.findViewById(R.id.pingan_activity_map_baidu).performClick();
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", started.getPackage());
        assertEquals("人民南路2号A&B座", started.getData().getQueryParameter("title"));
    }

    @Test
    public void withoutAFixTheMapAsksToWaitForOne() {
        // Built from an empty intent, so no coordinates or address are given.
        Activity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Idling the main looper runs posted start-up work before the click, and the second idle
        // lets the toast be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.pingan_activity_map_loc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请稍后，正在获取定位", ShadowToast.getTextOfLatestToast());
    }
}
