package com.neusoft.snap.activities.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/**
 * New friends against the server stand-in: a request another user sent is listed, and accepting
 * it marks the row handled and puts each in the other's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestListActivityTest {

    @Test
    public void aRequestIsAcceptedAndBothHoldThePair() {
        Peer lisi = Peer.signIn("lisi");
        lisi.post(System.getProperty("nmaf.baseUrl") + "/snap-app-im/friend/add", "friendId", "zhangsan",
                "msg", "我是李四");
        lisi.close();

        Live.signIn("zhangsan");
        FriendRequestListActivity activity = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        View row = row(list);
        assertEquals("李四", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
        assertEquals("我是李四", ((TextView) row.findViewById(R.id.friend_content)).getText().toString());

        row.findViewById(R.id.btn_add_friend).performClick();
        Wait.until(() -> row(list).findViewById(R.id.btn_is_friend).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row(list).findViewById(R.id.btn_add_friend).getVisibility());

        assertContacts("李四");
        Live.signIn("lisi");
        assertContacts("张三");
    }

    /** The signed-in user's contacts screen lists this friend. */
    private static void assertContacts(String name) {
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        final View list = contacts.findViewById(R.id.contacts_list);
        Wait.until(() -> ScreenText.of(list).contains(name));
    }

    private static View row(ListView list) {
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }
}
