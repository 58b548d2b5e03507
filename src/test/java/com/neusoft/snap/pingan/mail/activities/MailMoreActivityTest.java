/*
 * Drives the mailbox menu screen for two users in turn. A mail is first sent from lisi to zhangsan
 * through the write screen, then the menu opened as the sender shows one sent and no drafts.
 * Tapping the sent entry hands back a result carrying the folder type and its count. Signed in as
 * the receiver, the same screen counts one received mail and refuses to turn on the reminder
 * switch while no mailbox is bound.
 */
package com.neusoft.snap.pingan.mail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The mailbox menu: the sender's and the receiver's counts, a folder chosen, reminders refused before binding. */
@RunWith(RobolectricTestRunner.class)
public class MailMoreActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countsFollowTheMailSentAndReceived() throws Exception {
        MailSteps.send("lisi", "zhangsan", "通知", "明天开会", "n.png", "n".getBytes(StandardCharsets.UTF_8));
        Activity sender = Robolectric.buildActivity(MailMoreActivity.class).setup().get();
        // Counts arrive from the server after setup, so the test polls until the sent count reads
        // 1 before checking anything else.
        Wait.until(() -> "1".equals(text(sender, R.id.activity_mail_more_send_num)));
        assertEquals(View.GONE, sender.findViewById(R.id.head_common_right_txt).getVisibility());
        assertEquals("0", text(sender, R.id.activity_mail_more_draft_num));
        sender.findViewById(R.id.activity_mail_more_send).performClick();
        // The tap hands back its choice through the result intent: type 2 for this entry, and num
        // as the string count shown.
        assertEquals(2, shadowOf(sender).getResultIntent().getIntExtra("type", 0));
        assertEquals("1", shadowOf(sender).getResultIntent().getStringExtra("num"));

        Live.signIn("zhangsan");
        Activity receiver = Robolectric.buildActivity(MailMoreActivity.class).setup().get();
        Wait.until(() -> "1".equals(text(receiver, R.id.activity_mail_more_rece_num)));
        SnapSwitchButton remind = (SnapSwitchButton) receiver.findViewById(R.id.activity_mail_more_switch);
        remind.performClick();
        Wait.until(() -> "请先绑定邮箱".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(remind.isSwitchOpen());
    }
}
