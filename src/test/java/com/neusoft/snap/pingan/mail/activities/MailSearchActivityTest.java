/*
 * Seeds two mails to zhangsan from different senders, then signs in as zhangsan and searches by
 * subject on the search screen. It checks that only the matching mail comes back, with its subject
 * and its sender's display name.
 */
package com.neusoft.snap.pingan.mail.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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

import java.nio.charset.StandardCharsets;

/** Searching the inbox by subject finds the one mail that matches among those received. */
@RunWith(RobolectricTestRunner.class)
public class MailSearchActivityTest {

    @Test
    public void aSubjectSearchFindsTheMatchingMail() throws Exception {
        MailSteps.send("lisi", "zhangsan", "展览安排", "周五布展", "a.png", "a".getBytes(StandardCharsets.UTF_8));
        MailSteps.send("wangwu", "zhangsan", "采购清单", "见附件", "b.png", "b".getBytes(StandardCharsets.UTF_8));
        Live.signIn("zhangsan");
        Activity search = Robolectric.buildActivity(MailSearchActivity.class).setup().get();
        // Choosing the subject entry before typing selects which field the keyword is matched
        // against.
        search.findViewById(R.id.activity_mail_search_theme).performClick();
        ((EditText) search.findViewById(R.id.activity_mail_search_txt)).setText("展览");
        search.findViewById(R.id.activity_mail_search_btn).performClick();
        final ListView list = (ListView) search.findViewById(R.id.activity_mail_search_lv);
        // The results arrive asynchronously. getAdapter counts header and footer views as well as
        // rows, so 3 is taken on that wrapped count, and the first result row sits at
        // getHeaderViewsCount().
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("展览安排", ((TextView) row.findViewById(R.id.item_mail_list_tittle)).getText().toString());
        assertEquals("李四", ((TextView) row.findViewById(R.id.item_mail_list_name)).getText().toString());
    }
}
