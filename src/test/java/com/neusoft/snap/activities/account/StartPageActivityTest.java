/*
 * Builds the start page and finds its start button by label anywhere in the window's view tree.
 * After clicking it, the test checks three effects: the login screen was started, the start page
 * is finishing, and the start flag in the preference file is now false. The flag is read with a
 * default of true, so the check fails both when the flag is true and when it was never written.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run start page: its button marks the start page as seen and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

    @Test
    public void startButtonOpensLoginAndIsNotShownAgain() {
        Activity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();

        // findButton returns null if no button carries this text, and the click then throws a
        // NullPointerException.
        findButton(start.getWindow().getDecorView(), "立即体验").performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("neusoft-start", 0)
                .getBoolean("start", true));
    }

    /**
     * Depth-first search in child order: a view is tested before its children, and the first match
     * found is returned.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        // Only a ViewGroup has children to search; a leaf view that is not the button ends this
        // branch with null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
