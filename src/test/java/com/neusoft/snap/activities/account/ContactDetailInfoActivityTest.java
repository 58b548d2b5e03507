package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A contact's detail page: it shows what the server says of the person, a stranger can be asked
 * to be a friend, and a friend can be deleted from the title bar's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailInfoActivityTest {

    @Before
    public void setUp() {
        SignedIn.as("me");
    }

    private ContactDetailInfoActivity open(String relation) {
        LocalServer.route("/co/mobile/user/obtain", "{\"code\":0,\"msg\":\"\",\"result\":{\"userId\":\"u7\","
                + "\"userName\":\"王芳\",\"relation\":\"" + relation + "\",\"mobilephone\":\"13800000000\","
                + "\"email\":\"wf@example.com\",\"type\":0,\"friendSwitch\":0}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailInfoActivity.class);
        intent.putExtra("userId", "u7");
        final ContactDetailInfoActivity activity = Robolectric.buildActivity(ContactDetailInfoActivity.class, intent)
                .setup().get();
        Wait.until(() -> "王芳".contentEquals(((TextView) activity.findViewById(R.id.tvContactName)).getText()));
        return activity;
    }

    @Test
    public void strangerIsShownAndAskedToBeAFriend() {
        LocalServer.route("/snap-app-im/friend/add", "{\"code\":\"0\",\"msg\":\"\"}");
        final ContactDetailInfoActivity activity = open("1");
        assertTrue(LocalServer.last("/user/obtain").uri.contains("userId=u7"));
        assertTrue(texts(activity.findViewById(R.id.formrow_mobile_phone)).contains("13800000000"));
        View addFriend = activity.findViewById(R.id.add_friend_layout);
        assertEquals(View.VISIBLE, addFriend.getVisibility());

        addFriend.performClick();
        Wait.until(activity::isFinishing);

        String body = LocalServer.last("/friend/add").body;
        assertTrue(body, body.contains("friendId=u7"));
        assertEquals(activity.getString(R.string.friend_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendIsDeletedFromTheMenu() {
        LocalServer.route("/snap-app-im/friend/delete", "{\"code\":0,\"msg\":\"\"}");
        final ContactDetailInfoActivity activity = open("2");
        assertEquals(View.GONE, activity.findViewById(R.id.add_friend_layout).getVisibility());

        activity.findViewById(R.id.title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        clickText(ShadowDialog.getLatestDialog(), activity.getString(R.string.delete_friends));
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        Wait.until(() -> "已解除好友关系".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(LocalServer.last("/friend/delete").body.contains("friendId=u7"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_friend_layout).getVisibility());
    }

    @Test
    public void failedDeleteSaysSo() {
        LocalServer.route("/snap-app-im/friend/delete", "{\"code\":1,\"msg\":\"不允许\"}");
        final ContactDetailInfoActivity activity = open("2");

        activity.findViewById(R.id.title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        clickText(ShadowDialog.getLatestDialog(), activity.getString(R.string.delete_friends));
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        Wait.until(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(View.GONE, activity.findViewById(R.id.add_friend_layout).getVisibility());
    }

    private static void clickText(Dialog dialog, String text) {
        View found = find(dialog.getWindow().getDecorView(), text);
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clickable view that holds this text. */
    private static View find(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                View found = find(child, text);
                if (found != null) {
                    return found.isClickable() || !view.isClickable() ? found : view;
                }
            }
        } else if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
