package com.neusoft.snap.pingan.mail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** Writing a new mail: recipients picked from the contacts, the checks, and what is sent. */
@RunWith(RobolectricTestRunner.class)
public class MailWriteActivityTest {

    static final String SEND = "/mailclient/mail/sender/rest/sendMail";

    private MailWriteActivity activity;

    @Before
    public void setUp() {
        SignedIn.as("me");
        // as the mailbox's write button opens it
        Intent write = new Intent(RuntimeEnvironment.getApplication(), MailWriteActivity.class).putExtra("mailType", 0);
        activity = Robolectric.buildActivity(MailWriteActivity.class, write).setup().get();
    }

    private void pickRecipient(String id, String name, String email) {
        activity.findViewById(R.id.activity_mail_write_rece_add).performClick();
        ContactsInfoVO contact = new ContactsInfoVO();
        contact.setUserId(id);
        contact.setUserName(name);
        contact.setEmail(email);
        List<SelectBaseVO> picked = new ArrayList<>();
        picked.add(contact);
        SelectMembersUtils.getCurrentSelectListener().onSaveDatas(picked, new ArrayList<Activity>());
    }

    private void send() {
        activity.findViewById(R.id.activity_mail_write_send).performClick();
    }

    @Test
    public void aNewMailIsSentToThePickedRecipient() throws Exception {
        LocalServer.route(SEND, "{\"retcode\":\"0\"}");
        pickRecipient("u1", "Ann", "ann@example.com");
        assertEquals("Ann,", ((EditText) activity.findViewById(R.id.activity_mail_write_rece)).getText().toString());
        ((EditText) activity.findViewById(R.id.activity_mail_write_theme)).setText("Lunch");
        ((EditText) activity.findViewById(R.id.activity_mail_write_content)).setText("At noon?");
        send();

        Wait.until(() -> "邮件发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String body = URLDecoder.decode(LocalServer.last(SEND).body, "UTF-8");
        assertTrue(body, body.contains("userId=me") && body.contains("toName=Ann") && body.contains("toMail=ann@example.com")
                && body.contains("title=Lunch") && body.contains("content=At noon?"));
    }

    @Test
    public void emptyFieldsAreRefusedInOrderAndAFailureIsShown() {
        int before = LocalServer.requestLog().size();
        send();
        assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
        pickRecipient("u1", "Ann", "ann@example.com");
        send();
        assertEquals("邮件主题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.activity_mail_write_theme)).setText("Lunch");
        send();
        assertEquals("邮件内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, LocalServer.requestLog().size());

        LocalServer.route(SEND, "{\"retcode\":\"7\",\"retmsg\":\"mailbox full\"}");
        ((EditText) activity.findViewById(R.id.activity_mail_write_content)).setText("At noon?");
        send();
        Wait.until(() -> "mailbox full".equals(ShadowToast.getTextOfLatestToast()));
    }
}
