/*
 * Checks the group file detail screen with two accounts. One account uploads a text file into the
 * group's root folder. The other opens the group file list and taps the row only to capture the
 * FileVO the list passes on, then rebuilds the detail intent the way a chat file message does. The
 * screen must show the uploader's display name and a size line, download the exact bytes to
 * external storage, and save a copy into the viewer's own disk, which is checked by reopening that
 * disk's root.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.neusoft.snap.R;
import com.neusoft.snap.vo.FileVO;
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
import java.nio.file.Files;
import java.util.List;

/**
 * A group file's detail (first generation), against the server stand-in: who uploaded it, its
 * size, downloading the member's bytes unchanged and saving it to one's own disk.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFileDetailActivityTest {

    @Test
    public void showsTheUploaderDownloadsAndSavesToMyFiles() throws Exception {
        // UTF-8 text with multibyte characters, so any re-encoding on the download path would
        // change the compared bytes.
        byte[] content = "第一项：预算\n第二项：人事".getBytes("UTF-8");
        Live.signIn("lisi");
        DiskSteps.upload(GroupFileActivityTest.open("0", "群文件"), R.id.mListView, DiskSteps.local("agenda.txt", content));

        Live.signIn("zhangsan");
        Activity files = GroupFileActivityTest.open("0", "群文件");
        DiskSteps.row(files, R.id.mListView, "agenda.txt").performClick();
        // The started intent is read only for its FileVO extra; the detail activity below is built
        // from a separate intent filled from that object.
        FileVO file = (FileVO) shadowOf(files).getNextStartedActivity().getSerializableExtra("file");
        // as a group chat's file message opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupFileDetailActivity.class);
        intent.putExtra("chatType", "group");
        intent.putExtra("currentUserId", "zhangsan");
        intent.putExtra("groupId", GroupFileActivityTest.GROUP);
        intent.putExtra("fileName", file.getName());
        intent.putExtra("fileId", file.getId());
        intent.putExtra("fileuId", file.getUid());
        intent.putExtra("totalSize", file.getSizeInBytes());
        final Activity detail = Robolectric.buildActivity(GroupFileDetailActivity.class, intent).setup().get();

        // Waiting for the creator line shows the screen has loaded the file's details before the
        // size line is read.
        Wait.until(() -> ScreenText.of(detail).contains("创建者：李四"));
        List<String> texts = ScreenText.of(detail);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("文件大小：")));

        detail.findViewById(R.id.btn_download).performClick();
        Wait.until(() -> detail.findViewById(R.id.btn_open).getVisibility() == View.VISIBLE);
        File saved = new File(Environment.getExternalStorageDirectory(), "snap_im/file/agenda.txt");
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));

        detail.findViewById(R.id.btn_save).performClick();
        Wait.until(() -> "成功保存到我的文件".equals(ShadowToast.getTextOfLatestToast()));
        // Opening the viewer's own root afresh checks the saved copy on the server rather than any
        // state kept by the detail screen.
        assertTrue(ScreenText.of(OnlineDiskActivityTest.open("0", "我的文件")).contains("agenda.txt"));
    }
}
