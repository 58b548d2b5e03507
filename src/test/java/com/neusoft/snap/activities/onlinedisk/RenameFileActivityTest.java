/*
 * Uploads report.pdf and opens the rename screen from the row menu's rename item. The name field
 * must show report, without the suffix. After a new name is entered and confirmed, the screen must
 * finish and the disk list must show the new name with .pdf put back.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.neusoft.snap.R;
import com.neusoft.testing.DiskSteps;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Renaming a file from the disk's row menu, against the server stand-in: the suffix stays hidden and goes back on. */
@RunWith(RobolectricTestRunner.class)
public class RenameFileActivityTest {

    @Test
    public void fileIsRenamedKeepingItsSuffix() throws Exception {
        Live.signIn("zhangsan");
        final Activity disk = OnlineDiskActivityTest.open("0", "我的文件");
        DiskSteps.upload(disk, R.id.mListView, DiskSteps.local("report.pdf", "%PDF".getBytes("UTF-8")));

        DiskSteps.row(disk, R.id.mListView, "report.pdf").findViewById(R.id.iv_filemore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pan_operate_rename).performClick();
        Intent start = shadowOf(disk).getNextStartedActivity();
        final Activity rename = Robolectric.buildActivity(RenameFileActivity.class, start).setup().get();
        EditText name = (EditText) rename.findViewById(R.id.foldername);
        // The field holds the name without the suffix, so the user edits only the part before
        // .pdf.
        assertEquals("report", name.getText().toString());
        name.setText("季度总结");
        rename.findViewById(R.id.finishbtn).performClick();
        // Idling the main looper lets the finish button's work post its confirmation dialog before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();

        Wait.until(rename::isFinishing);
        // The new row is matched with the suffix added back, so a rename that dropped .pdf would
        // never satisfy this wait.
        Wait.until(() -> DiskSteps.findRow(disk, R.id.mListView, "季度总结.pdf") != null);
    }
}
