/*
 * Covers friend requests from the receiving side. A separate Peer session sends or accepts a
 * request, and the app's request list and contacts screen are then checked as the signed-in user.
 * row returns null rather than throwing, so Wait.until can poll it until the request appears.
 * Because each lookup builds a fresh row view, the visibility checks always see the adapter's
 * current state.
 */
package com.neusoft.snap.activities.friends;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.contact.ContactsActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.Peer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * New friends against the server stand-in: a request another user sent is listed, and accepting
 * it marks the row handled and puts each in the other's contacts; a request already handled
 * elsewhere is refused with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestListActivityTest {

    @Test
    public void aRequestIsAcceptedAndBothHoldThePair() {
        // Peer is a separate session, so the request comes from another user without touching the
        // app's own sign-in. It is closed before the app signs in.
        Peer lisi = Peer.signIn("lisi");
        // The endpoint is built from the nmaf.baseUrl system property and takes form pairs of name
        // and value.
        lisi.post(System.getProperty("nmaf.baseUrl") + "/snap-app-im/friend/add", "friendId", "zhangsan",
                "msg", "我是李四");
        lisi.close();

        Live.signIn("zhangsan");
        FriendRequestListActivity activity = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        Wait.until(() -> row(list, "李四") != null);
        View row = row(list, "李四");
        assertEquals("李四", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
        assertEquals("我是李四", ((TextView) row.findViewById(R.id.friend_content)).getText().toString());

        // btn_add_friend accepts the request.
        row.findViewById(R.id.btn_add_friend).performClick();
        // The row is looked up again on every poll, because views from getView do not update after
        // the accept.
        Wait.until(() -> row(list, "李四").findViewById(R.id.btn_is_friend).getVisibility() == View.VISIBLE);
        // INVISIBLE rather than GONE keeps the row's layout unchanged after the accept.
        assertEquals(View.INVISIBLE, row(list, "李四").findViewById(R.id.btn_add_friend).getVisibility());

        // Each side is checked as its own signed-in user, since the contacts screen shows only the
        // signed-in user's friends.
        assertContacts("李四");
        Live.signIn("lisi");
        assertContacts("张三");
    }

    @Test
    public void aRequestHandledOnAnotherDeviceIsRefusedWithTheServersMessage() {
        String im = System.getProperty("nmaf.baseUrl") + "/snap-app-im/";
        Peer wangwu = Peer.signIn("wangwu");
        wangwu.post(im + "friend/add", "friendId", "zhangsan", "msg", "我是王五");
        wangwu.close();
        Live.signIn("zhangsan");
        FriendRequestListActivity activity = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        Wait.until(() -> row(list, "王五") != null);

        // 张三在另一台设备上已接受
        Peer other = Peer.signIn("zhangsan");
        other.post(im + "friend/accept", "friendId", "wangwu");
        other.close();
        row(list, "王五").findViewById(R.id.btn_add_friend).performClick();
        // The toast repeats the server's refusal text, so the wait ends only once the server has
        // answered.
        Wait.until(() -> "好友申请不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refused accept leaves the button visible, so the row is not marked as handled.
        assertEquals(View.VISIBLE, row(list, "王五").findViewById(R.id.btn_add_friend).getVisibility());
    }

    /** The signed-in user's contacts screen lists this friend. */
    private static void assertContacts(String name) {
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        final ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        // Polls the rows until the name appears.
        Wait.until(() -> rows(list).contains(name));
    }

    /** The request row of this user, or null. */
    private static View row(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // contentEquals compares against the CharSequence directly, so styled text matches
            // too.
            if (name.contentEquals(((TextView) row.findViewById(R.id.friend_name)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** The texts of the list's rows. */
    private static java.util.List<String> rows(ListView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        // A null adapter while the screen is still loading gives an empty list instead of failing.
        // Headers are included in what is read.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.addAll(ScreenText.of(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }
}
