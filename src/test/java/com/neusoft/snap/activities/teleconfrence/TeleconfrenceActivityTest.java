/*
 * Follows a voice conference from two sides. As zhangsan, the conference screen refuses to start
 * without members. A member is then added through the picker listener, and starting opens
 * ChannelActivity with a channel id that begins with the caller's name. Meanwhile, a separate
 * signed-in connection for lisi receives the invitation frame. The app then signs in as lisi with
 * a conference screen open. The waiting invitation dialog is accepted, which opens ChannelActivity
 * on the same channel, and the channel's timer, mute toggle and hang-up are checked.
 */
package com.neusoft.snap.activities.teleconfrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.group.team.TeamScreens;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.testing.Live;
import com.neusoft.testing.Peer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A voice conference started from TeleconfrenceActivity reaches the invited user, who joins it in
 * ChannelActivity (through the Agora stand-in), mutes and leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class TeleconfrenceActivityTest {

    /**
     * Destination whose received frames Peer keeps; the invitation is looked up by this name.
     */
    private static final String INVITATIONS = "/user/exchange/amq.direct/voice-conference";

    private static Activity conference() {
        // as the home pages' conference entry starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeleconfrenceActivity.class);
        intent.putExtra("type", "voice");
        // The type extra "voice" selects the voice conference, matching what the conference entry
        // passes.
        return Robolectric.buildActivity(TeleconfrenceActivity.class, intent).setup().get();
    }

    private static String status(Activity channel) {
        return ((TextView) channel.findViewById(R.id.channel_status_tv)).getText().toString();
    }

    @Test
    public void invitedUserJoinsMutesAndLeaves() {
        Live.signIn("zhangsan");
        final Activity start = conference();
        start.findViewById(R.id.btn_start_tele_confrence).performClick();
        // Starting with no members only shows a toast and opens no channel.
        assertEquals("请添加会议人员", ShadowToast.getTextOfLatestToast());

        // the grid's last tile adds members through the picker
        final GridView grid = (GridView) start.findViewById(R.id.gridview_tele_memebers);
        // A count of 1 means no members yet, only the add tile; after one member is added, the
        // count becomes 2.
        Wait.until(() -> grid.getAdapter().getCount() == 1);
        // The tile's view is built from the adapter and clicked directly, without laying out the
        // grid.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(SelectMembersActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // Hands lisi's contact entry to SelectMembersUtils.invokeListener in place of running the
        // picker screen that was just started.
        SelectMembersUtils.invokeListener(TeamScreens.contacts("lisi"));
        Wait.until(() -> grid.getAdapter().getCount() == 2);
        // lisi's other device is signed in before the conference starts, so it is connected when
        // the invitation is sent.
        final Peer device = Peer.signIn("lisi");
        start.findViewById(R.id.btn_start_tele_confrence).performClick();
        Intent own = shadowOf(start).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), own.getComponent().getClassName());
        final String channelId = own.getStringExtra(ChannelActivity.EXTRA_CHANNEL_ID);
        assertTrue(channelId.startsWith("zhangsan"));
        // the invitation reaches lisi's other device at once
        Wait.until(() -> !device.frames(INVITATIONS).isEmpty());
        // The frame must carry the same conference id that the caller's ChannelActivity received.
        assertTrue(device.frames(INVITATIONS).get(0).contains("\"conferenceId\":\"" + channelId + "\""));
        device.close();

        // lisi's screen when the app signs in: the invitation waiting for lisi shows
        final Activity home = conference();
        // The conference screen is built before the sign-in, so it is the activity from which the
        // invitation dialog starts ChannelActivity.
        Live.signIn("lisi");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ScreenText.of(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains("zhangsan邀请您加入电话会议"));
        Dialog invitation = ShadowDialog.getLatestDialog();
        invitation.findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        Intent join = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), join.getComponent().getClassName());
        // The joining side must land on the caller's channel id, not a new one.
        assertEquals(channelId, join.getStringExtra(ChannelActivity.EXTRA_CHANNEL_ID));

        final Activity channel = Robolectric.buildActivity(ChannelActivity.class, join).setup().get();
        assertTrue(ScreenText.of(channel).contains("电话会议"));
        // The status text becomes a two-digit minutes and seconds timer such as 00:05 once the
        // channel is joined.
        Wait.until(() -> status(channel).matches("\\d\\d:\\d\\d"));
        channel.findViewById(R.id.channel_mute_btn).performClick();
        // After muting, the button's label switches to the unmute action.
        assertEquals("取消静音", ((TextView) channel.findViewById(R.id.channel_mute_btn)).getText().toString());
        channel.findViewById(R.id.channel_hangup_btn).performClick();
        // Hang-up is waited for rather than asserted, since the screen may finish only after
        // asynchronous work.
        Wait.until(channel::isFinishing);
    }
}
