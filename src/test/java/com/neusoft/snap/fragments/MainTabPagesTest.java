/*
 * Opens each main tab page as the app does, inside CommonFragmentActivity named by
 * KEY_FRAGMENT_CLASS_FULL_NAME, through host(), which idles the main looper so posted work has
 * run. Tests then click through and read the started intent from the activity's shadow, or use the
 * fragment manager and the activity controller to remove, detach or recreate the home page and
 * inspect its ViewPager of WebFragment tabs. tabPage() finds a tab's WebView among the pager's
 * children by its content description, which must equal the tab's page title, rather than by child
 * index.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.WenLianOrgIntroduceActivity;
import com.neusoft.snap.activities.feed.FeedListActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.pingan.activity.AdvertActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main tabs' pages against the server stand-in, each opened as the app opens it: the Mine
 * page, the home page's web tabs, the WenLian home's work apps, the organisation introduction and
 * the advert.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabPagesTest {

    /**
     * Returns the controller rather than the activity so recreatedHomePager can recreate it.
     */
    private static ActivityController<CommonFragmentActivity> host(Class<? extends Fragment> page) {
        Intent host = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, page.getName());
        ActivityController<CommonFragmentActivity> controller =
                Robolectric.buildActivity(CommonFragmentActivity.class, host).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static Activity open(Class<? extends Fragment> page) {
        return host(page).get();
    }

    /** The web view shown in the home pager for this tab, told by its title. */
    private static WebView tabPage(ViewPager pager, int tab) {
        // Only pages the pager currently holds as children can be found; a tab with no page makes
        // this throw.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (pager.getAdapter().getPageTitle(tab).equals(child.getContentDescription())) {
                return (WebView) child;
            }
        }
        throw new AssertionError("no page for tab " + tab);
    }

    @Test
    public void mineShowsTheUserAndOpensTheReadHistoryAndTheFeeds() {
        Live.signIn("zhangsan");
        Activity mine = open(MineFragment.class);
        assertEquals("张三", ((TextView) mine.findViewById(R.id.tv_account)).getText().toString());

        mine.findViewById(R.id.read_history_layout).performClick();
        Intent history = shadowOf(mine).getNextStartedActivity();
        assertEquals(H5AppActivity.class.getName(), history.getComponent().getClassName());
        // The history screen is built from the captured intent to check the address its web view
        // loaded.
        Activity page = Robolectric.buildActivity(H5AppActivity.class, history).setup().get();
        assertEquals(UrlConstant.getReadHistoryUrl(),
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        mine.findViewById(R.id.feed_apps).performClick();
        assertEquals(FeedListActivity.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeTabsAreWebPagesLoadedWhenShown() {
        Live.signIn("zhangsan");
        Activity home = open(HomeFragment.class);
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_viewpager);
        // More than one tab is needed for the later tests that move the pager.
        assertTrue(pager.getAdapter().getCount() > 1);
        // The cast requires a FragmentStatePagerAdapter, and the fragment getItem(0) returns must
        // already have a WebView as its root view.
        WebFragment first = (WebFragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        WebView web = (WebView) first.getView();
        String url = shadowOf(web).getLastLoadedUrl();
        // String.valueOf keeps the failure message printable when the address is null.
        assertTrue(String.valueOf(url), url != null && url.startsWith("http"));
        assertEquals(pager.getAdapter().getPageTitle(0), web.getContentDescription());
    }

    @Test
    public void theHomeTabPagesGoWithTheHomePage() {
        Live.signIn("zhangsan");
        FragmentActivity home = (FragmentActivity) open(HomeFragment.class);
        FragmentManager manager = home.getSupportFragmentManager();
        // HomeFragment is found by a tag equal to its class name.
        manager.beginTransaction().remove(manager.findFragmentByTag(HomeFragment.class.getName())).commit();
        manager.executePendingTransactions();
        // Nothing found by the pager id means no tab fragment outlived the home page.
        assertNull(manager.findFragmentById(R.id.home_viewpager));
    }

    @Test
    public void theHomeTabsStayAsTheyWereWhenTheViewIsRecreated() {
        Live.signIn("zhangsan");
        FragmentActivity home = (FragmentActivity) open(HomeFragment.class);
        int tabs = ((ViewPager) home.findViewById(R.id.home_viewpager)).getAdapter().getCount();
        FragmentManager manager = home.getSupportFragmentManager();
        Fragment page = manager.findFragmentByTag(HomeFragment.class.getName());
        // Detaching and attaching again destroys and rebuilds HomeFragment's view while the
        // fragment instance stays.
        manager.beginTransaction().detach(page).commit();
        manager.executePendingTransactions();
        manager.beginTransaction().attach(page).commit();
        manager.executePendingTransactions();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_viewpager);
        // The same count as before the detach means no tabs were lost or added when the view was
        // rebuilt.
        assertEquals(tabs, pager.getAdapter().getCount());
        // the second tab's page, kept by the pager, still loads when it is chosen
        pager.setCurrentItem(1);
        assertNotNull(shadowOf(tabPage(pager, 1)).getLastLoadedUrl());
    }

    /** The home page's pager after its host activity is recreated, as on a rotation. */
    private static ViewPager recreatedHomePager() {
        ActivityController<CommonFragmentActivity> host = host(HomeFragment.class);
        // recreate saves state, destroys the activity and builds a new one, as on a rotation.
        host.recreate();
        ShadowLooper.idleMainLooper();
        // host.get() now returns the new activity, so the pager is looked up there.
        return (ViewPager) host.get().findViewById(R.id.home_viewpager);
    }

    @Test
    public void afterRecreationEachHomeTabGetsItsOwnPage() {
        Live.signIn("zhangsan");
        ViewPager pager = recreatedHomePager();
        // With tab 1 chosen, tab 2 is its neighbour, so the pager should hold a page for it.
        pager.setCurrentItem(1);
        assertNotNull(tabPage(pager, 2));
    }

    @Test
    public void afterRecreationAFarHomeTabOpensAndLoads() {
        Live.signIn("zhangsan");
        ViewPager pager = recreatedHomePager();
        // leaving the first tabs destroys their pages
        pager.setCurrentItem(4);
        // The page for tab 4 must exist and have loaded an address after recreation.
        assertNotNull(shadowOf(tabPage(pager, 4)).getLastLoadedUrl());
    }

    @Test
    public void theWenLianHomeWorkAppOpensTheMicroApps() {
        Live.signIn("zhangsan");
        Activity home = open(WenLianHomeFragment.class);
        GridView apps = (GridView) home.findViewById(R.id.gridView);
        // The work app is the grid's last cell.
        int work = apps.getAdapter().getCount() - 1;
        // The cell's view, its position and, as its id, the same number are passed as a real tap
        // would pass them.
        apps.performItemClick(apps.getAdapter().getView(work, null, apps), work, work);
        Intent open = shadowOf(home).getNextStartedActivity();
        // The intent names TaskFragment for CommonFragmentActivity to host.
        assertEquals(TaskFragment.class.getName(),
                open.getStringExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME));
        final Activity task = Robolectric.buildActivity(CommonFragmentActivity.class, open).setup().get();
        // the seeded micro apps of the user's organisation
        Wait.until(() -> ScreenText.of(task).contains("通知公告"));
    }

    @Test
    public void theOrganisationIntroductionShowsItsTitleAndText() {
        // A plain Activity serves only as the caller whose shadow captures the intent gotoActivity
        // starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Passes a string resource id for the body and 文联简介 for the title bar.
        WenLianOrgIntroduceActivity.gotoActivity(from, R.string.app_name, "文联简介");
        Intent open = shadowOf(from).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(WenLianOrgIntroduceActivity.class, open).setup().get();
        assertEquals("文联简介", ((SnapTitleBar) page.findViewById(R.id.org_introduce_title_bar)).getTitleView().getText().toString());
        assertEquals(page.getString(R.string.app_name),
                ((TextView) page.findViewById(R.id.org_introduce_tv)).getText().toString());
    }

    @Test
    public void theAdvertShowsTheServersAdvertThenTheMainTabs() {
        Live.signIn("zhangsan");
        final Activity advert = Robolectric.buildActivity(AdvertActivity.class).setup().get();
        // The advert must show first; the second wait then covers the move on to the main tabs.
        Wait.until(() -> advert.findViewById(R.id.advert).getVisibility() == View.VISIBLE);
        Wait.until(() -> shadowOf(advert).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(advert).getNextStartedActivity().getComponent().getClassName());
        // The advert finishes itself after starting the main tabs.
        assertTrue(advert.isFinishing());
    }

    @Test
    public void theAdvertMovesOnWhenTheServerHasNoAdvertToGive() {
        // With no user signed in, AdvertActivity is still expected to start MainTabActivity.
        Live.signOut();
        Live.server();
        final Activity advert = Robolectric.buildActivity(AdvertActivity.class).setup().get();
        Wait.until(() -> shadowOf(advert).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(advert).getNextStartedActivity().getComponent().getClassName());
    }
}
