package com.neusoft.snap.activities.contact;

import android.view.View;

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
        Friends.make("lisi", "zhangsan");
        Friends.make("wangwu", "zhangsan");
        Live.signIn("zhangsan");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        final View list = contacts.findViewById(R.id.contacts_list);
        Wait.until(() -> ScreenText.of(list).contains("李四") && ScreenText.of(list).contains("王五"));

        Peer lisi = Peer.signIn("lisi");
        lisi.post(System.getProperty("nmaf.baseUrl") + "/snap-app-im/friend/delete", "friendId", "zhangsan");
        lisi.close();

        ContactsActivity again = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        final View againList = again.findViewById(R.id.contacts_list);
        Wait.until(() -> ScreenText.of(againList).contains("王五") && !ScreenText.of(againList).contains("李四"));
    }
}
