/*
 * One user uploads a file to the group disk, and the FileVO handed to the detail screen is
 * captured from the row click. A second user then opens NetFileDetailActivity with that file's
 * fields, as a chat does. The test checks the uploader line, that DiskSteps.download returns the
 * original bytes, and that saving puts the file on the second user's own disk. Live.signIn
 * switches users in between, so every request after it runs under the second user's session.
 */
package com.neusoft.snap.onlinedisk.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.neusoft.snap.R;
import com.neusoft.snap.onlinedisk.personalonlinedisk.PersonalOnlineDiskActivityTest;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.testing.DiskSteps;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * A group file sent in a chat, opened in the newer detail screen against the server stand-in: who
 * uploaded it, the member's bytes downloaded unchanged, and saving it to one's own disk.
 */
@RunWith(RobolectricTestRunner.class)
public class NetFileDetailActivityTest {

    @Test
    public void showsTheUploaderDownloadsAndSaves() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        byte[] content = "minutes of the meeting".getBytes("UTF-8");
        Live.signIn("lisi");
        final Activity group = PersonalOnlineDiskActivityTest.openGroup("lisi");
        DiskSteps.upload(group, R.id.online_disk_file_list, DiskSteps.local("meeting.doc", content));
        DiskSteps.row(group, R.id.online_disk_file_list, "meeting.doc").performClick();
        // Only the started intent is used; its fileVO extra carries the uid, id, size and name
        // that the chat route needs.
        FileVO file = (FileVO) shadowOf(group).getNextStartedActivity().getSerializableExtra("fileVO");

        Live.signIn("zhangsan");
        // as ChatAdapter opens a group chat's file message
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        NetFileDetailActivity.actionStartActivity(chat, file.getUid(), file.getId(), file.getSizeInBytes(),
                file.getName(), "group", "zhangsan", PersonalOnlineDiskActivityTest.GROUP);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        final Activity detail = Robolectric.buildActivity(NetFileDetailActivity.class, intent).setup().get();
        // The uploader line appears only after the screen's request returns, hence the wait.
        Wait.until(() -> ScreenText.of(detail).contains("创建者：李四"));

        assertArrayEquals(content, DiskSteps.download(detail, "meeting.doc"));

        detail.findViewById(R.id.file_detail_save_personal_layout).performClick();
        Wait.until(() -> "已保存到我的文件".equals(ShadowToast.getTextOfLatestToast()));
        // The second user's own disk is reloaded, and the wait lasts until the saved file shows in
        // its listing.
        final Activity mine = PersonalOnlineDiskActivityTest.openMine("zhangsan");
        Wait.until(() -> DiskSteps.findRow(mine, R.id.online_disk_file_list, "meeting.doc") != null);
        assertTrue(ScreenText.of(mine).contains("meeting.doc"));
    }
}
