/*
 * Exercises the folder picker used for moving, reached from the single-file row menu and from the
 * multi-select screen. Each step builds the next activity from the intent the previous one
 * started, so the picker runs once for the root and once for the chosen folder. The move is
 * confirmed in the second picker's dialog. The first test expects the file to leave the root and
 * appear in the target folder, with both pickers finishing. The second expects the server's
 * refusal toast and every screen left open when a folder is moved into itself.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.nmaf.utils.PanUtils;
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
import org.robolectric.shadows.ShadowToast;

/** Moving a file from the row menu, against the server stand-in: the picker opens a folder and moves it there. */
@RunWith(RobolectricTestRunner.class)
public class MoveFolderOrFileActivityTest {

    @Test
    public void fileIsMovedIntoTheChosenFolder() throws Exception {
        Live.signIn("zhangsan");
        final Activity disk = OnlineDiskActivityTest.open("0", "我的文件");
        DiskSteps.newFolder(disk, R.id.iv_file_create, R.id.mListView, "归档");
        DiskSteps.upload(disk, R.id.mListView, DiskSteps.local("report.pdf", "%PDF".getBytes("UTF-8")));

        DiskSteps.row(disk, R.id.mListView, "report.pdf").findViewById(R.id.iv_filemore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pan_operate_move).performClick();
        Intent picker = shadowOf(disk).getNextStartedActivity();
        final Activity root = Robolectric.buildActivity(MoveFolderOrFileActivity.class, picker).setup().get();
        // The root picker fills its list asynchronously, so rows are looked up only after findRow
        // sees the folder.
        Wait.until(() -> DiskSteps.findRow(root, R.id.mListView, "归档") != null);
        DiskSteps.row(root, R.id.mListView, "归档").performClick();
        // Tapping a folder in the picker starts another picker for that folder; its intent also
        // carries the folder id used below to reopen it in the disk list.
        Intent into = shadowOf(root).getNextStartedActivity();
        final Activity folder = Robolectric.buildActivity(MoveFolderOrFileActivity.class, into).setup().get();
        folder.findViewById(R.id.tvMove).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();

        Wait.until(() -> "移动成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both picker levels must close after a successful move, not only the one whose button was
        // pressed.
        assertTrue(root.isFinishing() && folder.isFinishing());
        Wait.until(() -> DiskSteps.findRow(disk, R.id.mListView, "report.pdf") == null);
        assertTrue(ScreenText.of(OnlineDiskActivityTest.open(into.getStringExtra(PanUtils.CURRENT_PATH_ID), "归档"))
                .contains("report.pdf"));
        // The path name extra passed on by the picker is the folder's display name.
        assertEquals("归档", into.getStringExtra(PanUtils.CURRENT_PATH_NAME));
        assertFalse(ScreenText.of(OnlineDiskActivityTest.open("0", "我的文件")).contains("report.pdf"));
    }

    @Test
    public void aFolderMovedIntoItselfStaysAndTheServersMessageShows() throws Exception {
        Live.signIn("zhangsan");
        final Activity disk = OnlineDiskActivityTest.open("0", "我的文件");
        DiskSteps.newFolder(disk, R.id.iv_file_create, R.id.mListView, "草稿");

        disk.findViewById(R.id.iv_file_multi).performClick();
        final Activity multi = Robolectric.buildActivity(MultiFileActivity.class, shadowOf(disk).getNextStartedActivity()).setup().get();
        // The folder is selected on the multi-select screen and then moved into the picker's view
        // of that same folder, which the server refuses.
        DiskSteps.row(multi, R.id.mListView, "草稿").performClick();
        multi.findViewById(R.id.tvMove).performClick();
        final Activity root = Robolectric.buildActivity(MoveFolderOrFileActivity.class, shadowOf(multi).getNextStartedActivity()).setup().get();
        Wait.until(() -> DiskSteps.findRow(root, R.id.mListView, "草稿") != null);
        DiskSteps.row(root, R.id.mListView, "草稿").performClick();
        final Activity folder = Robolectric.buildActivity(MoveFolderOrFileActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
        folder.findViewById(R.id.tvMove).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();

        Wait.until(() -> "不能移动到自身或其子文件夹中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(root.isFinishing() || folder.isFinishing() || multi.isFinishing());
    }
}
