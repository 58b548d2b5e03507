/*
 * Follows invitations from zhangsan to lisi through the list and detail screens. invite() creates
 * one next year under a theme unique to its test; the other party is then signed in and
 * InviteListActivity waits for the row. Robolectric does not run activity transitions, so open()
 * builds InviteActivity from the intent the row click recorded. Results go back to the list with
 * receiveResult. The tests cover agreeing, refusing with a reason that reaches the inviter's
 * RefuseListActivity, cancelling by the inviter, and the empty tip for an account with no
 * invitations.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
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
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/**
 * Invitations between seeded users: made by 张三 in CreateInviteActivity, listed for 李四, opened
 * in InviteActivity and agreed to, refused (the reason reaching the inviter's RefuseListActivity),
 * or cancelled by the inviter.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteListActivityTest {

    /**
     * One year ahead, so each invitation's day lies in the future.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list position of the invitation with this theme (this class's tests share the stand-in). */
    private static int position(ListView list, String theme) {
        // The loop skips header and footer rows, which the adapter also counts. A row matches when
        // its name ends with two spaces and the theme.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), R.id.item_invite_list_name).endsWith("  " + theme)) {
                return i;
            }
        }
        return -1;
    }

    private static View row(ListView list, String theme) {
        // Callers first wait in startList, so the theme is listed; otherwise position would return
        // -1.
        return list.getAdapter().getView(position(list, theme), null, list);
    }

    private static InviteListActivity startList(String theme) {
        InviteListActivity activity = Robolectric.buildActivity(InviteListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.invite_list);
        // The list loads from the server after setup, so the wait covers both a missing adapter
        // and a row not yet present.
        Wait.until(() -> list.getAdapter() != null && position(list, theme) >= 0);
        return activity;
    }

    /** Opens the invitation with this theme in InviteActivity and waits for its details. */
    private static InviteActivity open(InviteListActivity activity, String theme, Intent[] opened) {
        ListView list = (ListView) activity.findViewById(R.id.invite_list);
        list.performItemClick(row(list, theme), position(list, theme), 0);
        // The one-element array hands the intent back to the caller, which needs it later to pass
        // InviteActivity's result to the list with receiveResult.
        opened[0] = shadowOf(activity).getNextStartedActivity();
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, opened[0]).setup().get();
        // The remark field gets its "备注：" prefix once the details arrive. Waiting for it keeps the
        // checks that follow from reading the empty layout.
        Wait.until(() -> text(invite.getWindow().getDecorView(), R.id.invite_remark).startsWith("备注："));
        return invite;
    }

    private void invite(String theme, int month, int day, String remark) {
        Live.signIn("zhangsan");
        CreateInviteActivity create = PinganSteps.createInvite(theme, year, month, day, 9, 10, "lisi;", "李四;", remark);
        Wait.until(create::isFinishing);
        // On success the message comes back in the result intent's "toast" extra.
        assertEquals("新建邀约成功", shadowOf(create).getResultIntent().getStringExtra("toast"));
    }

    @Test
    public void theInviteeAgreesAndTheListShowsIt() {
        invite("预算评审", 5, 6, "带上数据");
        Live.signIn("lisi");
        InviteListActivity activity = startList("预算评审");
        ListView list = (ListView) activity.findViewById(R.id.invite_list);
        assertEquals("未处理", text(row(list, "预算评审"), R.id.item_invite_list_agree));
        // An unanswered invitation shows the unhandled state, and its point marker is visible.
        assertEquals(View.VISIBLE, row(list, "预算评审").findViewById(R.id.item_branch_list_point).getVisibility());

        Intent[] opened = new Intent[1];
        InviteActivity invite = open(activity, "预算评审", opened);
        final TextView state = (TextView) invite.findViewById(R.id.invite_state);
        assertEquals("备注：带上数据", text(invite.getWindow().getDecorView(), R.id.invite_remark));
        assertEquals("状态：未处理", state.getText().toString());
        invite.findViewById(R.id.invite_agree_btn).performClick();
        // The state line changes only after the server accepts the agreement, so it is polled.
        Wait.until(() -> "状态：已同意".equals(state.getText().toString()));

        invite.onBackPressed();
        // onBackPressed sets InviteActivity's result. receiveResult delivers it to the list as
        // onActivityResult would, and the row then shows the agreed state with the marker hidden.
        shadowOf(activity).receiveResult(opened[0], shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        assertEquals("同意", text(row(list, "预算评审"), R.id.item_invite_list_agree));
        assertEquals(View.INVISIBLE, row(list, "预算评审").findViewById(R.id.item_branch_list_point).getVisibility());
    }

    @Test
    public void aRefusalReachesTheInviterWithItsReason() {
        invite("场馆踏勘", 6, 7, "现场集合");
        Live.signIn("lisi");
        InviteActivity invite = open(startList("场馆踏勘"), "场馆踏勘", new Intent[1]);
        invite.findViewById(R.id.invite_refuse_btn).performClick();
        // The refuse dialog's content view is the reason's EditText, and its positive button sends
        // the reason.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("那天出差");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final TextView state = (TextView) invite.findViewById(R.id.invite_state);
        Wait.until(() -> "状态：已拒绝".equals(state.getText().toString()));

        // The inviter signs in again to see the refusal from their side.
        Live.signIn("zhangsan");
        InviteActivity mine = open(startList("场馆踏勘"), "场馆踏勘", new Intent[1]);
        final View refusals = mine.findViewById(R.id.invite_refuse_list);
        // The refusal list entry appears only once the details report a refusal.
        Wait.until(() -> refusals.getVisibility() == View.VISIBLE);
        refusals.performClick();
        Activity refused = Robolectric.buildActivity(RefuseListActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) refused.findViewById(R.id.pingan_activity_refuse_lv);
        // The first row of the refusal list is read right after setup, without polling.
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("李四", text(first, R.id.pingan_item_refuse_name));
        assertEquals("那天出差", text(first, R.id.pingan_item_refuse_reason));
    }

    @Test
    public void theInviterCancelsAndTheInviteeSeesItCancelled() {
        invite("新年联欢", 7, 8, "准备节目");
        // invite() left zhangsan signed in, so the inviter opens their own invitation here.
        InviteActivity mine = open(startList("新年联欢"), "新年联欢", new Intent[1]);
        // The inviter sees the awaiting-confirmation state, not the invitee's unhandled one.
        assertEquals("状态：待确认", ((TextView) mine.findViewById(R.id.invite_state)).getText().toString());
        mine.findViewById(R.id.invite_cancel_btn).performClick();
        final TextView state = (TextView) mine.findViewById(R.id.invite_state);
        Wait.until(() -> "状态：已取消".equals(state.getText().toString()));

        Live.signIn("lisi");
        ListView list = (ListView) startList("新年联欢").findViewById(R.id.invite_list);
        // After signing in as the invitee, the row shows the cancelled state.
        assertEquals("取消", text(row(list, "新年联欢"), R.id.item_invite_list_agree));
    }

    @Test
    public void noInvitationShowsTheEmptyTip() {
        // The test relies on wangwu having no invitations on the server, so the list ends on the
        // empty tip.
        Live.signIn("wangwu");
        Activity activity = Robolectric.buildActivity(InviteListActivity.class).setup().get();
        final TextView tip = (TextView) activity.findViewById(R.id.pingan_activity_invite_list_txt_empty);
        Wait.until(() -> "没有查询到邀约数据".equals(tip.getText().toString()));
    }
}
