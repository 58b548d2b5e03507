/*
 * Puts a cookie for the local address into CookieManager, opens InformationFragment inside
 * CommonFragmentActivity, and checks that the cookie is gone and that the web view was given
 * UrlConstant.getMicroInfoUrl().
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The information page starts clean: the web cookies a former page left are cleared before it
 * loads its address.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationFragmentTest {

    @Test
    public void openingClearsWebCookiesAndLoadsTheInformationPage() {
        SignedIn.as("infouser");
        // The cookie is set before the fragment exists, so only opening the page can remove it.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "session=old");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, InformationFragment.class.getName());
        Activity page = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        // Idling the main looper runs the work posted during setup, so cookie clearing and the
        // load have happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        WebView web = (WebView) page.findViewById(R.id.fragment_inf_webview);
        // The shadow records the last address passed to the WebView to load.
        assertEquals(UrlConstant.getMicroInfoUrl(), shadowOf(web).getLastLoadedUrl());
    }
}
