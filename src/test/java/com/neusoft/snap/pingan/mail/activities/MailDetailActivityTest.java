/*
 * Sends a mail with one attachment from lisi to zhangsan through MailSteps, opens zhangsan's
 * mailbox and follows the mail's row into MailDetailActivity. The first test checks the body
 * loaded into the WebView and the attachment count and title, downloads the attachment through its
 * popup and compares the file with the bytes sent, then opens the chat list and checks it holds
 * only the sender. The second saves the attachment to the online disk from the same popup and
 * reads it back through OnlineDiskActivityTest.open and DiskSteps with the same bytes.
 */
package com.neusoft.snap.pingan.mail.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivityTest;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.pingan.mail.vo.MailFileVo;
import com.neusoft.snap.views.HorizontalListView;
import com.neusoft.testing.DiskSteps;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A received mail opened: its text, its attachment downloaded with the sender's bytes, its people to chat with;
 * an attachment saved to the disk.
 */
@RunWith(RobolectricTestRunner.class)
public class MailDetailActivityTest {

    @Test
    public void theReceiverReadsTheMailDownloadsItsAttachmentAndSeesWhoToChatWith() throws Exception {
        // These bytes are compared byte for byte with the downloaded file further on.
        byte[] figures = "budget figures 2031".getBytes(StandardCharsets.UTF_8);
        MailSteps.send("lisi", "zhangsan", "预算", "请看附件", "budget.png", figures);
        MailMainActivity main = MailSteps.openMailbox("zhangsan");
        ListView list = (ListView) main.findViewById(R.id.activity_mail_mian_list);
        // The row is clicked as a view, so the row's own click listener starts the detail rather
        // than the list's item listener.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();

        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class, open).setup().get();
        final WebView body = (WebView) detail.findViewById(R.id.activity_mail_detail_webview);
        // The body is loaded after setup, so the call to loadDataWithBaseURL is awaited before its
        // data is compared.
        Wait.until(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertEquals("请看附件", shadowOf(body).getLastLoadDataWithBaseURL().data);
        // only the inbox offers 更多
        assertEquals(View.GONE, detail.findViewById(R.id.head_common_right_txt).getVisibility());
        // option_num shows the number of attachments, here the single one sent.
        assertEquals("1", ((TextView) detail.findViewById(R.id.activity_mail_detail_option_num)).getText().toString());
        final ListAdapter files = ((HorizontalListView) detail.findViewById(R.id.activity_mail_detail_file_lv)).getAdapter();
        Wait.until(() -> files.getCount() == 1);
        // The title is the file name without its extension, so budget.png shows as budget.
        assertEquals("budget", ((MailFileVo) files.getItem(0)).getTittle());

        HorizontalListView fileLv = (HorizontalListView) detail.findViewById(R.id.activity_mail_detail_file_lv);
        fileLv.performItemClick(files.getView(0, null, fileLv), 0, 0);
        // The item click shows a popup with download and disk choices, found as the latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_mail_down_file_down).performClick();
        // The download lands under FilePathConstant.getImagePath() with its original name; waiting
        // until its length matches the sent bytes means the write is complete before it is read.
        final File saved = new File(FilePathConstant.getImagePath(), "budget.png");
        Wait.until(() -> saved.length() == figures.length);
        assertArrayEquals(figures, Files.readAllBytes(saved.toPath()));

        // The chat click may record more than one started activity, so the loop drains them until
        // the one for MailChatListActivity.
        detail.findViewById(R.id.activity_mail_detail_chat).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        while (chat != null && !MailChatListActivity.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(detail).getNextStartedActivity();
        }
        Activity people = Robolectric.buildActivity(MailChatListActivity.class, chat).setup().get();
        assertEquals(View.GONE, people.findViewById(R.id.head_common_right_txt).getVisibility());
        ListView lv = (ListView) people.findViewById(R.id.activity_mail_chat_list_lv);
        List<String> names = new ArrayList<>();
        // Every row of the chat list is inflated and its name collected, so an extra blank row
        // would show up in the list.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            names.add(((TextView) row.findViewById(R.id.item_mail_chat_name)).getText().toString());
        }
        // the sender alone: the reader, the only recipient, is left out, and a mail without copy adds no blank row
        assertEquals(Collections.singletonList("李四"), names);
    }

    @Test
    public void anAttachmentSavedToTheDiskListsThereWithItsBytes() throws Exception {
        // ShadowStatFs gives external storage 1000 blocks, all free and available, so StatFs
        // reports room there.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        byte[] sheet = "quarterly sheet".getBytes(StandardCharsets.UTF_8);
        MailSteps.send("lisi", "zhangsan", "季度报表", "存到网盘", "quarter.xls", sheet);
        MailMainActivity main = MailSteps.openMailbox("zhangsan");
        ListView list = (ListView) main.findViewById(R.id.activity_mail_mian_list);
        // The row is picked by its subject rather than its position, so other mail in the box does
        // not change which detail opens.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (ScreenText.of(row).contains("季度报表")) {
                row.performClick();
            }
        }
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        HorizontalListView fileLv = (HorizontalListView) detail.findViewById(R.id.activity_mail_detail_file_lv);
        Wait.until(() -> fileLv.getAdapter().getCount() == 1);
        fileLv.performItemClick(fileLv.getAdapter().getView(0, null, fileLv), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // pop_mail_down_file_pan is the disk choice in the same popup that offered the download.
        popup.getContentView().findViewById(R.id.pop_mail_down_file_pan).performClick();
        // The success toast is awaited so the file is on the disk before the disk is opened.
        Wait.until(() -> "保存网盘成功".equals(ShadowToast.getTextOfLatestToast()));

        // The disk listing is opened the same way OnlineDiskActivityTest opens it, and the file is
        // found by its name.
        Activity disk = OnlineDiskActivityTest.open("0", "我的文件");
        DiskSteps.row(disk, R.id.mListView, "quarter.xls").performClick();
        Activity file = Robolectric.buildActivity(FileDetailActivity.class,
                shadowOf(disk).getNextStartedActivity()).setup().get();
        // The bytes fetched from the disk must equal those attached to the mail.
        assertArrayEquals(sheet, DiskSteps.download(file, "quarter.xls"));
    }
}
