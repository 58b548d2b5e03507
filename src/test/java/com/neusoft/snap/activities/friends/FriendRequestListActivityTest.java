package com.neusoft.snap.activities.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * New friends: the requests sent to the user are listed newest first, and accepting one tells the
 * server, marks the row handled and opens the chat with the new friend.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestListActivityTest {

    @Before
    public void setUp() {
        SignedIn.as("me");
    }

    @Test
    public void requestsAreListedAndOneIsAccepted() {
        LocalServer.route("/snap-app-im/friend/obtain/reqs", "{\"code\":\"0\",\"msg\":\"\",\"result\":["
                + "{\"friendId\":\"u1\",\"friendName\":\"李四\",\"confirm\":\"1\",\"time\":\"1000\",\"message\":\"{\\\"msg\\\":\\\"老同学\\\"}\"},"
                + "{\"friendId\":\"u2\",\"friendName\":\"张三\",\"confirm\":\"0\",\"time\":\"2000\",\"message\":\"{\\\"msg\\\":\\\"我是张三\\\"}\"}]}");
        LocalServer.route("/snap-app-im/friend/accept", "{\"code\":\"0\",\"msg\":\"\"}");
        FriendRequestListActivity activity = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        assertTrue(LocalServer.last("/friend/obtain/reqs").uri.contains("time=now"));

        View newest = row(list, 0);
        assertEquals("张三", ((TextView) newest.findViewById(R.id.friend_name)).getText().toString());
        assertEquals("我是张三", ((TextView) newest.findViewById(R.id.friend_content)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.btn_add_friend).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btn_is_friend).getVisibility());

        newest.findViewById(R.id.btn_add_friend).performClick();
        Wait.until(() -> row(list, 0).findViewById(R.id.btn_is_friend).getVisibility() == View.VISIBLE);
        assertTrue(LocalServer.last("/friend/accept").body.contains("friendId=u2"));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.btn_add_friend).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("userId"));
    }

    @Test
    public void refusedAcceptShowsTheServersMessage() {
        LocalServer.route("/snap-app-im/friend/obtain/reqs", "{\"code\":\"0\",\"msg\":\"\",\"result\":["
                + "{\"friendId\":\"u2\",\"friendName\":\"张三\",\"confirm\":\"0\",\"time\":\"2000\",\"message\":\"\"}]}");
        LocalServer.route("/snap-app-im/friend/accept", "{\"code\":\"1\",\"msg\":\"对方已撤回请求\"}");
        FriendRequestListActivity activity = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);

        row(list, 0).findViewById(R.id.btn_add_friend).performClick();
        Wait.until(() -> "对方已撤回请求".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btn_add_friend).getVisibility());
    }

    @Test
    public void serverErrorOnLoadSaysSo() {
        LocalServer.route("/snap-app-im/friend/obtain/reqs", "{\"code\":\"-1\",\"msg\":\"x\"}");
        Robolectric.buildActivity(FriendRequestListActivity.class).setup();
        Wait.until(() -> "获取失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View row(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }
}
