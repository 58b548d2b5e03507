/*
 * Creates folders on the personal disk as zhangsan. The disk screen is opened through
 * OnlineDiskActivityTest.open with the id "0" and the name 我的文件. startFrom taps the create icon
 * and builds the create screen from the intent it started. confirmName types a name, taps finish,
 * idles the main looper so the confirm dialog shows, and presses its OK; DiskSteps finds rows by
 * their name text.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.testing.DiskSteps;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "新建文件夹" on the personal disk, against the server stand-in: the folder is made and listed. */
@RunWith(RobolectricTestRunner.class)
public class CreateFolderActivityTest {

    @Before
    public void signIn() {
        Live.signIn("zhangsan");
    }

    private static Activity startFrom(Activity disk) {
        disk.findViewById(R.id.iv_file_create).performClick();
        Intent create = shadowOf(disk).getNextStartedActivity();
        // The create screen is built from the disk's own intent, so it gets the extras the disk
        // passed.
        return Robolectric.buildActivity(CreateFolderActivity.class, create).setup().get();
    }

    private static void confirmName(Activity create, String name) {
        ((EditText) create.findViewById(R.id.foldername)).setText(name);
        create.findViewById(R.id.finishbtn).performClick();
        // Idling the main looper makes the dialog shown by the finish tap available before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
    }

    @Test
    public void newFolderIsListedAndOpens() {
        final Activity disk = OnlineDiskActivityTest.open("0", "我的文件");
        final Activity create = startFrom(disk);

        confirmName(create, "照片");

        // The create screen finishes once the folder is made, and only then is the disk list
        // searched for it.
        Wait.until(create::isFinishing);
        Wait.until(() -> DiskSteps.findRow(disk, R.id.mListView, "照片") != null);
        DiskSteps.row(disk, R.id.mListView, "照片").performClick();
        Intent into = shadowOf(disk).getNextStartedActivity();
        // Opening a folder starts the disk screen with its name and id under the PanUtils keys.
        assertEquals("照片", into.getStringExtra(PanUtils.CURRENT_PATH_NAME));
        // the new folder opens, empty
        OnlineDiskActivityTest.open(into.getStringExtra(PanUtils.CURRENT_PATH_ID), "照片");
    }

    @Test
    public void emptyNameOrAnExistingOneKeepsTheScreenOpen() {
        final Activity disk = OnlineDiskActivityTest.open("0", "我的文件");
        // 文档 is created first, so the second attempt below meets an existing name.
        confirmName(startFrom(disk), "文档");
        Wait.until(() -> DiskSteps.findRow(disk, R.id.mListView, "文档") != null);
        final Activity create = startFrom(disk);

        // With the field empty, finish shows the prompt toast right away and no dialog.
        create.findViewById(R.id.finishbtn).performClick();
        assertEquals("请输入文件夹名称", ShadowToast.getTextOfLatestToast());

        // The same name again goes through the dialog and the request; the error toast comes
        // later, and the screen must stay open.
        confirmName(create, "文档");
        Wait.until(() -> "文件夹已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
    }
}
