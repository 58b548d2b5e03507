/*
 * Uploads three files, opens the multi-select screen from the disk's button, selects the first and
 * third rows and confirms deletion in the dialog. The multi-select screen must finish and the
 * original disk list must drop one.txt. A freshly opened root must keep two.txt and lack both
 * deleted names.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.R;
import com.neusoft.testing.DiskSteps;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Several files at once (first generation), against the server stand-in: two selected and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MultiFileActivityTest {

    @Test
    public void selectedFilesAreDeletedTogether() throws Exception {
        Live.signIn("zhangsan");
        final Activity disk = OnlineDiskActivityTest.open("0", "我的文件");
        DiskSteps.upload(disk, R.id.mListView, DiskSteps.local("one.txt", "1".getBytes("UTF-8")),
                DiskSteps.local("two.txt", "2".getBytes("UTF-8")), DiskSteps.local("three.txt", "3".getBytes("UTF-8")));

        disk.findViewById(R.id.iv_file_multi).performClick();
        Intent start = shadowOf(disk).getNextStartedActivity();
        final Activity multi = Robolectric.buildActivity(MultiFileActivity.class, start).setup().get();
        DiskSteps.row(multi, R.id.mListView, "one.txt").performClick();
        // On this screen a row tap toggles selection, so two taps on different rows select both
        // files.
        DiskSteps.row(multi, R.id.mListView, "three.txt").performClick();
        multi.findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();

        Wait.until(multi::isFinishing);
        // Waiting on the original list shows that it refreshes after the multi-select screen
        // closes, not only that a new screen is correct.
        Wait.until(() -> DiskSteps.findRow(disk, R.id.mListView, "one.txt") == null);
        // A new screen reads the listing from the server again, so this check does not rest on the
        // old list's state.
        List<String> left = ScreenText.of(OnlineDiskActivityTest.open("0", "我的文件"));
        assertTrue(left.toString(), left.contains("two.txt"));
        assertFalse(left.toString(), left.contains("one.txt") || left.contains("three.txt"));
    }
}
