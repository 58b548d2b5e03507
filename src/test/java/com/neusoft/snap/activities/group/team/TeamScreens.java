package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.group.CreateGroupActivity;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.activities.im.TalkGroupMemActivity;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Team steps the tests share, done through the app's own screens. */
public final class TeamScreens {

    private TeamScreens() {
    }

    /**
     * The signed-in user makes a team as the app does: CreateGroupActivity in team mode, the
     * member picker's selection handed to its listener (as its OK button does), team/create.
     * Returns the new team's id, which the app hands to the team's group chat.
     */
    public static String create(String name, String... memberIds) {
        Activity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((CheckBox) create.findViewById(R.id.create_group_team_chk)).setChecked(true);
        ((TextView) create.findViewById(R.id.create_group_team_name_et)).setText(name);
        pause();
        create.findViewById(R.id.create_group_btn).performClick();
        Intent picker = shadowOf(create).getNextStartedActivity();
        assertEquals(SelectMembersActivity.class.getName(), picker.getComponent().getClassName());

        SelectMembersUtils.invokeListener(contacts(memberIds));
        AtomicReference<Intent> chat = new AtomicReference<>();
        Wait.until(() -> {
            chat.compareAndSet(null, shadowOf(create).getNextStartedActivity());
            return chat.get() != null;
        });
        assertEquals(TalkGroupChatActivity.class.getName(), chat.get().getComponent().getClassName());
        return chat.get().getStringExtra("discussionGroupId");
    }

    /** The signed-in user sends a discussion to the team from TeamSendDiscussActivity. */
    static void discuss(String teamId, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamSendDiscussActivity.class);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        Activity send = Robolectric.buildActivity(TeamSendDiscussActivity.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.team_send_et)).setText(text);
        pause();
        assertEquals(View.VISIBLE, send.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        send.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        Wait.until(send::isFinishing);
    }

    /**
     * The signed-in user makes a meeting of the team in TeamMeetEditActivity: name, time and place
     * come back from their editors, the members from the picker's listener. Returns the editor.
     */
    static Activity meet(String teamId, String name, String time, String place, String... memberIds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMeetEditActivity.class);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        Activity meet = Robolectric.buildActivity(TeamMeetEditActivity.class, intent).setup().get();
        edit(meet, R.id.ll_meet_edit_name, name);
        edit(meet, R.id.meet_edit_date_layout, time);
        edit(meet, R.id.ll_meet_edit_pos, place);
        pick(meet, memberIds);
        pause();
        assertEquals(View.VISIBLE, meet.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        meet.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        Wait.until(meet::isFinishing);
        return meet;
    }

    /** Taps a row of the meeting editor and hands back the value its editor returns. */
    static void edit(Activity meet, int row, String value) {
        pause();
        meet.findViewById(row).performClick();
        Intent editor = shadowOf(meet).getNextStartedActivityForResult().intent;
        shadowOf(meet).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("result_from_edit", value));
    }

    /** Taps the meeting editor's member row and hands the picker's selection to its listener. */
    static void pick(Activity meet, String... memberIds) {
        pause();
        meet.findViewById(R.id.meet_edit_member_layout).performClick();
        assertEquals(TalkGroupMemActivity.class.getName(),
                shadowOf(meet).getNextStartedActivity().getComponent().getClassName());
        SelectMembersUtils.invokeListener(contacts(memberIds));
    }

    /** Seeded users as the member picker hands them on. */
    public static List<SelectBaseVO> contacts(String... userIds) {
        List<SelectBaseVO> picked = new ArrayList<>();
        for (String id : userIds) {
            ContactsInfoVO member = new ContactsInfoVO();
            member.setUserId(id);
            member.setUserName(Live.server().user(id).get("name").getAsString());
            picked.add(member);
        }
        return picked;
    }

    /** The team's meetings as TalkGroupChatActivity's "meet" entry opens them, once the name shows. */
    static Activity meetings(String teamId, final String shown) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMeetListActivity.class);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        final Activity list = Robolectric.buildActivity(TeamMeetListActivity.class, intent).setup().get();
        Wait.until(() -> ScreenText.of(list).contains(shown));
        return list;
    }

    /** Taps the row of the list that shows the text; returns what it starts. */
    static Intent tapRow(Activity list, String text) {
        View row = withText(list.getWindow().getDecorView(), text);
        while (row.getTag(R.id.tag_msg) == null) {
            row = (View) row.getParent();
        }
        row.performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * A user's pause between two taps: the app ignores a tap closer than its double-click gap to
     * the last one, timed by the wall clock, so the last tap is set back rather than waited out.
     */
    public static void pause() {
        try {
            Field last = SnapUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps what shows the text under root: the view itself or the nearest parent that takes taps. */
    static void tap(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The visible view under root that shows exactly this text, or null. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
