package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLDecoder;

/** Invitations: the list, one opened and answered, and the answer shown back in the list. */
@RunWith(RobolectricTestRunner.class)
public class InviteListActivityTest {

    static final String LIST = "/pingan/mobile/inviteInfo/list";
    static final String REPLY = "/pingan/mobile/inviteInfo/reply";

    @Before
    public void setUp() {
        SignedIn.as("me");
        LocalServer.route(LIST, "{\"code\":\"0\",\"data\":[{\"inviteId\":\"i1\",\"invitor\":\"Ann\",\"invitorId\":\"u1\","
                + "\"theme\":\"Budget review\",\"inviteDate\":\"2030-05-06\",\"inviteRule\":\"2\",\"inviteType\":\"0\","
                + "\"newFlag\":\"0\",\"expire\":\"1\",\"valid\":\"0\"}]}");
        LocalServer.route("/pingan/mobile/inviteInfo/detail", "{\"code\":\"0\",\"data\":{\"theme\":\"Budget review\","
                + "\"invitor\":\"Ann\",\"inviteDate\":\"2030-05-06\",\"inviteType\":\"0\",\"valid\":\"0\","
                + "\"startTime\":\"09:00\",\"endTime\":\"10:00\",\"invitees\":\"me,Bo\",\"remark\":\"bring numbers\"}}");
        LocalServer.route(REPLY, "{\"code\":\"0\"}");
    }

    private static View row(ListView list) {
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    private Intent openFirst(InviteListActivity activity, ListView list) {
        list.performItemClick(row(list), list.getHeaderViewsCount(), 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private InviteListActivity startList() {
        return Robolectric.buildActivity(InviteListActivity.class).setup().get();
    }

    @Test
    public void anInvitationIsAgreedAndTheListShowsIt() throws Exception {
        InviteListActivity activity = startList();
        final ListView list = (ListView) activity.findViewById(R.id.invite_list);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Ann  Budget review", ((TextView) row(list).findViewById(R.id.item_invite_list_name)).getText().toString());
        assertEquals("未处理", ((TextView) row(list).findViewById(R.id.item_invite_list_agree)).getText().toString());
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.item_branch_list_point).getVisibility());

        Intent open = openFirst(activity, list);
        assertEquals(InviteActivity.class.getName(), open.getComponent().getClassName());
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, open).setup().get();
        final TextView state = (TextView) invite.findViewById(R.id.invite_state);
        Wait.until(() -> ((TextView) invite.findViewById(R.id.invite_remark)).getText().toString().equals("备注：bring numbers"));
        assertEquals("状态：未处理", state.getText().toString());

        invite.findViewById(R.id.invite_agree_btn).performClick();
        Wait.until(() -> "状态：已同意".equals(state.getText().toString()));
        String sent = URLDecoder.decode(LocalServer.last(REPLY).body, "UTF-8");
        assertTrue(sent, sent.contains("inviteId=i1") && sent.contains("type=1"));
        assertEquals(View.GONE, invite.findViewById(R.id.invite_reply_layout).getVisibility());

        invite.onBackPressed();
        shadowOf(activity).receiveResult(open, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        assertEquals("同意", ((TextView) row(list).findViewById(R.id.item_invite_list_agree)).getText().toString());
        assertEquals(View.INVISIBLE, row(list).findViewById(R.id.item_branch_list_point).getVisibility());
    }

    @Test
    public void aRefusalSendsItsReason() throws Exception {
        InviteListActivity activity = startList();
        final ListView list = (ListView) activity.findViewById(R.id.invite_list);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, openFirst(activity, list)).setup().get();
        invite.findViewById(R.id.invite_refuse_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("away that day");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final TextView state = (TextView) invite.findViewById(R.id.invite_state);
        Wait.until(() -> "状态：已拒绝".equals(state.getText().toString()));
        String sent = URLDecoder.decode(LocalServer.last(REPLY).body, "UTF-8");
        assertTrue(sent, sent.contains("type=2") && sent.contains("reason=away that day"));
    }

    @Test
    public void noInvitationShowsTheEmptyTip() {
        LocalServer.route(LIST, "{\"code\":\"0\",\"data\":[]}");
        Activity activity = startList();
        final TextView tip = (TextView) activity.findViewById(R.id.pingan_activity_invite_list_txt_empty);
        Wait.until(() -> "没有查询到邀约数据".equals(tip.getText().toString()));
    }
}
