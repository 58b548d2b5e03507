/*
 * Builds a personal disk holding one file and one folder, moves the file into the folder through
 * multi-select, and checks both levels afterwards. Each screen is built by hand from the intent
 * the previous screen started: the disk, the multi-select screen, the move picker at the root, and
 * a second picker inside the folder. The move is confirmed from that inner picker, and both
 * pickers finish once it completes.
 */
package com.neusoft.snap.onlinedisk.move;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.R;
import com.neusoft.snap.onlinedisk.multiselect.MultiSelectActivity;
import com.neusoft.snap.onlinedisk.personalonlinedisk.PersonalOnlineDiskActivityTest;
import com.neusoft.testing.DiskSteps;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Moving selected files on the newer disk screen into a folder, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoveFileActivityTest {

    @Test
    public void selectedFileIsMovedIntoTheChosenFolder() throws Exception {
        Live.signIn("zhangsan");
        final Activity disk = PersonalOnlineDiskActivityTest.openMine("zhangsan");
        DiskSteps.upload(disk, R.id.online_disk_file_list, DiskSteps.local("photo-list.txt", "p".getBytes("UTF-8")));
        disk.findViewById(R.id.online_disk_create_iv).performClick();
        // The create button starts a folder-name screen, and confirmFolder completes it from that
        // intent.
        DiskSteps.confirmFolder(shadowOf(disk).getNextStartedActivity(), "相册");
        // A fresh root screen reloads the listing, and the wait lasts until the new folder is in
        // it.
        final Activity root = PersonalOnlineDiskActivityTest.openMine("zhangsan");
        Wait.until(() -> DiskSteps.findRow(root, R.id.online_disk_file_list, "相册") != null);

        root.findViewById(R.id.online_disk_multi_iv).performClick();
        Activity multi = Robolectric.buildActivity(MultiSelectActivity.class, shadowOf(root).getNextStartedActivity())
                .setup().get();
        DiskSteps.row(multi, R.id.online_disk_file_list, "photo-list.txt").performClick();
        // With the file selected, the move button starts MoveFileActivity, which lists the folders
        // to move into.
        multi.findViewById(R.id.online_disk_multi_move_tv).performClick();
        final Activity picker = Robolectric.buildActivity(MoveFileActivity.class, shadowOf(multi).getNextStartedActivity())
                .setup().get();
        Wait.until(() -> DiskSteps.findRow(picker, R.id.online_disk_file_list, "相册") != null);
        DiskSteps.row(picker, R.id.online_disk_file_list, "相册").performClick();
        // Clicking a folder in the picker starts another picker at that folder; the intent's
        // mCurrentPathId is the folder's id, which is used again below to open the folder
        // directly.
        Intent into = shadowOf(picker).getNextStartedActivity();
        final Activity folder = Robolectric.buildActivity(MoveFileActivity.class, into).setup().get();
        // Pressing move in the inner picker moves the selection into the folder that picker shows.
        folder.findViewById(R.id.online_disk_move_tv).performClick();

        // The move counts as done only when both the inner and the outer picker have finished.
        Wait.until(() -> folder.isFinishing() && picker.isFinishing());
        final Activity album = PersonalOnlineDiskActivityTest.open(into.getStringExtra("mCurrentPathId"), "相册",
                "onlineDiskPersonal", null, null, "zhangsan");
        Wait.until(() -> DiskSteps.findRow(album, R.id.online_disk_file_list, "photo-list.txt") != null);
        final Activity top = PersonalOnlineDiskActivityTest.openMine("zhangsan");
        Wait.until(() -> DiskSteps.findRow(top, R.id.online_disk_file_list, "相册") != null);
        // This check runs after waiting for the folder row, so the root listing has loaded and the
        // missing file is not merely a list that is still empty.
        assertTrue(DiskSteps.findRow(top, R.id.online_disk_file_list, "photo-list.txt") == null);
    }
}
