/*
 * Drives the rename flow end to end through Robolectric. Each test signs in, opens a disk screen
 * through the PersonalOnlineDiskActivityTest helpers, and uploads a local file with DiskSteps. It
 * then opens that row's more menu and picks rename in the dialog. Robolectric does not launch
 * started activities itself, so the intent recorded by the disk screen is passed to buildActivity
 * to get the ReNameActivity. Saving goes through the title bar's right button and a confirming
 * dialog. The tests then open a fresh disk screen and poll until the renamed row is listed.
 */
package com.neusoft.snap.onlinedisk.rename;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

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

/** Renaming a file from the newer disk screen's row menu, against the server stand-in: the suffix stays. */
@RunWith(RobolectricTestRunner.class)
public class ReNameActivityTest {

    @Test
    public void fileIsRenamedKeepingItsSuffix() throws Exception {
        Live.signIn("zhangsan");
        final Activity disk = PersonalOnlineDiskActivityTest.openMine("zhangsan");
        DiskSteps.upload(disk, R.id.online_disk_file_list, DiskSteps.local("budget.xls", "b".getBytes("UTF-8")));

        DiskSteps.row(disk, R.id.online_disk_file_list, "budget.xls").findViewById(R.id.online_disk_file_more_iv)
                .performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pan_operate_rename).performClick();
        // getNextStartedActivity pops the intent that the rename menu item started. Building from
        // it gives ReNameActivity the extras the disk screen sent, which tell it which file to
        // rename.
        final Activity rename = Robolectric.buildActivity(ReNameActivity.class, shadowOf(disk).getNextStartedActivity())
                .setup().get();
        EditText name = (EditText) rename.findViewById(R.id.online_disk_name_edt);
        // The edit box holds only the base name. The ".xls" of "budget.xls" is held back and put
        // on again when saving, which the final lookup of "预算.xls" confirms.
        assertEquals("budget", name.getText().toString());
        name.setText("预算");
        // performClick fires even on a hidden view, so the save button's visibility is asserted on
        // its own.
        assertEquals(View.VISIBLE, rename.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        rename.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        // Idling the main looper runs the posted work, so the confirm dialog exists before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();

        // The screen finishes after the save completes. Reopening the disk any earlier could still
        // list the old name.
        Wait.until(rename::isFinishing);
        // A new disk screen loads its list again, so the check reads the saved name rather than
        // the first screen's adapter.
        final Activity again = PersonalOnlineDiskActivityTest.openMine("zhangsan");
        Wait.until(() -> DiskSteps.findRow(again, R.id.online_disk_file_list, "预算.xls") != null);
    }

    @Test
    public void fileWithoutSuffixShowsItsWholeName() throws Exception {
        Live.signIn("zhangsan");
        Activity disk = PersonalOnlineDiskActivityTest.openMine("zhangsan");
        DiskSteps.upload(disk, R.id.online_disk_file_list, DiskSteps.local("README", "r".getBytes("UTF-8")));
        // With no dot in the name, the whole name goes into the edit box and nothing is held back.
        assertEquals("README", ((EditText) openRename(disk, "README").findViewById(R.id.online_disk_name_edt))
                .getText().toString());
    }

    @Test
    public void groupFileIsRenamedOnTheGroupDisk() throws Exception {
        Live.signIn("zhangsan");
        // Same flow on the group disk; the renamed row is looked up on a newly opened group disk
        // screen.
        Activity disk = PersonalOnlineDiskActivityTest.openGroup("zhangsan");
        DiskSteps.upload(disk, R.id.online_disk_file_list, DiskSteps.local("roster.xls", "r".getBytes("UTF-8")));
        final Activity rename = openRename(disk, "roster.xls");
        ((EditText) rename.findViewById(R.id.online_disk_name_edt)).setText("名单");
        rename.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();

        Wait.until(rename::isFinishing);
        final Activity again = PersonalOnlineDiskActivityTest.openGroup("zhangsan");
        Wait.until(() -> DiskSteps.findRow(again, R.id.online_disk_file_list, "名单.xls") != null);
    }

    /** The rename screen as the row menu of the file name opens it. */
    private static Activity openRename(Activity disk, String name) {
        DiskSteps.row(disk, R.id.online_disk_file_list, name).findViewById(R.id.online_disk_file_more_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pan_operate_rename).performClick();
        // Same intent handoff as in the first test: the recorded intent becomes the rename
        // activity's launch intent.
        return Robolectric.buildActivity(ReNameActivity.class, shadowOf(disk).getNextStartedActivity()).setup().get();
    }
}
