/*
 * Runs the app's start path end to end under Robolectric. The launcher intent opens
 * SplashActivity, and each recorded started intent is then built by hand into StartPageActivity,
 * LoginActivity and MainTabActivity, because Robolectric records started activities instead of
 * launching them. Each screen's visible texts are printed through print and collect. The first
 * test signs in a user seeded by Live.server() with the password read back from it. The second
 * marks the start page as seen and signs in first, so the splash routes straight to the main tabs;
 * the test then waits for the user info to refresh.
 */
package com.neusoft.snap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.activities.account.StartPageActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a user does, against the server stand-in: SnapApplication, then the launcher's
 * SplashActivity, which asks its permissions and routes on. Prints which screen shows and what it
 * says.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The start: the stand-in, then the launcher's SplashActivity, the start page, the login
     * screen, and a seeded user (-Dstart.user, zhangsan by default) signing in to the main tabs.
     */
    @Test
    public void firstStartShowsTheStartPageThenSignsInToTheMainTabs() {
        // Started first, before any activity is built.
        Live.server();
        // Granted up front so the splash finds these permissions already held and goes on to
        // route.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE");
        // Builds the intent the launcher would send, taken from the package manager for the app's
        // own package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        print(splash);
        // Advances the main looper by one second so that delayed routing posted by the splash can
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has routed on.
        assertTrue(splash.isFinishing());
        Activity start = Robolectric.buildActivity(StartPageActivity.class, next).setup().get();
        print(start);
        // Clicked by its visible label through click, since the button is found by text rather
        // than by id.
        click(start, "立即体验");

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        print(login);
        // The user can be chosen with the system property start.user, for example
        // -Dstart.user=lisi; it defaults to zhangsan.
        String user = System.getProperty("start.user", "zhangsan");
        ((EditText) login.findViewById(R.id.loginusername)).setText(user);
        ((EditText) login.findViewById(R.id.loginpassword)).setText(
                Live.server().user(user).get("password").getAsString());
        login.findViewById(R.id.loginBtn).performClick();
        // Polls until login finishes, which marks that sign-in completed and the next screen was
        // started.
        Wait.until(() -> login.isFinishing());

        next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // The signed-in user id is the one typed in, so the profile was set from this login.
        assertEquals(user, UserProfileManager.getInstance().getCurrentUserId());
        print(Robolectric.buildActivity(MainTabActivity.class, next).setup().get());
    }

    @Test
    public void startAfterSignInRefreshesTheUserAndOpensTheMainTabs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE");
        // Sets start to false in the "neusoft-start" preferences (mode 0 is MODE_PRIVATE), marking
        // the start page as already seen. commit writes synchronously, so the splash reads the
        // value.
        RuntimeEnvironment.getApplication().getSharedPreferences("neusoft-start", 0).edit()
                .putBoolean("start", false).commit();
        Live.signIn("lisi");
        // Stores a profile that holds only the user id, so the user name can appear only after the
        // splash refreshes the profile.
        UserProfileManager.getInstance().updateCurrentUserInfo("{\"userId\":\"lisi\"}");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The name 李四 comes only from the refreshed profile, so its arrival shows that the refresh
        // happened.
        Wait.until(() -> "李四".equals(UserProfileManager.getInstance().getCurrentUserInfo().getUserName()));
    }

    /**
     * Clicks the first TextView, in tree order, whose text equals the given text exactly. If none
     * matches, it throws an AssertionError naming the text and the activity.
     */
    private static void click(Activity activity, String text) {
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " on " + activity);
    }

    /**
     * Returns a pre-order list of the root and all its descendants, hidden ones included.
     */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " " + texts);
    }

    /**
     * Skips an invisible or gone view together with its whole subtree. It records non-empty
     * TextView texts, button labels included, in tree order.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
