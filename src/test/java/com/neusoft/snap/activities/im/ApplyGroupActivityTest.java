package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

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

/**
 * Joining a group found by search: the page shows the group the server describes, and applying
 * sends the join request and opens the group's chat; a member is told he is in it already.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyGroupActivityTest {

    @Before
    public void setUp() {
        SignedIn.as("me");
    }

    private ApplyGroupActivity open(String userList) {
        LocalServer.route("/snap-app-im/api/group/info", "{\"code\":\"0\",\"data\":[{\"id\":\"g5\",\"name\":\"读书会\","
                + "\"count\":12,\"creatorId\":\"u1\",\"userList\":" + userList + "}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyGroupActivity.class);
        intent.putExtra("groupId", "g5");
        intent.putExtra("GROUP_TYPE", "1");
        intent.putExtra("groupName", "读书会");
        final ApplyGroupActivity activity = Robolectric.buildActivity(ApplyGroupActivity.class, intent).setup().get();
        Wait.until(() -> "读书会".contentEquals(((TextView) activity.findViewById(R.id.apply_group_name)).getText()));
        assertTrue(LocalServer.last("/api/group/info").uri.contains("groupList=g5"));
        return activity;
    }

    @Test
    public void applyingJoinsAndOpensTheGroupChat() {
        LocalServer.route("/snap-app-im/api/group/apply/join", "{\"code\":\"0\",\"msg\":\"\"}");
        final ApplyGroupActivity activity = open("[\"u1\",\"u2\"]");
        assertEquals("12人", ((TextView) activity.findViewById(R.id.apply_group_member)).getText().toString());

        activity.findViewById(R.id.apply_group_btn).performClick();
        Wait.until(activity::isFinishing);

        String body = LocalServer.last("/api/group/apply/join").body;
        assertTrue(body, body.contains("groupId=g5") && body.contains("groupType=group"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkGroupChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void memberCannotApplyAgain() {
        ApplyGroupActivity activity = open("[\"u1\",\"me\"]");
        Button apply = (Button) activity.findViewById(R.id.apply_group_btn);
        assertFalse(apply.isEnabled());
        assertEquals(activity.getString(R.string.already_in_group), apply.getText().toString());
    }
}
