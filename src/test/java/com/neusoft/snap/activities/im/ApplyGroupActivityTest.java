/*
 * Each test signs in a creator who makes a group or team with one other member, then signs in as
 * the user under test and opens ApplyGroupActivity. The open helper starts it the way a search
 * result would and waits for the member count, which shows the group's details have loaded. A
 * non-member's apply finishes the page and starts the group chat with the same id; a member sees
 * the button disabled with the already-in-group text. The team case goes through the scan row of
 * MineFragment, hands back QR text naming the team, and builds the page from the intent the app
 * starts in response.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.group.team.TeamScreens;
import com.neusoft.snap.fragments.MineFragment;
import com.neusoft.testing.Live;
import com.neusoft.testing.TalkGroups;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Joining a group found by search, against the server stand-in: the page shows the group, and
 * applying joins it and opens its chat; a member is told he is in it already. A team's scanned QR
 * card shows the team to a non-member, who may apply.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyGroupActivityTest {

    /**
     * The name extra is what the page shows as the group name, checked at 315.
     */
    private static ApplyGroupActivity open(String groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyGroupActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("GROUP_TYPE", "1");
        intent.putExtra("groupName", "张三、李四");
        final ApplyGroupActivity activity = Robolectric.buildActivity(ApplyGroupActivity.class, intent).setup().get();
        // The count covers the creator and the one member added at 312 or 339, two in all.
        Wait.until(() -> "2人".contentEquals(((TextView) activity.findViewById(R.id.apply_group_member)).getText()));
        return activity;
    }

    @Test
    public void applyingJoinsAndOpensTheGroupChat() {
        Live.signIn("zhangsan");
        String groupId = TalkGroups.create("lisi");
        // wangwu was not added at 312, so his apply button is enabled.
        Live.signIn("wangwu");
        final ApplyGroupActivity activity = open(groupId);
        assertEquals("张三、李四", ((TextView) activity.findViewById(R.id.apply_group_name)).getText().toString());

        activity.findViewById(R.id.apply_group_btn).performClick();
        // The page finishes once the join succeeds; only then is the started chat intent read.
        Wait.until(activity::isFinishing);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, chat.getStringExtra("discussionGroupId"));

    }

    @Test
    public void memberCannotApplyAgain() {
        Live.signIn("zhangsan");
        String groupId = TalkGroups.create("lisi");
        // lisi joined at creation, so the page must refuse a second application.
        Live.signIn("lisi");
        ApplyGroupActivity activity = open(groupId);
        Button apply = (Button) activity.findViewById(R.id.apply_group_btn);
        assertFalse(apply.isEnabled());
        assertEquals(activity.getString(R.string.already_in_group), apply.getText().toString());
    }

    @Test
    public void aScannedTeamCardShowsTheTeamToANonMember() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("书法小组", "lisi");
        Live.signIn("wangwu");
        // MineFragment is hosted in CommonFragmentActivity by its class name, so its scan row can
        // be tapped as on the real screen.
        Intent host = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, MineFragment.class.getName());
        Activity mine = Robolectric.buildActivity(CommonFragmentActivity.class, host).setup().get();
        // The tap starts the scanner for a result, which 346 takes and answers.
        mine.findViewById(R.id.more_scan_layout).performClick();
        // the scanner hands back the code of the team's QR card (QRCodeActivity's GroupQRCard)
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "GroupQRCard,{\"groupId\":\"" + teamId + "\",\"groupType\":3}"));
        // The intent the app started after reading the scan is built directly, so the page gets
        // only the extras the app derived from the QR text with groupType 3.
        final ApplyGroupActivity page = Robolectric.buildActivity(ApplyGroupActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        // wangwu is neither creator nor the added member, so the team page must offer him an
        // enabled apply button.
        Wait.until(() -> "2人".contentEquals(((TextView) page.findViewById(R.id.apply_group_member)).getText()));
        assertEquals("书法小组", ((TextView) page.findViewById(R.id.apply_group_name)).getText().toString());
        assertTrue(page.findViewById(R.id.apply_group_btn).isEnabled());
    }
}
