/*
 * Uploads three files, selects the first and last on the multi-select screen, deletes them with
 * one confirmation, and reloads the disk to see that only the middle file is left. The
 * multi-select screen is built from the intent started by the disk's multi button. It finishes
 * once the deletion is done, which the test waits for before reloading.
 */
package com.neusoft.snap.onlinedisk.multiselect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.R;
import com.neusoft.snap.onlinedisk.personalonlinedisk.PersonalOnlineDiskActivityTest;
import com.neusoft.testing.DiskSteps;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Selecting several files on the newer disk screen, against the server stand-in, and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectActivityTest {

    @Test
    public void selectedFilesAreDeletedTogether() throws Exception {
        Live.signIn("zhangsan");
        final Activity disk = PersonalOnlineDiskActivityTest.openMine("zhangsan");
        DiskSteps.upload(disk, R.id.online_disk_file_list, DiskSteps.local("a.txt", "a".getBytes("UTF-8")),
                DiskSteps.local("b.txt", "b".getBytes("UTF-8")), DiskSteps.local("c.txt", "c".getBytes("UTF-8")));

        disk.findViewById(R.id.online_disk_multi_iv).performClick();
        Intent start = shadowOf(disk).getNextStartedActivity();
        final Activity multi = Robolectric.buildActivity(MultiSelectActivity.class, start).setup().get();
        // On this screen a row click selects the file, so a.txt and c.txt are selected and b.txt
        // is not.
        DiskSteps.row(multi, R.id.online_disk_file_list, "a.txt").performClick();
        DiskSteps.row(multi, R.id.online_disk_file_list, "c.txt").performClick();
        multi.findViewById(R.id.online_disk_multi_delete_tv).performClick();
        // The delete button asks for confirmation, and nothing is deleted until OK is pressed.
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();

        Wait.until(multi::isFinishing);
        final Activity again = PersonalOnlineDiskActivityTest.openMine("zhangsan");
        // Waiting for b.txt shows the reloaded listing has arrived, so the absence of a.txt and
        // c.txt afterwards means both were deleted.
        Wait.until(() -> DiskSteps.findRow(again, R.id.online_disk_file_list, "b.txt") != null);
        assertTrue(DiskSteps.findRow(again, R.id.online_disk_file_list, "a.txt") == null
                && DiskSteps.findRow(again, R.id.online_disk_file_list, "c.txt") == null);
    }
}
