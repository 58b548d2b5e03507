package com.neusoft.snap.pingan.mail.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Writing a new mail against the stand-in: the checks, a mail with a picture sent, an unknown address refused. */
@RunWith(RobolectricTestRunner.class)
public class MailWriteActivityTest {

    private MailWriteActivity activity;

    @Before
    public void setUp() {
        Live.signIn("lisi");
        activity = MailSteps.write();
    }

    private void send() {
        activity.findViewById(R.id.activity_mail_write_send).performClick();
    }

    @Test
    public void aMailWithAPictureIsSentToTheChosenRecipient() throws Exception {
        MailSteps.pickRecipient(activity, "zhangsan", "张三", "zhangsan@example.com");
        assertEquals("张三,", ((EditText) activity.findViewById(R.id.activity_mail_write_rece)).getText().toString());
        ((EditText) activity.findViewById(R.id.activity_mail_write_theme)).setText("午餐");
        ((EditText) activity.findViewById(R.id.activity_mail_write_content)).setText("中午见？");
        MailSteps.attach(activity, "menu.png", "today's menu".getBytes(StandardCharsets.UTF_8));
        send();
        Wait.until(() -> "邮件发送成功".equals(ShadowToast.getTextOfLatestToast()));
        Wait.until(activity::isFinishing);
    }

    @Test
    public void emptyFieldsAreRefusedInOrderAndAnUnknownAddressByTheServer() {
        send();
        assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
        MailSteps.pickRecipient(activity, "u9", "Nobody", "nobody@example.org");
        send();
        assertEquals("邮件主题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.activity_mail_write_theme)).setText("午餐");
        send();
        assertEquals("邮件内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.activity_mail_write_content)).setText("中午见？");
        send();
        Wait.until(() -> "收件人邮箱不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
