package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.pingan.activity.ProjectListActivity;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tab: its banner from the server's settings and its apps from the app list. */
@RunWith(RobolectricTestRunner.class)
public class LiteraryFederationFragmentTest {

    static final String APPS = "/co/mobile/microapp/list";

    @Before
    public void setUp() {
        SignedIn.as("me");
    }

    private static Activity open() {
        Intent host = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", LiteraryFederationFragment.class.getName());
        return Robolectric.buildActivity(CommonFragmentActivity.class, host).setup().get();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void theHomeShowsTheServersBannerAndAppsAndOpensThem() {
        // the settings the splash screen fetches
        String base = LocalServer.base();
        LocalServer.route("/co/sysconfig/queryall", "[{\"paramKey\":\"SLIDE_PICTURES\",\"paramValue\":\""
                + base + "/img/a.png," + base + "/img/b.png\"}]");
        UserProfileManager.getInstance().updateConfigInfoFromServer(null);
        Wait.until(() -> UserProfileManager.getInstance().getSlidePictureUrls().length == 2);

        LocalServer.route(APPS, "{\"code\":\"0\",\"result\":[{\"orgId\":\"o1\",\"orgName\":\"Writers\",\"admin\":false,"
                + "\"personal\":false,\"appList\":[{\"appId\":\"a1\",\"name\":\"Library\",\"introduction\":\"\","
                + "\"redirectUri\":\"" + base + "/lib?u={USERID}&t={TOKEN}\",\"typePriority\":\"1\",\"typeName\":\"Tools\","
                + "\"ownState\":\"1\"},{\"appId\":\"a2\",\"name\":\"Projects\",\"introduction\":\"\",\"redirectUri\":\"project\","
                + "\"typePriority\":\"1\",\"typeName\":\"Tools\",\"ownState\":\"1\"}]}]}");
        Activity host = open();
        final TextView org = (TextView) host.findViewById(R.id.orgNameTextView);
        Wait.until(() -> "Writers".equals(org.getText().toString()));

        ViewGroup banner = (ViewGroup) host.findViewById(R.id.banner_view);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        LinearLayout apps = (LinearLayout) host.findViewById(R.id.layout_task);
        View section = apps.getChildAt(0);
        assertEquals("Tools", ((TextView) section.findViewById(R.id.tv_item_task_list_title)).getText().toString());
        GridView grid = (GridView) section.findViewById(R.id.sitgv_item_task_list);
        assertEquals(2, grid.getAdapter().getCount());
        View library = grid.getAdapter().getView(0, null, grid);
        assertTrue(texts(library), texts(library).contains("Library"));

        library.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(H5AppActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/lib?u=me&t=a1", page.getStringExtra("H5_URL"));

        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(ProjectListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noAppsShowTheEmptyTextAndAFailureIsShown() {
        LocalServer.route(APPS, "{\"code\":\"0\",\"result\":[{\"orgId\":\"o1\",\"orgName\":\"Writers\",\"appList\":[]}]}");
        Activity host = open();
        final TextView org = (TextView) host.findViewById(R.id.orgNameTextView);
        Wait.until(() -> "Writers".equals(org.getText().toString()));
        assertEquals(View.VISIBLE, host.findViewById(R.id.no_data_text).getVisibility());

        LocalServer.route(APPS, 500, "{}");
        Activity failed = open();
        Wait.until(() -> failed.getString(R.string.getdataunsuccess).equals(ShadowToast.getTextOfLatestToast()));
    }
}
