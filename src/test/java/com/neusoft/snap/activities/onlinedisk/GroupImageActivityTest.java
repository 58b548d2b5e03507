/*
 * Sends a picture through the group chat screen, then checks as the other member that the group's
 * picture list shows it. The chat's image picker is never run. The test catches the intent the
 * picker would start and feeds back a result holding the path of a small PNG written to a temp
 * file. The accounts switch only after the chat's message list reports the send as successful, and
 * then the picture screen is opened with the group id and type group.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.TalkGroups;
import com.neusoft.testing.Wait;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

/** A group's pictures against the server stand-in: a picture sent in the group chat lists for another member. */
@RunWith(RobolectricTestRunner.class)
public class GroupImageActivityTest {

    /**
     * Runs after each test so the account signed in last is signed out.
     */
    @After
    public void tearDown() {
        Live.signOut();
    }

    @Test
    public void aPictureSentInTheGroupListsForAnotherMember() throws Exception {
        Live.signIn("zhangsan");
        String groupId = TalkGroups.create("lisi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkGroupChatActivity.class)
                .putExtra("discussionGroupId", groupId).putExtra("name", "张三、李四").putExtra("creatorId", "zhangsan");
        TalkGroupChatActivity chat = Robolectric.buildActivity(TalkGroupChatActivity.class, intent).setup().get();
        chat.selectImageFromLocal();
        // Captures the picker launch so that its result can be delivered straight through the
        // shadow.
        ShadowActivity.IntentForResult selector = shadowOf(chat).getNextStartedActivityForResult();
        // A 40 by 30 black RGB image is enough to give ImageIO a valid PNG file to write.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        File picture = File.createTempFile("album", ".png");
        ImageIO.write(image, "png", picture);
        shadowOf(chat).receiveResult(selector.intent, Activity.RESULT_OK, new Intent()
                .putExtra(ImageSelectorActivity.REQUEST_OUTPUT, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        final ListView sent = (ListView) chat.findViewById(R.id.mListView);
        // A count of one is not enough by itself: the wait also needs that single row's local
        // status to equal LOCAL_MSG_STATUS_SUCCESS before the second account reads the list.
        Wait.until(() -> sent.getAdapter().getCount() == 1
                && ((ReceivedMessageBodyBean) sent.getAdapter().getItem(0)).getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_SUCCESS);

        Live.signIn("lisi");
        // as the group's detail page opens it
        final Activity images = Robolectric.buildActivity(GroupImageActivity.class, new Intent()
                .putExtra("groupId", groupId).putExtra("type", "group")).setup().get();
        // The day is formatted as yyyy-MM-dd from the current clock, and the check is a plain text
        // match against everything visible on the picture screen.
        final String today = CommonUtils.long2DateStringByFormat(System.currentTimeMillis(), "yyyy-MM-dd");
        // the pictures are listed under the day they were sent
        Wait.until(() -> ScreenText.of(images).contains(today));
    }
}
