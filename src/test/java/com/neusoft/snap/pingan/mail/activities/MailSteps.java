package com.neusoft.snap.pingan.mail.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.pingan.mail.vo.MailFileVo;
import com.neusoft.snap.views.HorizontalListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Mail written through MailWriteActivity as a user does: the recipient picked from the contacts,
 * a picture from the image selector uploaded, then sent.
 */
final class MailSteps {

    private MailSteps() {
    }

    /** A new-mail screen, as the mailbox's write button opens it. */
    static MailWriteActivity write() {
        Intent write = new Intent(RuntimeEnvironment.getApplication(), MailWriteActivity.class).putExtra("mailType", 0);
        return Robolectric.buildActivity(MailWriteActivity.class, write).setup().get();
    }

    /** Picks a recipient in the contacts picker that the "add recipient" button opens. */
    static void pickRecipient(MailWriteActivity activity, String id, String name, String email) {
        activity.findViewById(R.id.activity_mail_write_rece_add).performClick();
        ContactsInfoVO contact = new ContactsInfoVO();
        contact.setUserId(id);
        contact.setUserName(name);
        contact.setEmail(email);
        List<SelectBaseVO> picked = new ArrayList<>();
        picked.add(contact);
        SelectMembersUtils.getCurrentSelectListener().onSaveDatas(picked, new ArrayList<Activity>());
    }

    /** Attaches a picture file holding these bytes through the image selector, and waits for its upload. */
    static void attach(MailWriteActivity activity, String fileName, byte[] content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        activity.findViewById(R.id.activity_mail_write_photo).performClick();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(file.getPath());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("outputList", chosen));
        final ListAdapter files = ((HorizontalListView) activity.findViewById(R.id.activity_mail_write_file_lv)).getAdapter();
        Wait.until(() -> ((MailFileVo) files.getItem(files.getCount() - 1)).getLoading() == 0);
    }

    /** Signed in as user, opens the mailbox, binding it with the user's address and password if asked. */
    static MailMainActivity openMailbox(String user) {
        Live.signIn(user);
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.activity_mail_mian_list);
        Wait.until(() -> {
            PopupWindow login = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (login != null && login.isShowing()) {
                View popup = login.getContentView();
                ((EditText) popup.findViewById(R.id.mail_popwindow_name)).setText(
                        Live.server().user(user).get("email").getAsString());
                ((EditText) popup.findViewById(R.id.mail_popwindow_psd)).setText(
                        Live.server().user(user).get("password").getAsString());
                popup.findViewById(R.id.mail_popwindow_login).performClick();
            }
            return list.getAdapter().getCount() > 2;
        });
        return main;
    }

    /** Signed in as from, sends a mail with one attachment to a seeded user and waits for the success toast. */
    static void send(String from, String to, String title, String content, String fileName, byte[] bytes)
            throws IOException {
        Live.signIn(from);
        MailWriteActivity activity = write();
        pickRecipient(activity, to, Live.server().user(to).get("name").getAsString(),
                Live.server().user(to).get("email").getAsString());
        ((EditText) activity.findViewById(R.id.activity_mail_write_theme)).setText(title);
        ((EditText) activity.findViewById(R.id.activity_mail_write_content)).setText(content);
        attach(activity, fileName, bytes);
        activity.findViewById(R.id.activity_mail_write_send).performClick();
        Wait.until(activity::isFinishing);
    }
}
