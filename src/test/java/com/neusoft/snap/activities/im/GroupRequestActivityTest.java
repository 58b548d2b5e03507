/*
 * Runs a group join request across two signed-in users, switching the current user in turn so that
 * each screen is built right after the sign-in it needs. A group made by zhangsan with lisi
 * supplies the id for FriendVerifyRequestActivity, opened under wangwu, which sends the request
 * from its title bar button. zhangsan's GroupRequestActivity must then list that one request with
 * its title, group name and add button, and show it as agreed after the add button is clicked.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.friends.FriendVerifyRequestActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.TalkGroups;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Group requests against the server stand-in: a request to join sent from the verify screen shows
 * in the group owner's request list, and agreeing marks it agreed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupRequestActivityTest {

    @Test
    public void aRequestToJoinShowsToTheOwnerWhoAgrees() {
        Live.signIn("zhangsan");
        String groupId = TalkGroups.create("lisi");

        Live.signIn("wangwu");
        // Only the groupId extra is set, so the verify screen is tied to the group made above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendVerifyRequestActivity.class);
        intent.putExtra("groupId", groupId);
        final FriendVerifyRequestActivity verify = Robolectric.buildActivity(FriendVerifyRequestActivity.class, intent)
                .setup().get();
        ((EditText) verify.findViewById(R.id.edit_msg)).setText("想加入");
        // Visibility is checked before clicking because performClick fires the listener even on a
        // hidden view.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        verify.findViewById(R.id.title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        // The verify screen finishing is taken as the sign that the request was sent.
        Wait.until(verify::isFinishing);

        Live.signIn("zhangsan");
        GroupRequestActivity requests = Robolectric.buildActivity(GroupRequestActivity.class).setup().get();
        final ListView list = (ListView) requests.findViewById(R.id.group_request_list);
        // Exactly one request is expected: the one just sent.
        Wait.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王五申请加入", ((TextView) row.findViewById(R.id.item_group_request_title)).getText().toString());
        assertEquals("张三、李四-团队群", ((TextView) row.findViewById(R.id.item_group_request_group_name)).getText().toString());
        // The add button is shown for a request that has not yet been handled.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_group_request_add).getVisibility());

        row.findViewById(R.id.item_group_request_add).performClick();
        // The row is inflated again on each poll, so the status reflects the adapter's current
        // data and not the view built before the click.
        Wait.until(() -> "已同意".contentEquals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.item_group_request_status)).getText()));
    }
}
