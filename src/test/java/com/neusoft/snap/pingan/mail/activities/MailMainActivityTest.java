/*
 * Sends a mail from lisi to zhangsan, then opens the mailbox as zhangsan, which shows a bind
 * popup; a wrong password is refused before the right one binds the account. The inbox then lists
 * the mail with its unread point and the head's mid number at 1. Opening the detail and handing
 * its result back clears the point and takes the number to 0, and a new mailbox instance still
 * shows the mail read. row skips header views to reach the first mail, and login fills both popup
 * fields and clicks the login button.
 */
package com.neusoft.snap.pingan.mail.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.pingan.mail.views.CommonHead;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The mailbox: bound on first use, then mail from another user in the inbox, read and marked read. */
@RunWith(RobolectricTestRunner.class)
public class MailMainActivityTest {

    private static View row(ListView list) {
        // Adding getHeaderViewsCount skips the header, and each call inflates a fresh row from the
        // adapter's current data.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    private static void login(View popup, String account, String password) {
        ((EditText) popup.findViewById(R.id.mail_popwindow_name)).setText(account);
        ((EditText) popup.findViewById(R.id.mail_popwindow_psd)).setText(password);
        popup.findViewById(R.id.mail_popwindow_login).performClick();
    }

    @Test
    public void mailFromLisiArrivesInZhangsansBoundInboxAndIsRead() throws Exception {
        MailSteps.send("lisi", "zhangsan", "季度计划", "请看计划", "plan.png", "plan".getBytes(StandardCharsets.UTF_8));

        Live.signIn("zhangsan");
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        // The right head text is visible in the mailbox, whereas the detail and chat screens hide
        // it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.head_common_right_txt).getVisibility());
        // The bind popup appears after setup, so the wait checks that a popup exists before asking
        // whether it is showing.
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        login(popup.getContentView(), "zhangsan@example.com", "wrong");
        Wait.until(() -> "邮箱账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The same popup view is filled again after the refusal, so it must still be on screen and
        // usable.
        login(popup.getContentView(), "zhangsan@example.com", "zhang123");
        Wait.until(() -> "绑定邮箱成功".equals(ShadowToast.getTextOfLatestToast()));

        final ListView list = (ListView) main.findViewById(R.id.activity_mail_mian_list);
        final CommonHead head = (CommonHead) main.findViewById(R.id.activity_mail_main_head);
        // The list and the head's unread number are filled separately, so each is awaited on its
        // own.
        Wait.until(() -> list.getAdapter().getCount() == 3);
        Wait.until(() -> head.getMidNum() == 1);
        assertEquals("李四", ((TextView) row(list).findViewById(R.id.item_mail_list_name)).getText().toString());
        assertEquals("季度计划", ((TextView) row(list).findViewById(R.id.item_mail_list_tittle)).getText().toString());
        // A visible point marks the mail as unread.
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.item_mail_list_point).getVisibility());

        row(list).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MailDetailActivity.class.getName(), open.getComponent().getClassName());
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class, open).setup().get();
        Wait.until(() -> shadowOf((android.webkit.WebView) detail.findViewById(R.id.activity_mail_detail_webview))
                .getLastLoadDataWithBaseURL() != null);
        // onBackPressed sets the detail's result, which the test then delivers to the mailbox as
        // the framework would.
        detail.onBackPressed();
        shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The row is inflated again after the result, so it reflects the mail now marked read.
        assertEquals(View.GONE, row(list).findViewById(R.id.item_mail_list_point).getVisibility());
        assertEquals(0, head.getMidNum());

        // A new instance loads the mailbox again, showing that the read state holds beyond the
        // first screen.
        MailMainActivity reopened = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        final CommonHead again = (CommonHead) reopened.findViewById(R.id.activity_mail_main_head);
        final ListView relisted = (ListView) reopened.findViewById(R.id.activity_mail_mian_list);
        Wait.until(() -> relisted.getAdapter().getCount() == 3 && "0".equals(
                ((TextView) again.findViewById(R.id.head_common_mid_num)).getText().toString()));
        assertEquals(View.GONE, row(relisted).findViewById(R.id.item_mail_list_point).getVisibility());
    }
}
