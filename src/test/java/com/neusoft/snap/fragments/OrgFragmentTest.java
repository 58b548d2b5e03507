/*
 * Hosts the organisation fragment inside CommonFragmentActivity, which picks the fragment to show
 * from a class name passed as an intent extra, and checks the text on the resulting screen. Each
 * test builds its own activity from scratch with Robolectric, so the two tests share no state and
 * differ only in which entries they look for.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.testing.ScreenText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The organisation page: the chairman group and the committees its resources describe are shown. */
@RunWith(RobolectricTestRunner.class)
public class OrgFragmentTest {

    @Test
    public void chairmenAndCommitteesAreShown() {
        // The intent has to target CommonFragmentActivity, because that activity decides which
        // fragment to inflate from the extra set on the next line.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class);
        intent.putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, OrgFragment.class.getName());
        Activity activity = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();

        List<String> shown = ScreenText.of(activity);
        // The whole list is passed as the assertion message, so a failure prints every text that
        // was on screen.
        assertTrue(shown.toString(), shown.contains("主席团成员一"));
        assertTrue(shown.toString(), shown.contains("理论研究委员会"));
    }

    @Test
    public void partyBranchAndCreationCentresAreShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class);
        intent.putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, OrgFragment.class.getName());
        Activity activity = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();

        List<String> shown = ScreenText.of(activity);
        assertTrue(shown.toString(), shown.contains("党支部书记"));
        assertTrue(shown.toString(), shown.contains("文学创作中心"));
    }
}
