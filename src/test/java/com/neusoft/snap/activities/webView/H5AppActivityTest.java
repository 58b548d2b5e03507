package com.neusoft.snap.activities.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.webview.SnapJsInterface;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An H5 app page: it opens its address, and its page asks the bridge for a token. */
@RunWith(RobolectricTestRunner.class)
public class H5AppActivityTest {

    private H5AppActivity activity;
    private WebView page;
    private SnapJsInterface bridge;

    @Before
    public void setUp() {
        SignedIn.as("me");
        // as the home tab opens an app (ContactUtils.openH5Activity with H5_URL)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5AppActivity.class)
                .putExtra("H5_URL", LocalServer.base() + "/apps/library")
                .putExtra("H5_TITLE", "Library").putExtra("H5_TITLE_FIX_FLAG", true);
        activity = Robolectric.buildActivity(H5AppActivity.class, open).setup().get();
        page = (WebView) activity.findViewById(R.id.webview);
        bridge = (SnapJsInterface) shadowOf(page).getJavascriptInterface("WebSnapBridge");
    }

    @Test
    public void thePageOpensAndGetsATokenThroughTheBridge() {
        assertEquals(LocalServer.base() + "/apps/library", shadowOf(page).getLastLoadedUrl());
        assertEquals("Library", ((SnapTitleBar) activity.findViewById(R.id.title_bar)).getTitleView().getText().toString());

        LocalServer.route("/co/mobile/token", "{\"code\":0,\"token\":\"tok-42\"}");
        bridge.snap_jsdk_getToken("");
        Wait.until(() -> "javascript:snap_jsdk_sendToken('{\"token\":\"tok-42\"}')".equals(shadowOf(page).getLastLoadedUrl()));
        String asked = LocalServer.last("/co/mobile/token").uri;
        assertTrue(asked, asked.contains("userId=me") && asked.contains("groupId=jx_microinfo"));
    }

    @Test
    public void aRefusedTokenAnswersTheCallWithAnEmptyOne() {
        LocalServer.route("/co/mobile/token", "{\"code\":1,\"msg\":\"no\"}");
        bridge.snap_jsdk_getToken("");
        Wait.until(() -> "javascript:snap_jsdk_sendToken('{\"token\":\"\"}')".equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void thePageCanOpenAnotherPage() {
        bridge.snap_jsdk_push("{\"parameter\":\"" + LocalServer.base() + "/apps/next\",\"title\":\"Next%20page\"}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LocalServer.base() + "/apps/next", next.getStringExtra("H5_URL"));
        assertEquals("Next page", next.getStringExtra("H5_TITLE"));
    }
}
