/*
 * Sends a friend request from the verify screen and then reads it as the receiver in the
 * new-friends list. A second case shows that an empty message is refused on the spot. The
 * recipient comes from the userId extra, and sending is triggered by the title bar's right button.
 */
package com.neusoft.snap.activities.friends;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Asking to be a friend, against the server stand-in: the verify screen sends the message, and the
 * request shows in the other user's new-friends list.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendVerifyRequestActivityTest {

    @Test
    public void theRequestShowsToTheOtherUser() {
        Live.signIn("lisi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendVerifyRequestActivity.class);
        // userId names the recipient of the request.
        intent.putExtra("userId", "zhangsan");
        final FriendVerifyRequestActivity verify = Robolectric.buildActivity(FriendVerifyRequestActivity.class, intent)
                .setup().get();
        ((EditText) verify.findViewById(R.id.edit_msg)).setText("老同学");
        // The send button shows before any check, so the click below is what applies the rules.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        verify.findViewById(R.id.title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        // The screen closes only after sending succeeds, so the receiver's list can be read
        // afterwards.
        Wait.until(verify::isFinishing);
        assertEquals(verify.getString(R.string.add_friend_request_sended), ShadowToast.getTextOfLatestToast());

        Live.signIn("zhangsan");
        FriendRequestListActivity requests = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
        final ListView list = (ListView) requests.findViewById(R.id.listView1);
        // Exactly one request, not counting header and footer views.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("李四", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
        assertEquals("老同学", ((TextView) row.findViewById(R.id.friend_content)).getText().toString());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        Live.signIn("lisi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendVerifyRequestActivity.class);
        intent.putExtra("userId", "wangwu");
        FriendVerifyRequestActivity verify = Robolectric.buildActivity(FriendVerifyRequestActivity.class, intent)
                .setup().get();
        ((EditText) verify.findViewById(R.id.edit_msg)).setText("");
        // The button stays visible even for an empty message, so the refusal comes from the click
        // handler, not from a hidden button.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        verify.findViewById(R.id.title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        // Asserted right after the click with no wait, so the refusal must come synchronously from
        // the click handler.
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
    }
}
