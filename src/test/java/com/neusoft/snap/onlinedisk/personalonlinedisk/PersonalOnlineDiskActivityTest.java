/*
 * Tests the disk screen in personal and group mode, and also provides the openers other disk tests
 * use. open starts the screen through its actionStartActivity from a plain activity and builds the
 * intent that call started. openMine and openGroup fix the root path, title and disk type for each
 * mode. The tests upload through DiskSteps, reopen the screen to see what the server kept, and
 * check row text such as the formatted size. The group test signs in as two users in turn, so the
 * second user's listing shows what the first one uploaded.
 */
package com.neusoft.snap.onlinedisk.personalonlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

/**
 * The newer disk screen, against the server stand-in: the personal disk (upload, new folder, a
 * folder opening the next level) and, in its group mode, a group's disk whose group id is the one
 * the chat opens it with.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalOnlineDiskActivityTest {

    /**
     * The group id openGroup passes, also used by NetFileDetailActivityTest, so uploads and
     * lookups in different tests reach the same group disk.
     */
    public static final String GROUP = "group-disk-second";

    /** The screen as actionStartActivity opens it; nothing on it until the listing arrives. */
    public static Activity open(String pathId, String name, String type, String chatType, String groupId,
            String userId) {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        // The boolean and the two trailing null arguments are the same for every caller; only the
        // path id, name, type, chat type, group id and user id vary.
        PersonalOnlineDiskActivity.actionStartActivity(starter, pathId, name, type, false, chatType, groupId,
                null, userId, null);
        Intent intent = shadowOf(starter).getNextStartedActivity();
        return Robolectric.buildActivity(PersonalOnlineDiskActivity.class, intent).setup().get();
    }

    public static Activity openMine(String userId) {
        // Both openers start at path id "0", the top level of their disk.
        return open("0", "我的文件", "onlineDiskPersonal", null, null, userId);
    }

    public static Activity openGroup(String userId) {
        return open("0", "群文件", "onlineDiskGroup", "group", GROUP, userId);
    }

    @Test
    public void personalDiskListsUploadsAndNewFoldersAndOpensAFolder() throws Exception {
        Live.signIn("zhangsan");
        final Activity disk = openMine("zhangsan");
        DiskSteps.upload(disk, R.id.online_disk_file_list, DiskSteps.local("report.pdf", new byte[1536]));
        // 1536 bytes are shown as 1.5KB, that is 1536 / 1024 = 1.5.
        assertTrue(ScreenText.of(DiskSteps.row(disk, R.id.online_disk_file_list, "report.pdf")).contains("1.5KB"));

        disk.findViewById(R.id.online_disk_create_iv).performClick();
        Intent create = shadowOf(disk).getNextStartedActivity();
        DiskSteps.confirmFolder(create, "资料");
        // A fresh screen is opened to read the listing from the server, and it is waited on until
        // the new folder appears.
        final Activity again = openMine("zhangsan");
        Wait.until(() -> DiskSteps.findRow(again, R.id.online_disk_file_list, "资料") != null);
        assertTrue(ScreenText.of(again).contains("report.pdf"));

        DiskSteps.row(again, R.id.online_disk_file_list, "资料").performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        // A folder row opens the same activity class one level down, with the folder's name as
        // mCurrentPathName.
        assertEquals(PersonalOnlineDiskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("资料", next.getStringExtra("mCurrentPathName"));
    }

    @Test
    public void aFileDeletedFromItsMenuLeavesTheList() throws Exception {
        Live.signIn("zhangsan");
        final Activity disk = openMine("zhangsan");
        DiskSteps.upload(disk, R.id.online_disk_file_list, DiskSteps.local("old.txt", "x".getBytes("UTF-8")),
                DiskSteps.local("keep.txt", "y".getBytes("UTF-8")));

        // The row's more icon opens an operations dialog, and its delete item then asks for
        // confirmation.
        DiskSteps.row(disk, R.id.online_disk_file_list, "old.txt").findViewById(R.id.online_disk_file_more_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pan_operate_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        Wait.until(() -> DiskSteps.findRow(disk, R.id.online_disk_file_list, "old.txt") == null);

        // Reopening shows the deletion reached the server: keep.txt is listed and old.txt is not.
        final Activity again = openMine("zhangsan");
        Wait.until(() -> DiskSteps.findRow(again, R.id.online_disk_file_list, "keep.txt") != null);
        assertNull(DiskSteps.findRow(again, R.id.online_disk_file_list, "old.txt"));
    }

    @Test
    public void groupDiskShowsWhatAMemberUploaded() throws Exception {
        Live.signIn("lisi");
        // 2048 bytes are shown as 2.0KB, so one decimal place is kept even for a whole number.
        DiskSteps.upload(openGroup("lisi"), R.id.online_disk_file_list, DiskSteps.local("roster.xls", new byte[2048]));

        Live.signIn("zhangsan");
        final Activity disk = openGroup("zhangsan");
        // The second user's listing arrives from the server, so the row appears only after that
        // request returns.
        Wait.until(() -> DiskSteps.findRow(disk, R.id.online_disk_file_list, "roster.xls") != null);
        assertTrue(ScreenText.of(DiskSteps.row(disk, R.id.online_disk_file_list, "roster.xls")).contains("2.0KB"));
    }
}
