/*
 * Opens H5AppActivity on the privacy address with a fixed title and takes the JavaScript object
 * registered under WebSnapBridge from the web view's shadow. The tests then call bridge methods as
 * page script would. One test checks the loaded address and the title, and that a token request is
 * answered by loading a javascript: URL calling snap_jsdk_sendToken with a non-empty token. The
 * other checks that a push request starts another H5AppActivity with the given address and a
 * decoded title.
 */
package com.neusoft.snap.activities.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.webview.SnapJsInterface;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An H5 app page against the server stand-in: it opens its address, and its page asks the bridge for a token. */
@RunWith(RobolectricTestRunner.class)
public class H5AppActivityTest {

    private H5AppActivity activity;
    private WebView page;
    private SnapJsInterface bridge;

    @Before
    public void setUp() {
        // Signs in first, since the token the bridge hands out belongs to the signed-in user.
        Live.signIn("zhangsan");
        // as the main tab opens the privacy page (H5AppActivity.gotoActivity with H5_URL)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5AppActivity.class)
                .putExtra("H5_URL", UrlConstant.getPrivacyUrl())
                .putExtra("H5_TITLE", "Privacy").putExtra("H5_TITLE_FIX_FLAG", true);
        activity = Robolectric.buildActivity(H5AppActivity.class, open).setup().get();
        page = (WebView) activity.findViewById(R.id.webview);
        // The cast holds only if the activity registered a SnapJsInterface under this name by the
        // end of setup.
        bridge = (SnapJsInterface) shadowOf(page).getJavascriptInterface("WebSnapBridge");
    }

    @Test
    public void thePageOpensAndGetsATokenThroughTheBridge() {
        assertEquals(UrlConstant.getPrivacyUrl(), shadowOf(page).getLastLoadedUrl());
        assertEquals("Privacy", ((SnapTitleBar) activity.findViewById(R.id.title_bar)).getTitleView().getText().toString());

        // The reply comes back asynchronously as a javascript: URL loaded into the same web view,
        // so the last loaded URL is polled.
        bridge.snap_jsdk_getToken("");
        String prefix = "javascript:snap_jsdk_sendToken('{\"token\":\"";
        Wait.until(() -> shadowOf(page).getLastLoadedUrl().startsWith(prefix));
        // A quote right after the prefix would mean an empty token, so this requires at least one
        // token character.
        assertTrue(shadowOf(page).getLastLoadedUrl(), !shadowOf(page).getLastLoadedUrl().startsWith(prefix + "\""));
    }

    @Test
    public void thePageCanOpenAnotherPage() {
        // The title is sent URL-encoded, with %20 for the space, and is expected decoded as Next
        // page in the started intent.
        bridge.snap_jsdk_push("{\"parameter\":\"" + UrlConstant.getMicroInfoUrl() + "\",\"title\":\"Next%20page\"}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The push starts a new H5AppActivity rather than loading the address into the current
        // page.
        assertEquals(H5AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UrlConstant.getMicroInfoUrl(), next.getStringExtra("H5_URL"));
        assertEquals("Next page", next.getStringExtra("H5_TITLE"));
    }
}
