package com.neusoft.snap.onlinedisk.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.neusoft.snap.R;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A disk file's detail screen: downloading it to the device, then opening it. */
@RunWith(RobolectricTestRunner.class)
public class FileDetailActivityTest {

    private static final String CONTENT = "%PDF-1.4 quarterly numbers";

    private Activity detail;

    @Before
    public void openDetail() {
        SignedIn.as("u1");
        FileVO file = new FileVO();
        file.setFileType("file");
        file.setId("f1");
        file.setUid("uid1");
        file.setName("report.pdf");
        file.setType("pdf");
        file.setSizeInBytes(String.valueOf(CONTENT.length()));
        file.setUploadTime("2016-01-01 10:00");
        file.setDescription("u1");
        // as a file row of the personal disk opens it
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        FileDetailActivity.actionStartActivity(FileDetailActivity.MODE_PERSONAL, list, file, "");
        Intent intent = shadowOf(list).getNextStartedActivity();
        detail = Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
    }

    @Test
    public void downloadSavesTheFileAndOffersToOpenIt() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        LocalServer.route("/co/pan/mobile/download", CONTENT);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.file_detail_download_layout).getVisibility());

        detail.findViewById(R.id.file_detail_download_layout).performClick();

        Wait.until(() -> detail.findViewById(R.id.file_detail_open_layout).getVisibility() == View.VISIBLE);
        assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast());
        assertTrue(LocalServer.last("/co/pan/mobile/download").uri.contains("id=uid1"));
        File saved = new File(Environment.getExternalStorageDirectory(), "snap_im/file/f1/report.pdf");
        assertEquals(CONTENT, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        detail.findViewById(R.id.file_detail_open_layout).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void tooLittleSpaceOrAServerErrorLeavesTheDownloadButton() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        detail.findViewById(R.id.file_detail_download_layout).performClick();
        Wait.until(() -> "存储空间不足".equals(ShadowToast.getTextOfLatestToast()));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        LocalServer.route("/co/pan/mobile/download", 500, "");
        detail.findViewById(R.id.file_detail_download_layout).performClick();
        Wait.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.file_detail_download_layout).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.file_detail_open_layout).getVisibility());
    }
}
