/*
 * Builds a shared folder end to end. The owner creates a folder, uploads a file into it and sends
 * the folder to a second account through the chat manager. A separate connection signed in as that
 * account records the frames it receives. The share id is pulled from the first received frame and
 * passed, with the folder id, to the share screen opened under the receiver's account. The
 * receiver switches to multi-select, picks the file and saves it, and the receiver's own root must
 * then list it.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.testing.DiskSteps;
import com.neusoft.testing.Live;
import com.neusoft.testing.Peer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * A folder shared in a chat, against the server stand-in: the receiver lists what the owner put
 * in it and saves a file to their own disk.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFolderActivityTest {

    @Test
    public void receiverListsTheSharedFolderAndSavesAFile() throws Exception {
        Live.signIn("zhangsan");
        Activity disk = OnlineDiskActivityTest.open("0", "我的文件");
        DiskSteps.newFolder(disk, R.id.iv_file_create, R.id.mListView, "共享资料");
        DiskSteps.row(disk, R.id.mListView, "共享资料").performClick();
        // Tapping the new folder starts a disk screen for it; only the folder id extra is kept.
        String dirId = shadowOf(disk).getNextStartedActivity().getStringExtra(PanUtils.CURRENT_PATH_ID);
        DiskSteps.upload(OnlineDiskActivityTest.open(dirId, "共享资料"), R.id.mListView,
                DiskSteps.local("brief.txt", "shared".getBytes("UTF-8")));
        // the folder sent to lisi in a chat, shared first as the chat client does
        Peer lisiDevice = Peer.signIn("lisi");
        ContactsInfoVO lisi = new ContactsInfoVO();
        lisi.setUserId("lisi");
        lisi.setUserName("李四");
        FileVO folder = new FileVO();
        folder.setId(dirId);
        folder.setName("共享资料");
        SnapChatManager.getInstance().sendFolderMessage(Collections.<SelectBaseVO>singletonList(lisi), folder);
        // Exactly one frame must arrive on that destination, so the frame read next is the folder
        // message.
        Wait.until(() -> lisiDevice.frames("/user/exchange/amq.direct/mobile-messages").size() == 1);
        String received = lisiDevice.frames("/user/exchange/amq.direct/mobile-messages").get(0);
        // The frame may carry the message body as an escaped JSON string, so each quote may be
        // preceded by a backslash; the group captures the shareId value up to the next quote or
        // backslash.
        Matcher shareIdIn = Pattern.compile("shareId\\\\?\":\\\\?\"([^\\\\\"]+)").matcher(received);
        assertTrue(received, shareIdIn.find());
        String shareId = shareIdIn.group(1);
        // The separate connection is closed once the id is read, before the app signs in as that
        // same account.
        lisiDevice.close();

        Live.signIn("lisi");
        // as ChatAdapter's folder message opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareFolderActivity.class);
        intent.putExtra("shareId", shareId);
        intent.putExtra("dirId", dirId);
        intent.putExtra("dirName", "共享资料");
        intent.putExtra("owner", "zhangsan");
        final Activity share = Robolectric.buildActivity(ShareFolderActivity.class, intent).setup().get();
        Wait.until(() -> DiskSteps.findRow(share, R.id.mListView, "brief.txt") != null);

        // The right header button must be visible to the receiver, and tapping it switches the
        // list into multi-select.
        assertEquals(View.VISIBLE, share.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        share.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        // in multi-select mode the file rows show their check boxes
        Wait.until(() -> DiskSteps.row(share, R.id.mListView, "brief.txt").findViewById(R.id.iv_file_select)
                .getVisibility() == View.VISIBLE);
        // Once the check boxes show, a row tap selects the file instead of opening it.
        DiskSteps.row(share, R.id.mListView, "brief.txt").performClick();
        share.findViewById(R.id.share_folder_save_pan).performClick();

        // The toast reports a count of 1, matching the single selected file.
        Wait.until(() -> "转存成功1个文件!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ScreenText.of(OnlineDiskActivityTest.open("0", "我的文件")).contains("brief.txt"));
    }
}
