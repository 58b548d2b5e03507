package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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

import java.util.List;

/**
 * A group's shared files, opened from the group chat, against the server stand-in: what one
 * member uploads the other sees. The group id is the one the chat opens the screen with (groups
 * themselves are the group part's).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFileActivityTest {

    static final String GROUP = "group-disk-test";

    /** As TalkGroupChatActivity's "file" entry starts it. */
    static Activity open(String pathId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupFileActivity.class);
        intent.putExtra(PanUtils.CREATOR_ID, "wangwu");
        intent.putExtra(PanUtils.GROUP_ID, GROUP);
        intent.putExtra(PanUtils.MESSAGE_TYPE, "group");
        intent.putExtra(PanUtils.CURRENT_PATH_ID, pathId);
        intent.putExtra(PanUtils.CURRENT_PATH_NAME, name);
        final Activity files = Robolectric.buildActivity(GroupFileActivity.class, intent).setup().get();
        Wait.until(() -> ScreenText.of(files).stream().anyMatch(t -> t.startsWith(name + "(")));
        return files;
    }

    @Test
    public void whatOneMemberUploadsTheOtherSees() throws Exception {
        Live.signIn("lisi");
        Activity hers = open("0", "群文件");
        DiskSteps.newFolder(hers, R.id.iv_file_create, R.id.mListView, "纪要");
        DiskSteps.upload(hers, R.id.mListView, DiskSteps.local("plan.xls", new byte[2048]));

        Live.signIn("zhangsan");
        Activity his = open("0", "群文件");
        List<String> texts = ScreenText.of(his);
        assertTrue(texts.toString(), texts.contains("群文件(2.0K/1.0G)"));
        assertTrue(texts.contains("plan.xls") && texts.contains("2.0KB"));
        assertTrue(ScreenText.of(DiskSteps.row(his, R.id.mListView, "纪要")).contains("李四"));
    }
}
