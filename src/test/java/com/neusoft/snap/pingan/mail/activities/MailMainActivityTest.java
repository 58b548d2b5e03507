package com.neusoft.snap.pingan.mail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.pingan.mail.views.CommonHead;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mailbox: the inbox after the server receives new mail, then one mail read. */
@RunWith(RobolectricTestRunner.class)
public class MailMainActivityTest {

    static final String MAIL = "/mailclient/mail/";

    static final String INBOX_MAIL = "{\"mailId\":\"m1\",\"title\":\"Quarterly plan\",\"userId\":\"me\",\"fromName\":\"Ann\","
            + "\"fromMail\":\"ann@example.com\",\"isRead\":false,\"isStar\":false,\"sendTime\":\"2030-05-06 09:30:00\","
            + "\"toName\":\"me\",\"toMail\":\"me@example.com\",\"ccName\":\"\",\"ccMail\":\"\",\"hasAttachment\":false,"
            + "\"content\":\"See the plan\",\"attachmentNum\":0,\"headerHtml\":\"<p>From Ann</p>\",\"fromUserId\":\"u1\","
            + "\"toUserId\":\"me\",\"ccUserId\":\"\"}";

    @Before
    public void setUp() {
        SignedIn.as("me");
        LocalServer.route(MAIL + "userconfig/rest/isFirstLoginMailbox", "{\"retcode\":\"0\",\"isFirst\":\"0\"}");
        LocalServer.route(MAIL + "sender/rest/getMailNum", "{\"retcode\":\"0\",\"noReadNum\":2}");
        LocalServer.route(MAIL + "receiver/rest/receive", "{\"retcode\":\"0\"}");
        LocalServer.route(MAIL + "receiver/rest/getList", "{\"retcode\":\"0\",\"totalNum\":1,\"data\":[" + INBOX_MAIL + "]}");
        LocalServer.route(MAIL + "receiver/rest/getContent", "{\"retcode\":\"0\",\"data\":[\"<p>Hello from Ann</p>\"]}");
    }

    private static View row(ListView list) {
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void theInboxShowsNewMailAndReadingOneMarksItRead() {
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.activity_mail_mian_list);
        final CommonHead head = (CommonHead) main.findViewById(R.id.activity_mail_main_head);
        Wait.until(() -> list.getAdapter().getCount() == 3);
        Wait.until(() -> "2".equals(((TextView) head.findViewById(R.id.head_common_mid_num)).getText().toString()));
        assertTrue(LocalServer.last("receiver/rest/getList").body.contains("isDelete=0"));
        assertEquals("Ann", ((TextView) row(list).findViewById(R.id.item_mail_list_name)).getText().toString());
        assertEquals("Quarterly plan", ((TextView) row(list).findViewById(R.id.item_mail_list_tittle)).getText().toString());
        assertEquals("05-06", ((TextView) row(list).findViewById(R.id.item_mail_list_time)).getText().toString());
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.item_mail_list_point).getVisibility());

        row(list).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MailDetailActivity.class.getName(), open.getComponent().getClassName());
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class, open).setup().get();
        final WebView body = (WebView) detail.findViewById(R.id.activity_mail_detail_webview);
        Wait.until(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>Hello from Ann</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
        assertTrue(LocalServer.last("receiver/rest/getContent").body.contains("mailId=m1"));

        detail.onBackPressed();
        shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(View.GONE, row(list).findViewById(R.id.item_mail_list_point).getVisibility());
        assertEquals(1, head.getMidNum());
    }

    @Test
    public void aFailedReceiveSaysSo() {
        LocalServer.route(MAIL + "receiver/rest/receive", "{\"retcode\":\"1\"}");
        Robolectric.buildActivity(MailMainActivity.class).setup();
        Wait.until(() -> "获取邮件异常,无法接收邮件".equals(ShadowToast.getTextOfLatestToast()));
    }
}
