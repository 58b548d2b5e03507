/*
 * Drives a local upload from start to finish. A signed-in user opens a disk folder, a local file
 * is created, and the file picker activity is started on that file's directory. Tapping the listed
 * file finishes the picker with the file's path as its result. That result is handed to the disk
 * activity's onActivityResult as its file request. The test then waits for the success toast and
 * for a row with the file name in the disk list.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A local file picked from the device's folders and uploaded to the personal disk, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadLocalFileActivityTest {

    @Test
    public void pickedLocalFileIsUploadedToTheOpenFolder() throws Exception {
        Live.signIn("zhangsan");
        // The disk screen is opened before the picker so that it can receive the picker's result
        // later.
        final Activity disk = OnlineDiskActivityTest.open("0", "我的文件");
        File local = DiskSteps.local("local-notes.txt", "from the card".getBytes("UTF-8"));

        Intent browse = new Intent(RuntimeEnvironment.getApplication(), UploadLocalFileActivity.class);
        // The picker lists the directory given as FILE_PATH, here the parent of the created file,
        // so the new file is among its entries.
        browse.putExtra(PanUtils.FILE_PATH, local.getParent());
        browse.putExtra(PanUtils.FILE_NAME, "存储卡");
        browse.putExtra(PanUtils.IS_ROOT, true);
        Activity picker = Robolectric.buildActivity(UploadLocalFileActivity.class, browse).setup().get();
        ListView files = (ListView) picker.findViewById(R.id.list_local_file);
        assertTrue(ScreenText.of(files).contains("local-notes.txt"));
        // Position 0 is clicked, so this relies on the created file being the first child view of
        // the list.
        files.performItemClick(files.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(local.getPath(), picked.getStringExtra(PanUtils.FILE_PATH));

        // The picked intent is passed on unchanged, so the disk screen reads the same FILE_PATH
        // extra the picker set.
        shadowOf(disk).callOnActivityResult(OnlineDiskActivity.ACTIVITY_RESULT_FILE, Activity.RESULT_OK, picked);

        // The upload runs asynchronously, so both its toast and the new list row are polled for
        // rather than asserted at once.
        Wait.until(() -> "文件上传保存成功".equals(ShadowToast.getTextOfLatestToast()));
        Wait.until(() -> DiskSteps.findRow(disk, R.id.mListView, "local-notes.txt") != null);
    }
}
