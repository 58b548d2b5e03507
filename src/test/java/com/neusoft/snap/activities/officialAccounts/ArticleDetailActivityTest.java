package com.neusoft.snap.activities.officialAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

/** An official account's article, opened from its message: the page loads and can be collected. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    private ArticleDetailActivity open() {
        OfficialAccountsMsgVO article = new OfficialAccountsMsgVO();
        article.setArticleId("a1");
        article.setTitle("Spring Exhibition");
        article.setUrl(LocalServer.base() + "/article/a1");
        article.setTime(1009L);
        article.setPubAccountId("pa1");
        article.setPubAccountName("Arts Daily");
        // as the chat's article row starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("OFFCIAL_ACCOUNT_ARTICLE", article).putExtra("H5_TITLE_FIX_FLAG", true);
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    @Before
    public void setUp() {
        SignedIn.as("me");
    }

    @Test
    public void theArticleLoadsAndIsCollectedWithItsReadingTime() throws Exception {
        LocalServer.route("/snap-app-im/collection/add", "{\"code\":\"0\",\"msg\":\"收藏成功\"}");
        ArticleDetailActivity activity = open();
        SnapTitleBar title = (SnapTitleBar) activity.findViewById(R.id.title_bar);
        assertEquals("Arts Daily", title.getTitleView().getText().toString());
        WebView page = (WebView) activity.findViewById(R.id.webview);
        assertEquals(LocalServer.base() + "/article/a1", shadowOf(page).getLastLoadedUrl());

        title.getRightLayout().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.off_account_collection).performClick();

        Wait.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        LocalServer.Request sent = LocalServer.last("/collection/add");
        assertNotNull(sent);
        String body = URLDecoder.decode(sent.body, "UTF-8");
        assertTrue(body, body.contains("id=a1") && body.contains("type=public_account_article")
                && body.contains("extraParams={\"time\":1009}"));
    }

    @Test
    public void aFailedCollectSaysTheNetworkFailed() {
        LocalServer.route("/snap-app-im/collection/add", 500, "{}");
        ArticleDetailActivity activity = open();
        ((SnapTitleBar) activity.findViewById(R.id.title_bar)).getRightLayout().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.off_account_collection).performClick();
        Wait.until(() -> activity.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
