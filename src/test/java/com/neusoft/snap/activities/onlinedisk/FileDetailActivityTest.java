/*
 * Drives the file detail screen end to end. A user uploads a file through the personal disk list
 * and taps its row, and the test builds the detail activity from the exact intent that tap
 * started. The download writes the file under external storage, where its bytes are compared with
 * the upload. The preview button must then produce the refusal toast.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.neusoft.snap.R;
import com.neusoft.snap.onlinedisk.personalonlinedisk.PersonalOnlineDiskActivityTest;
import com.neusoft.testing.DiskSteps;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The first-generation file detail (on BaseFileDetailActivity) as the newer disk's file row opens
 * it, against the server stand-in: the uploaded bytes download unchanged; page previews, which
 * only the real server renders, are refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDetailActivityTest {

    @Test
    public void downloadGivesBackTheBytesAndPreviewIsRefused() throws Exception {
        // Each byte is its index mod 251, so the content is not a plain repeat of 256 values:
        // index 251 holds 0 and index 2499 holds 240, so a dropped or shifted chunk changes the
        // comparison.
        byte[] content = new byte[2500];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i % 251);
        }
        Live.signIn("zhangsan");
        Activity disk = PersonalOnlineDiskActivityTest.openMine("zhangsan");
        DiskSteps.upload(disk, R.id.online_disk_file_list, DiskSteps.local("slides.docx", content));
        DiskSteps.row(disk, R.id.online_disk_file_list, "slides.docx").performClick();
        Intent start = shadowOf(disk).getNextStartedActivity();
        assertEquals(FileDetailActivity.class.getName(), start.getComponent().getClassName());
        // Building from the captured intent, not a fresh one, keeps whatever extras the row click
        // put in.
        final Activity detail = Robolectric.buildActivity(FileDetailActivity.class, start).setup().get();

        detail.findViewById(R.id.btn_download).performClick();
        // The open button turning visible is taken as the end of the download, so the saved file
        // is read only after this wait.
        Wait.until(() -> detail.findViewById(R.id.btn_open).getVisibility() == View.VISIBLE);
        File saved = new File(Environment.getExternalStorageDirectory(), "snap_im/file/slides.docx");
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));

        detail.findViewById(R.id.file_detail_priview).performClick();
        Wait.until(() -> "该文件暂不支持预览".equals(ShadowToast.getTextOfLatestToast()));
    }
}
