/*
 * Creates two friendships with Friends.make, signs the user in and loads the contacts screen,
 * waiting until both friends appear. It then signs in a second client as one of the friends and
 * posts a friend deletion to the server. A newly built contacts screen must list the remaining
 * friend and not the deleted one. Rows are read through rows, which builds each adapter view
 * afresh.
 */
package com.neusoft.snap.activities.contact;

import android.view.View;
import android.widget.ListView;

import com.neusoft.snap.R;
import com.neusoft.testing.Friends;
import com.neusoft.testing.Live;
import com.neusoft.testing.Peer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contacts screen against the server stand-in: it lists the user's friends, and a friend who
 * deletes the user leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Test
    public void friendsAreListedAndADeletedOneLeaves() {
        // Both friendships exist before the user signs in and loads contacts.
        Friends.make("lisi", "zhangsan");
        Friends.make("wangwu", "zhangsan");
        Live.signIn("zhangsan");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        final ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        Wait.until(() -> rows(list).contains("李四") && rows(list).contains("王五"));

        Peer lisi = Peer.signIn("lisi");
        // The delete is sent as the other user, to a path built from the nmaf.baseUrl system
        // property; friendId names the user being dropped.
        lisi.post(System.getProperty("nmaf.baseUrl") + "/snap-app-im/friend/delete", "friendId", "zhangsan");
        // Closing the peer ends its session once the request is done.
        lisi.close();

        // A new activity is built so the list is loaded again from the server.
        ContactsActivity again = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        final ListView againList = (ListView) again.findViewById(R.id.contacts_list);
        Wait.until(() -> rows(againList).contains("王五") && !rows(againList).contains("李四"));
    }

    /** The texts of the list's rows. */
    private static java.util.List<String> rows(ListView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        // getView is given no recycled view, so every row is built fresh; a null adapter yields an
        // empty list instead of throwing, so Wait.until can keep polling until the list is filled.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.addAll(ScreenText.of(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }
}
