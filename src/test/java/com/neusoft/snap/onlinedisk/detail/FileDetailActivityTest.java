/*
 * Uploads a file to the personal disk, opens its detail screen from the list row, and drives
 * download and open against the local server through DiskSteps. signIn opens the disk root before
 * each test. openRow reuses that same screen: it clicks a row and builds the detail activity from
 * the recorded intent. ShadowStatFs sets the free space on the external storage root. This lets
 * one test download the whole file while the other first hits the low-space case and then a file
 * deleted on the server.
 */
package com.neusoft.snap.onlinedisk.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivityTest;
import com.neusoft.testing.DiskSteps;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A disk file's detail screen, opened from its row, against the server stand-in: download and open. */
@RunWith(RobolectricTestRunner.class)
public class FileDetailActivityTest {

    /**
     * The disk list opened in signIn; openRow and the delete steps both act on this same activity.
     */
    private Activity disk;

    @Before
    public void signIn() {
        Live.signIn("zhangsan");
        disk = OnlineDiskActivityTest.open("0", "我的文件");
    }

    private Activity openRow(String name) {
        DiskSteps.row(disk, R.id.mListView, name).performClick();
        Intent intent = shadowOf(disk).getNextStartedActivity();
        return Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
    }

    @Test
    public void downloadGivesBackTheUploadedBytesAndOpensThem() throws Exception {
        // 1000 blocks, all of them free and available, leave room for the 3000-byte file about to
        // be downloaded.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        byte[] content = new byte[3000];
        // Each byte is its index times 7 cut to 8 bits (index 37 gives 259, stored as 3), so the
        // content varies and a truncated or reordered download fails the byte comparison.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        DiskSteps.upload(disk, R.id.mListView, DiskSteps.local("numbers.pdf", content));
        final Activity detail = openRow("numbers.pdf");
        // Before any download the detail screen offers the download button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.file_detail_download_layout).getVisibility());

        detail.findViewById(R.id.file_detail_download_layout).performClick();

        // The open button becomes visible once the download has finished.
        Wait.until(() -> detail.findViewById(R.id.file_detail_open_layout).getVisibility() == View.VISIBLE);
        assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast());
        // The search walks everything below snap_im/file, so the test does not depend on the exact
        // subfolder; findFirst().get() throws if no numbers.pdf was written there.
        File saved = Files.walk(new File(Environment.getExternalStorageDirectory(), "snap_im/file").toPath())
                .map(java.nio.file.Path::toFile).filter(f -> f.getName().equals("numbers.pdf")).findFirst().get();
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));

        detail.findViewById(R.id.file_detail_open_layout).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A file named .pdf is opened with the application/pdf type.
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void tooLittleSpaceOrAFileGoneLeavesTheDownloadButton() throws Exception {
        DiskSteps.upload(disk, R.id.mListView, DiskSteps.local("gone.pdf", "x".getBytes("UTF-8")));
        final Activity detail = openRow("gone.pdf");
        // The stats are set after the detail screen is open, with no free or available blocks, so
        // the check at click time finds no room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        detail.findViewById(R.id.file_detail_download_layout).performClick();
        Wait.until(() -> "存储空间不足".equals(ShadowToast.getTextOfLatestToast()));

        // deleted from the disk meanwhile
        DiskSteps.row(disk, R.id.mListView, "gone.pdf").findViewById(R.id.iv_filemore).performClick();
        // The row's more icon opens an operations dialog whose delete item asks for confirmation;
        // the wait for the row to vanish shows the server has removed the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.pan_operate_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        Wait.until(() -> DiskSteps.findRow(disk, R.id.mListView, "gone.pdf") == null);

        // Space is restored so the next download passes the space check and fails because the file
        // is gone.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        detail.findViewById(R.id.file_detail_download_layout).performClick();
        Wait.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.file_detail_download_layout).getVisibility());
        // After a failed download the download button stays visible and the open button stays
        // invisible.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.file_detail_open_layout).getVisibility());
    }
}
