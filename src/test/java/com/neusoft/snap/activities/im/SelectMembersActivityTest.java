package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.group.CreateGroupActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.LoginRoutes;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.StompServer;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A new group chat: from the create-group screen the user picks friends and confirms; the chat
 * server is asked over the socket to create the group with the user and the picked friends, and
 * its answer opens the new group's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectMembersActivityTest {

    private StompServer server;

    @Before
    public void setUp() {
        server = StompServer.open();
        LoginRoutes.accept("me", "我");
        LocalServer.route("/snap-app-im/friend/list", "{\"code\":\"0\",\"msg\":\"\",\"friends\":["
                + "{\"userId\":\"u1\",\"userName\":\"张三\",\"relation\":\"2\"},"
                + "{\"userId\":\"u2\",\"userName\":\"Bob\",\"relation\":\"2\"},"
                + "{\"userId\":\"u3\",\"userName\":\"李四\",\"relation\":\"2\"}]}");
        final AtomicReference<String> result = new AtomicReference<>();
        SnapSdkMain.getInstance().login("me", "secret", new SnapCallBack() {
            @Override
            public void onSuccess(Object data) {
                result.set("ok");
            }

            @Override
            public void onError(int code, String msg) {
                result.set(msg);
            }
        });
        Wait.until(() -> result.get() != null);
        assertEquals("ok", result.get());
    }

    @After
    public void tearDown() {
        SignedIn.out();
        Wait.until(() -> !ImProvider.getInstance().isWebSocketConnected());
        server.shutdown();
        SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    private SelectMembersActivity openSelection() {
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        create.findViewById(R.id.create_group_btn).performClick();
        Intent select = shadowOf(create).getNextStartedActivity();
        assertEquals(SelectMembersActivity.class.getName(), select.getComponent().getClassName());
        final SelectMembersActivity activity = Robolectric.buildActivity(SelectMembersActivity.class, select)
                .setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.addgroupmember_list);
        Wait.until(() -> row(list, "李四") != null);
        return activity;
    }

    @Test
    public void pickedFriendsBecomeANewGroupChat() {
        SelectMembersActivity activity = openSelection();
        ListView list = (ListView) activity.findViewById(R.id.addgroupmember_list);
        row(list, "张三").performClick();
        row(list, "Bob").performClick();
        activity.findViewById(R.id.bt_save).performClick();

        String destination = "/app/discussiongroup-create-me,u1,u2-1";
        Wait.until(() -> !server.frames("SUBSCRIBE", "destination:" + destination + "\n").isEmpty());
        server.message(destination, "{\"code\":\"0\",\"discussionGroupId\":\"g9\",\"discussionGroupName\":\"我、张三、Bob\"}");

        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TalkGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g9", chat.getStringExtra("discussionGroupId"));
        assertEquals("我、张三、Bob", chat.getStringExtra("name"));
        assertEquals("me", chat.getStringExtra("creatorId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedCreationShowsTheServersMessage() {
        SelectMembersActivity activity = openSelection();
        ListView list = (ListView) activity.findViewById(R.id.addgroupmember_list);
        row(list, "李四").performClick();
        activity.findViewById(R.id.bt_save).performClick();

        String destination = "/app/discussiongroup-create-me,u3-1";
        Wait.until(() -> !server.frames("SUBSCRIBE", "destination:" + destination + "\n").isEmpty());
        server.message(destination, "{\"code\":\"-1\",\"msg\":\"群组人数不足\"}");

        Wait.until(() -> "群组人数不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmingWithNobodyPickedAsksForMore() {
        SelectMembersActivity activity = openSelection();
        activity.findViewById(R.id.bt_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.txt_select_people_must_great_than_number, 1),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.frames("SUBSCRIBE", "discussiongroup-create").isEmpty());
        assertFalse(activity.isFinishing());
    }

    /** The contact row with this name, or null. */
    private static View row(ListView list, String name) {
        if (list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tv = (TextView) row.findViewById(R.id.user_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                return row;
            }
        }
        return null;
    }
}
