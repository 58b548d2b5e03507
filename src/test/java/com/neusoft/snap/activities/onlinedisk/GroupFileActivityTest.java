package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A group's shared files, opened from the group chat: the group disk's listing for that group. */
@RunWith(RobolectricTestRunner.class)
public class GroupFileActivityTest {

    @Test
    public void groupFolderListsItsFoldersAndFiles() {
        SignedIn.as("u1");
        LocalServer.route("/co/pan/gfile/filelist", "{\"errcode\":\"0\",\"errmsg\":\"\",\"admins\":\"[\\\"u1\\\"]\","
                + "\"sizeLimit\":1073741824,\"totalUsed\":2048,"
                + "\"dir\":[{\"fileAmount\":\"1\",\"id\":\"gd1\",\"name\":\"Minutes\",\"orderNumber\":\"1\",\"owner\":\"g1\","
                + "\"creator\":\"u2\",\"creatorName\":\"Li\",\"parent\":\"0\"}],"
                + "\"file\":[{\"compressed\":\"0\",\"description\":\"\",\"id\":\"gf1\",\"uid\":\"guid1\",\"name\":\"plan.xls\","
                + "\"owner\":\"g1\",\"path\":\"/\",\"preview\":\"\",\"publisherName\":\"Li\",\"sizeInBytes\":\"2048\","
                + "\"type\":\"xls\",\"uploadTime\":\"2016-02-02 09:00\",\"isImage\":\"0\"}]}");
        // as TalkGroupChatActivity's "file" entry starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupFileActivity.class);
        intent.putExtra(PanUtils.CREATOR_ID, "u2");
        intent.putExtra(PanUtils.GROUP_ID, "g1");
        intent.putExtra(PanUtils.MESSAGE_TYPE, "group");
        intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
        intent.putExtra(PanUtils.CURRENT_PATH_NAME, "群文件");
        final Activity files = Robolectric.buildActivity(GroupFileActivity.class, intent).setup().get();

        Wait.until(() -> ScreenText.of(files).contains("plan.xls"));
        List<String> texts = ScreenText.of(files);
        assertTrue(texts.toString(), texts.contains("群文件(2.0K/1.0G)"));
        assertTrue(texts.contains("Minutes"));
        assertTrue(texts.contains("2.0KB"));
        String uri = LocalServer.last("/co/pan/gfile/filelist").uri;
        assertTrue(uri, uri.contains("parentId=0") && uri.contains("groupId=g1"));
    }
}
