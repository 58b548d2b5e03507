/*
 * Exercises the new-mail screen, signed in as lisi, in four tests. One picks a recipient from
 * contacts, fills subject and body, uploads a picture and sends. Another checks that empty fields
 * are refused in turn and that the server rejects an unknown address. A third attaches two
 * network-disk files together and counts them on the receiver's detail screen, and the last
 * replies to a received mail that has an attachment. Setup opens a fresh write screen before each
 * test. open() walks a user's mailbox to the detail screen of a mail by title, which the last two
 * tests use to check what arrived.
 */
package com.neusoft.snap.pingan.mail.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.mail.vo.MailFileVo;
import com.neusoft.snap.views.HorizontalListView;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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

    /** Opens the mailbox of user and the mail titled title in it. */
    private static MailDetailActivity open(String user, String title) {
        // openMailbox binds the mailbox if the login popup shows and waits until the list holds
        // mail, so rows can be read straight away.
        MailMainActivity main = MailSteps.openMailbox(user);
        ListView list = (ListView) main.findViewById(R.id.activity_mail_mian_list);
        // Rows before getHeaderViewsCount() are headers, so the scan starts after them; a click on
        // a matching row queues the detail screen's intent on main.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (ScreenText.of(row).contains(title)) {
                row.performClick();
            }
        }
        // The queued intent is built into a real activity here, since Robolectric only records
        // started activities.
        return Robolectric.buildActivity(MailDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aMailWithAPictureIsSentToTheChosenRecipient() throws Exception {
        MailSteps.pickRecipient(activity, "zhangsan", "张三", "zhangsan@example.com");
        // Picking a contact fills the recipient field with the display name followed by a comma.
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
        // Each send checks the fields in order (recipient, subject, then content) and stops at the
        // first empty one with a toast, so each step fills only the field just refused.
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
        // With every field filled the mail goes to the server, which rejects the unknown address;
        // that toast comes after the response, hence the wait.
        Wait.until(() -> "收件人邮箱不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void diskFilesPickedTogetherAllGoWithTheMail() {
        MailSteps.pickRecipient(activity, "zhangsan", "张三", "zhangsan@example.com");
        ((EditText) activity.findViewById(R.id.activity_mail_write_theme)).setText("资料");
        ((EditText) activity.findViewById(R.id.activity_mail_write_content)).setText("见网盘文件");
        activity.findViewById(R.id.activity_mail_write_pan).performClick();
        List<FileVO> picked = new ArrayList<>();
        for (String name : new String[]{"a.doc", "b.doc"}) {
            FileVO file = new FileVO();
            file.setId(name);
            file.setName(name);
            file.setSizeInBytes("1");
            file.setType("doc");
            picked.add(file);
        }
        // Hands both files to the listener the disk button registered, as if they were picked
        // together in one go.
        PanUtils.invokeListener(picked);
        ListAdapter files = ((HorizontalListView) activity.findViewById(R.id.activity_mail_write_file_lv)).getAdapter();
        // Index 1 is the second file; a loading value of 0 marks its upload as finished.
        Wait.until(() -> ((MailFileVo) files.getItem(1)).getLoading() == 0);
        send();
        Wait.until(activity::isFinishing);
        // The receiver's detail screen shows the attachment count, 2 for the two files.
        assertEquals("2", ((TextView) open("zhangsan", "资料").findViewById(R.id.activity_mail_detail_option_num))
                .getText().toString());
    }

    @Test
    public void aReplyToAMailWithAnAttachmentTakesAPictureToo() throws Exception {
        MailSteps.send("zhangsan", "lisi", "方案", "请审阅", "plan.png", "plan".getBytes(StandardCharsets.UTF_8));
        MailDetailActivity detail = open("lisi", "方案");
        HorizontalListView files = (HorizontalListView) detail.findViewById(R.id.activity_mail_detail_file_lv);
        Wait.until(() -> files.getAdapter().getCount() == 1);
        detail.findViewById(R.id.activity_mail_detail_reply).performClick();
        // The reply button opens a popup; its reply item starts the write screen for the reply.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_mail_reply_reply).performClick();
        activity = Robolectric.buildActivity(MailWriteActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        MailSteps.attach(activity, "note.png", "note".getBytes(StandardCharsets.UTF_8));
        send();
        Wait.until(() -> "邮件发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
