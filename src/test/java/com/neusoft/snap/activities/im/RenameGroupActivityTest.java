package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.neusoft.snap.R;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Renaming a group chat: the current name is offered for editing, and finishing sends the new
 * name for this group to the chat server; an empty name or a failed request is told to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameGroupActivityTest {

    @Before
    public void setUp() {
        SignedIn.as("me");
    }

    private RenameGroupActivity open(String groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenameGroupActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", "旧名字");
        return Robolectric.buildActivity(RenameGroupActivity.class, intent).setup().get();
    }

    @Test
    public void newNameIsSentForTheGroup() {
        LocalServer.route("/snap-app-im/group/edit/name", "{\"code\":\"0\",\"msg\":\"\"}");
        RenameGroupActivity activity = open("g3");
        EditText name = (EditText) activity.findViewById(R.id.groupname);
        assertEquals("旧名字", name.getText().toString());

        name.setText("新名字");
        shadowOf(Looper.getMainLooper()).idle();
        View finish = activity.findViewById(R.id.finishbtn);
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();

        Wait.until(() -> LocalServer.last("/group/edit/name") != null
                && LocalServer.last("/group/edit/name").body.contains("discussionGroupId=g3"));
        String body = Uri.decode(LocalServer.last("/group/edit/name").body);
        assertTrue(body, body.contains("discussionGroupId=g3") && body.contains("discussionGroupName=新名字"));
    }

    @Test
    public void failedRenameSaysSo() {
        LocalServer.route("/snap-app-im/group/edit/name", 500, "");
        RenameGroupActivity activity = open("g4");
        ((EditText) activity.findViewById(R.id.groupname)).setText("又一个名字");
        activity.findViewById(R.id.finishbtn).performClick();
        Wait.until(() -> "修改群聊名称失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyNameIsNotSent() {
        RenameGroupActivity activity = open("g5");
        ((EditText) activity.findViewById(R.id.groupname)).setText("");
        int before = LocalServer.requestLog().size();
        activity.findViewById(R.id.finishbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请填写群聊名称", ShadowToast.getTextOfLatestToast());
        for (LocalServer.Request r : LocalServer.requestLog().subList(before, LocalServer.requestLog().size())) {
            assertTrue(r.uri, !r.uri.contains("/group/edit/name"));
        }
    }
}
