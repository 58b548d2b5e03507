/*
 * Opens LiteraryFederationFragment inside CommonFragmentActivity for zhangsan and checks the app
 * grid built from the server's micro apps. layout_task holds one section per group, each with a
 * title and a GridView of apps. app() searches every section for the cell whose full text equals a
 * name, using texts() to flatten a view's TextViews into one bar-separated string. Each test
 * clicks cells and reads the intent the host started, or the toast when nothing is started.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.group.CreateGroupActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.FeedbackActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.pingan.activity.ExpertActivity;
import com.neusoft.snap.pingan.activity.InviteCalenderActivity;
import com.neusoft.snap.pingan.activity.InviteListActivity;
import com.neusoft.snap.pingan.activity.PrefessionalBranchListActivity;
import com.neusoft.snap.pingan.activity.ProductListActivity;
import com.neusoft.snap.pingan.activity.ProjectListActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tab against the server stand-in: its apps from the seeded micro apps, opened from their grid. */
@RunWith(RobolectricTestRunner.class)
public class LiteraryFederationFragmentTest {

    private static Activity open() {
        // Names the fragment to host by its full class name in the fragmentClassFullName extra.
        Intent host = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", LiteraryFederationFragment.class.getName());
        return Robolectric.buildActivity(CommonFragmentActivity.class, host).setup().get();
    }

    /**
     * Depth-first over the view tree: each TextView adds its text and a bar, so a cell labelled
     * only 网盘 gives "网盘|", and a view with no TextView gives "".
     */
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
    public void theHomeShowsTheOrganisationsAppsAndOpensThem() {
        Live.signIn("zhangsan");
        Activity host = open();
        final TextView org = (TextView) host.findViewById(R.id.orgNameTextView);
        // The organisation name showing 文联 marks the point where the home data has arrived.
        Wait.until(() -> "文联".equals(org.getText().toString()));

        LinearLayout apps = (LinearLayout) host.findViewById(R.id.layout_task);
        // The first section is expected to be 办公, with 通知公告 as its first cell.
        View section = apps.getChildAt(0);
        assertEquals("办公", ((TextView) section.findViewById(R.id.tv_item_task_list_title)).getText().toString());
        GridView grid = (GridView) section.findViewById(R.id.sitgv_item_task_list);
        View notice = grid.getAdapter().getView(0, null, grid);
        // The message argument prints every text in the cell when the check fails.
        assertTrue(texts(notice), texts(notice).contains("通知公告"));

        notice.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(H5AppActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("H5_URL");
        // Only the end of the address is checked, so the server's host and port can vary.
        assertTrue(url, url.endsWith("microapp/page/app-notice?user=zhangsan&token=app-notice"));
    }

    @Test
    public void eachKeywordAppOpensItsNativeScreen() {
        Live.signIn("zhangsan");
        Activity host = open();
        final LinearLayout apps = (LinearLayout) host.findViewById(R.id.layout_task);
        // One section present is taken as the apps having loaded; app() throws AssertionError for
        // any name it still cannot find.
        Wait.until(() -> apps.getChildCount() > 0);
        // Each pair is an app label and the screen its click must start; both conference labels
        // open TeleconfrenceActivity.
        Object[][] screens = {{"社区", CommunityActivity.class}, {"网盘", OnlineDiskActivity.class},
                {"语音会议", TeleconfrenceActivity.class}, {"视频会议", TeleconfrenceActivity.class},
                {"创建群组", CreateGroupActivity.class}, {"意见反馈", FeedbackActivity.class},
                {"邀约", InviteListActivity.class}, {"项目", ProjectListActivity.class},
                {"日程", InviteCalenderActivity.class}, {"专业团队", PrefessionalBranchListActivity.class},
                {"产品导航", ProductListActivity.class}, {"快速问答", ExpertActivity.class}};
        for (Object[] screen : screens) {
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own click started.
            app(apps, (String) screen[0]).performClick();
            assertEquals((String) screen[0], ((Class<?>) screen[1]).getName(),
                    shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        app(apps, "邮件").performClick();
        assertEquals("功能暂未开放", ShadowToast.getTextOfLatestToast());
        // Every earlier intent was taken in the loop, so null shows the 邮件 click started nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** The grid item of the app with this name, from whichever section holds it. */
    private static View app(LinearLayout apps, String name) {
        for (int i = 0; i < apps.getChildCount(); i++) {
            GridView grid = (GridView) apps.getChildAt(i).findViewById(R.id.sitgv_item_task_list);
            // grid != null skips sections without an app grid.
            for (int j = 0; grid != null && j < grid.getAdapter().getCount(); j++) {
                View item = grid.getAdapter().getView(j, null, grid);
                // An exact match on the name plus one bar means a cell with more labels, or with a
                // longer name that contains this one, is not picked.
                if (texts(item).equals(name + "|")) {
                    return item;
                }
            }
        }
        throw new AssertionError("no app " + name);
    }
}
