/*
 * Opens ArticleDetailActivity for article art-1 and calls the Cordova bridge's exec directly, the
 * way page script would. setUp signs in and builds the activity with the article VO and the
 * title-flag extra. It then takes the object registered on the WebView under "_cordovaNative" and
 * checks that the article URL was the last one loaded. One test pushes a URL and expects
 * H5AppActivity with that URL in H5_URL; the other shares the article and expects a
 * "cordova_share" fragment.
 */
package com.neusoft.snap.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.officialAccounts.ArticleDetailActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.cordova.CordovaConstant;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.neusoft.testing.Live;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Cordova page (an official account's article, served by the server stand-in) calling the app through its bridge plug-in. */
@RunWith(RobolectricTestRunner.class)
public class SnapCallBridgeTest {

    private ArticleDetailActivity page;
    private CordovaWebView.Bridge bridge;

    @Before
    public void setUp() {
        Live.signIn("zhangsan");
        // an article of the seeded official account, as its message carries it
        OfficialAccountsMsgVO article = new OfficialAccountsMsgVO();
        article.setArticleId("art-1");
        // The article URL is built from getImUrl so that it matches what setUp later asserts as
        // the loaded URL.
        article.setUrl(UrlConstant.getImUrl() + "publicaccount/article/art-1");
        article.setPubAccountName("Arts Daily");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("OFFCIAL_ACCOUNT_ARTICLE", article).putExtra("H5_TITLE_FIX_FLAG", true);
        page = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        WebView view = (WebView) page.findViewById(R.id.webview);
        // The WebView shadow returns the object that was added through addJavascriptInterface
        // under that name, and it is cast to the Bridge type.
        bridge = (CordovaWebView.Bridge) shadowOf(view).getJavascriptInterface("_cordovaNative");
        assertEquals(UrlConstant.getImUrl() + "publicaccount/article/art-1", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void thePagePushesAnotherPage() {
        // The exec arguments are service, action, callback id and a JSON array holding one object.
        // In that object, "sel" picks the native call and "parameter" carries its argument: a URL
        // string here, an object for sharing.
        bridge.exec(CordovaConstant.CORDOVA_BRIDGE_NAME, CordovaConstant.CORDOVA_ACTION, "cb1",
                "[{\"sel\":\"snap_jsdk_push\",\"parameter\":\"" + UrlConstant.getMicroInfoUrl() + "\"}]");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(H5AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UrlConstant.getMicroInfoUrl(), next.getStringExtra("H5_URL"));
    }

    @Test
    public void thePageSharesItsArticle() {
        bridge.exec(CordovaConstant.CORDOVA_BRIDGE_NAME, CordovaConstant.CORDOVA_ACTION, "cb2",
                "[{\"sel\":\"snap_jsdk_share\",\"parameter\":{\"title\":\"Spring Exhibition\",\"brief\":\"Opens Monday\","
                        + "\"url\":\"" + UrlConstant.getImUrl() + "publicaccount/article/art-1\",\"avatar\":\"\"}}]");
        // Fragment transactions run on the main looper, so it is idled before the fragment is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("cordova_share"));
    }
}
