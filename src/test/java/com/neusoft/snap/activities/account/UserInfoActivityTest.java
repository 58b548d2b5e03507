package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing one's own info: the profile screen loads the user, an editable row opens the editor,
 * the change is sent to the server and then shown and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Test
    public void editedEmailIsSentShownAndKept() {
        SignedIn.as("zhangsan");
        LocalServer.requestLog().clear();
        LocalServer.route("/co/mobile/user/obtain", "{\"code\":0,\"result\":{\"userId\":\"zhangsan\","
                + "\"userName\":\"张三\",\"email\":\"old@mail.example\",\"modifiedFields\":[\"email\"]}}");
        LocalServer.route("/snap-app-im/user/info/edit", "{\"code\":\"0\",\"msg\":\"ok\"}");

        final Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        final TextView email = (TextView) info.findViewById(R.id.detail_info_email);
        Wait.until(() -> "old@mail.example".equals(email.getText().toString()));
        assertTrue(LocalServer.last("/co/mobile/user/obtain").uri.contains("userId=zhangsan"));

        info.findViewById(R.id.detail_info_email_layout).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(info).getNextStartedActivityForResult();
        final Activity edit = Robolectric.buildActivity(EditInfoActivity.class, toEdit.intent).setup().get();
        EditText field = (EditText) edit.findViewById(R.id.edit_info_et);
        assertEquals("old@mail.example", field.getText().toString());
        field.setText("new@mail.example");
        ((SnapTitleBar) edit.findViewById(R.id.edit_info_title_bar)).getRightLayout().performClick();

        Wait.until(() -> edit.isFinishing());
        String sent = LocalServer.last("/snap-app-im/user/info/edit").uri;
        assertTrue(sent, sent.contains("fieldName=email") && sent.contains("fieldValue=new%40mail.example"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(info).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        assertEquals("new@mail.example", email.getText().toString());
        assertEquals("new@mail.example", UserProfileManager.getInstance().getCurrentUserInfo().getEmail());
    }

    @Test
    public void refusedEmailIsNotSent() {
        SignedIn.as("zhangsan");
        LocalServer.requestLog().clear();
        Intent open = new Intent().putExtra("edit_field_name", "email").putExtra("edit_field_value", "old@mail.example");
        Activity edit = Robolectric.buildActivity(EditInfoActivity.class, open).setup().get();

        ((EditText) edit.findViewById(R.id.edit_info_et)).setText("not-a-mail");
        ((SnapTitleBar) edit.findViewById(R.id.edit_info_title_bar)).getRightLayout().performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("邮件格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(LocalServer.last("/snap-app-im/user/info/edit"));
        assertFalse(edit.isFinishing());
    }
}
