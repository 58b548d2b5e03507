/*
 * Tests making a group chat from CreateGroupActivity through SelectMembersActivity. setUp makes
 * lisi and wangwu friends of zhangsan and then signs zhangsan in, so the selection list can show
 * both. openSelection follows the create button's intent and waits until both rows are rendered.
 * Picking both and saving must start TalkGroupChatActivity with the new group's extras and finish
 * the selection. Saving with nobody picked must only show a toast and leave the screen open.
 */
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

import com.neusoft.snap.R;
import com.neusoft.snap.activities.group.CreateGroupActivity;
import com.neusoft.testing.Friends;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A new group chat against the server stand-in: from the create-group screen the user picks
 * friends and confirms; the group is made over the socket and its chat opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectMembersActivityTest {

    @Before
    public void setUp() {
        // Both friendships are made before zhangsan signs in and before any screen loads contacts.
        Friends.make("lisi", "zhangsan");
        Friends.make("wangwu", "zhangsan");
        Live.signIn("zhangsan");
    }

    private SelectMembersActivity openSelection() {
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        create.findViewById(R.id.create_group_btn).performClick();
        // The intent is taken from the shadow rather than launched, then built by hand, so the
        // selection runs with exactly the extras the create screen set.
        Intent select = shadowOf(create).getNextStartedActivity();
        assertEquals(SelectMembersActivity.class.getName(), select.getComponent().getClassName());
        final SelectMembersActivity activity = Robolectric.buildActivity(SelectMembersActivity.class, select)
                .setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.addgroupmember_list);
        // Both friends must be rendered before a test can click their rows.
        Wait.until(() -> row(list, "李四") != null && row(list, "王五") != null);
        return activity;
    }

    @Test
    public void pickedFriendsBecomeANewGroupChat() {
        SelectMembersActivity activity = openSelection();
        ListView list = (ListView) activity.findViewById(R.id.addgroupmember_list);
        row(list, "李四").performClick();
        row(list, "王五").performClick();
        activity.findViewById(R.id.bt_save).performClick();

        // The chat is started from the application context, so the application's shadow is polled;
        // peek leaves the intent in place for the get on the next line.
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TalkGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        // Only a non-empty id is checked, since the id is made when the group is created.
        assertFalse(chat.getStringExtra("discussionGroupId").isEmpty());
        // The expected name joins zhangsan's display name first, then the two picked friends.
        assertEquals("张三、李四、王五", chat.getStringExtra("name"));
        assertEquals("zhangsan", chat.getStringExtra("creatorId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmingWithNobodyPickedAsksForMore() {
        SelectMembersActivity activity = openSelection();
        activity.findViewById(R.id.bt_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected toast is the resource string formatted with 1, compared after the looper
        // has run.
        assertEquals(activity.getString(R.string.txt_select_people_must_great_than_number, 1),
                ShadowToast.getTextOfLatestToast());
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
