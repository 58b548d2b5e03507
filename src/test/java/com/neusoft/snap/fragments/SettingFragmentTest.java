/*
 * Opens the settings fragment in CommonFragmentActivity and drives its sign-out and version-check
 * rows against replies set on LocalServer. Each test signs a user in, fixes the server's answers,
 * clicks, and then waits with Wait.until for the asynchronous work. Only then does it inspect
 * LocalServer's request log, the started intents, the toasts and the dialogs. The update test
 * changes process-wide state, namely the external storage root and FileProvider's static cache,
 * and restores both in a finally block so later tests see them as before.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

/**
 * Signing out from the settings screen (opened from the mine screen): the server is told, the
 * session and auto login are dropped and the login screen opens. Its version check: the server's
 * answer offers an update, which downloads and goes to the installer; no newer version and a
 * failed check are told apart.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void signOutClearsTheSessionAndOpensLogin() {
        SignedIn.as("zhangsan");
        // The cookie's domain and path match the local server's host and the /co path, so its
        // removal from the shared client's cookie store can be checked after sign-out.
        BasicClientCookie session = new BasicClientCookie("JSESSIONID", "s1");
        session.setDomain("127.0.0.1");
        session.setPath("/co");
        SnapHttpClient.getClient().getCookieStore().addCookie(session);
        LocalServer.route("/co/mobile/logout", "{\"code\":\"0\",\"msg\":\"ok\"}");
        // With the log emptied, LocalServer.last can only find a logout request made by this test.
        LocalServer.requestLog().clear();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class);
        open.putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, SettingFragment.class.getName());
        final Activity settings = Robolectric.buildActivity(CommonFragmentActivity.class, open).setup().get();
        // Idling runs the fragment's posted setup so the logout view is ready to be clicked.
        ShadowLooper.idleMainLooper();

        settings.findViewById(R.id.logout).performClick();
        // The logout click only shows a confirmation dialog; nothing is sent until that dialog's
        // OK button is pressed.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        // Sign-out completes asynchronously, and the activity finishing marks its end; only then
        // are the request, the next activity and the cleared state checked.
        Wait.until(() -> settings.isFinishing());
        assertEquals("POST", LocalServer.last("/co/mobile/logout").method);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Sign-out must drop each of these: the auto-login flag, both IM login flags and every
        // cookie.
        assertFalse(UserProfileManager.getInstance().getLastLoginInfo().isAutoLogin());
        assertFalse(ImHelper.isLogin());
        assertFalse(ImHelper.isImLogined());
        assertTrue(SnapHttpClient.getClient().getCookieStore().getCookies().isEmpty());
    }

    @Test
    public void versionCheckOffersTheUpdateAndDownloadsIt() {
        SignedIn.as("settinguser");
        // The reply's downloadUri points back at LocalServer, so the download the dialog starts is
        // served by the /download/ route below; versionNum 9.9 reappears in the expected dialog
        // text.
        LocalServer.route("/co/mobile/version/lastest", "{\"version\":{\"downloadUri\":\"" + LocalServer.base()
                + "/download/snap.apk\",\"versionNum\":\"9.9\",\"updateInfo\":\"new things\"}}");
        LocalServer.route("/download/", "APK-BYTES");
        // On a device the app's external files lie under the external storage the file provider
        // shares; Robolectric keeps the two apart. The provider also keeps the roots of the first
        // app that asked, which an earlier test's was.
        File storage = Environment.getExternalStorageDirectory();
        File appFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // External storage is moved to the directory three levels above the app's external files
        // directory, so the downloaded APK lies under a root FileProvider can build an install URI
        // for.
        ShadowEnvironment.setExternalStorageDirectory(appFiles.getParentFile().getParentFile().getParentFile().toPath());
        // Replacing sCache with an empty map makes FileProvider read its roots again, now under
        // the storage just set, rather than reuse the roots cached earlier.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        try {
            final Activity page = openSettings();

            page.findViewById(R.id.row_updateApp).performClick();
            // The offer appears only after the version request returns, so the wait looks for a
            // SnapAlertDialog and not for any dialog.
            Wait.until(() -> ShadowDialog.getLatestDialog() instanceof SnapAlertDialog);
            Dialog offer = ShadowDialog.getLatestDialog();
            // The version request carries the signed-in user's id as a query parameter.
            assertTrue(LocalServer.last("/version/lastest").uri.contains("userId=settinguser"));
            String text = ((TextView) offer.findViewById(R.id.tvContent)).getText().toString();
            // The content is soft_update_default formatted with versionNum, then a newline, then
            // the server's updateInfo, so here it is that string with 9.9 filled in, followed by
            // "\nnew things".
            assertEquals(page.getString(R.string.soft_update_default, "9.9") + "\nnew things", text);

            offer.findViewById(R.id.btnOk).performClick();
            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
            // next line can still take it.
            Wait.until(() -> shadowOf(page).peekNextStartedActivity() != null);
            Intent install = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // A request for the APK reaching the server shows the file was fetched before the
            // installer intent was started.
            assertTrue(LocalServer.last("/download/snap.apk") != null);
        } finally {
            // Both process-wide changes are undone even when an assertion fails, so later tests
            // get the original storage root and an empty provider cache.
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
            ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        }
    }

    @Test
    public void noNewerVersionAndFailedCheckAreToldApart() {
        SignedIn.as("settinguser");
        // A version object without fields counts as no newer version: the no-need toast appears
        // and the row stays enabled for another check.
        LocalServer.route("/co/mobile/version/lastest", "{\"version\":{}}");
        final Activity page = openSettings();
        page.findViewById(R.id.row_updateApp).performClick();
        Wait.until(() -> page.getString(R.string.soft_no_need_update).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.findViewById(R.id.row_updateApp).isEnabled());

        // A 500 reply is a failed check, which shows soft_update_error instead of the no-update
        // toast; reusing the same page also shows the row works a second time.
        LocalServer.route("/co/mobile/version/lastest", 500, "{}");
        page.findViewById(R.id.row_updateApp).performClick();
        Wait.until(() -> page.getString(R.string.soft_update_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Settings as the Mine tab opens it. */
    private static Activity openSettings() {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, SettingFragment.class.getName());
        Activity page = Robolectric.buildActivity(CommonFragmentActivity.class, settings).setup().get();
        ShadowLooper.idleMainLooper();
        return page;
    }
}
