package com.neusoft.snap.activities.webView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.activity.WebViewActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Web pages against the server stand-in (feedback, the community page, a pingan page): each asks
 * for the signed-in user's token, then opens its page with the token the server gave.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private static String opened(Activity page) {
        final WebView web = (WebView) page.findViewById(R.id.webview);
        Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null
                && shadowOf(web).getLastLoadedUrl().contains("urlToken="));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void theWebPagesOpenWithATokenFromTheServer() {
        Live.signIn("zhangsan");
        // as the Mine tab's feedback row starts it
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        String url = opened(feedback);
        String base = UrlConstant.getOhwYaaUrl() + "snapfeedback.org/home/index?urlToken=";
        assertTrue(url, url.startsWith(base) && url.length() > base.length());

        // as the apps' "shequ" entry starts it
        Activity community = Robolectric.buildActivity(CommunityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class)).setup().get();
        url = opened(community);
        base = UrlConstant.getOhwYaaUrl() + "home/index?urlToken=";
        assertTrue(url, url.startsWith(base) && url.length() > base.length());

        // as a product's "more" opens its page, with the search words and the pingan token
        Intent product = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", UrlConstant.getOhwYaaUrl() + "home/index").putExtra("type", 1).putExtra("name", "loan");
        Activity web = Robolectric.buildActivity(WebViewActivity.class, product).setup().get();
        final WebView view = (WebView) web.findViewById(R.id.pingan_webview);
        Wait.until(() -> shadowOf(view).getLastLoadedUrl() != null);
        url = shadowOf(view).getLastLoadedUrl();
        base = UrlConstant.getOhwYaaUrl() + "home/index?query=loan&urlToken=";
        assertTrue(url, url.startsWith(base) && url.length() > base.length());
    }
}
