/*
 * Drives MainTabActivity through its bottom tab buttons under Robolectric and checks which
 * fragment the support FragmentManager shows, which button is selected, and whether a login screen
 * was started. Sign-in state is set before the activity is built, either through SignedIn.as or
 * through ImHelper.setIsLogin(false). The @After hook logs the SDK user out locally so that state
 * does not carry into the next test. Calling ShadowLooper.idleMainLooper after setup and after
 * each click runs posted work, so fragment transactions have committed before assertShown reads
 * them.
 */
package com.neusoft.snap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.fragments.ContactFragment;
import com.neusoft.snap.fragments.ImFragment;
import com.neusoft.snap.fragments.InformationFragment;
import com.neusoft.snap.fragments.OrgFragment;
import com.neusoft.testing.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main tabs: the information tab opens first; a signed-in user switches to the message,
 * contact and organisation tabs, while a signed-out user is sent to the login screen by them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @After
    public void stopChatConnection() {
        // Runs after every test, whether it passed or failed.
        SnapSdkMain.getInstance().doLocalLogoutUser();
    }

    @Test
    public void signedInUserSwitchesBetweenTabs() {
        SignedIn.as("zhangsan");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Runs the posted work left by setup, so the first tab's fragment has been committed.
        ShadowLooper.idleMainLooper();

        // The information tab is the one shown on open, and its button is selected.
        assertShown(main, InformationFragment.class);
        assertTrue(main.findViewById(R.id.btn_information).isSelected());

        main.findViewById(R.id.btn_conversation).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(main, ImFragment.class);
        assertTrue(main.findViewById(R.id.btn_conversation).isSelected());
        // Selection moves to the new tab's button rather than adding to the old one.
        assertFalse(main.findViewById(R.id.btn_information).isSelected());

        main.findViewById(R.id.btn_address_list).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(main, ContactFragment.class);

        main.findViewById(R.id.btn_org).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(main, OrgFragment.class);
        // Null means none of these taps started another activity, so a signed-in user is never
        // sent to login.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void signedOutUserIsSentToLoginByTheMessageTab() {
        ImHelper.setIsLogin(false);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        main.findViewById(R.id.btn_conversation).performClick();
        ShadowLooper.idleMainLooper();

        // While signed out, the message tab starts LoginActivity instead of switching, and the
        // information tab stays shown.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertShown(main, InformationFragment.class);
    }

    @Test
    public void aNewUserIsGuidedOnceThroughThreeTaps() {
        ImHelper.setIsLogin(false);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View guide = main.findViewById(R.id.ivGuide);
        // A user who has not yet seen the guide overlay gets it on open.
        assertEquals(View.VISIBLE, guide.getVisibility());
        for (int i = 0; i < 3; i++) {
            guide.performClick();
        }
        // After exactly three taps the guide is gone.
        assertEquals(View.GONE, guide.getVisibility());

        // A second activity in the same test sees the guide as already done, so the done state
        // outlives one activity instance.
        MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.ivGuide).getVisibility());
    }

    /** Exactly one tab fragment is visible, and it is of this type. */
    private static void assertShown(MainTabActivity main, Class<? extends Fragment> type) {
        // Walks all fragments of the activity. The null check skips empty entries in the list.
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                // A second visible fragment fails at once, with both fragments named.
                assertNull("two tabs shown: " + shown + ", " + f, shown);
                shown = f;
            }
        }
        // If no fragment is visible, shown stays null; isInstance(null) is false, so the assertion
        // fails with the message "null".
        assertTrue(String.valueOf(shown), type.isInstance(shown));
    }
}
