/*
 * Opens ContactDetailInfoActivity for a seeded user through open, which waits until the name field
 * shows the expected name, then reads the screen through ScreenText and the helpers below. The
 * department check turns each row into its mark, chosen by the drawable resource the mark's
 * background was loaded from, followed by the row's texts. Friend actions go through menu, which
 * opens the title bar's right menu, clicks the entry's text in the latest dialog and confirms with
 * btnOk. The friend test also builds the contacts tab inside CommonFragmentActivity to see the
 * starred friend listed.
 */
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
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.friends.FriendVerifyRequestActivity;
import com.neusoft.snap.fragments.ContactFragment;
import com.neusoft.testing.Friends;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A contact's detail page against the server stand-in: each department a member is in shows with
 * its parent and position (marked 企 or 兼 when there are several); a stranger who wants requests
 * verified is asked through the verify screen; a friend can be starred, which puts him under the
 * star section of the contacts tab, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailInfoActivityTest {

    private static ContactDetailInfoActivity open(String userId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailInfoActivity.class);
        intent.putExtra("userId", userId);
        final ContactDetailInfoActivity activity = Robolectric.buildActivity(ContactDetailInfoActivity.class, intent)
                .setup().get();
        // Waits because the details arrive after setup. contentEquals compares against the
        // CharSequence directly.
        Wait.until(() -> name.contentEquals(((TextView) activity.findViewById(R.id.tvContactName)).getText()));
        return activity;
    }

    @Test
    public void strangerIsAskedThroughTheVerifyScreen() {
        Live.signIn("zhangsan");
        ContactDetailInfoActivity activity = open("wangwu", "王五");
        assertTrue(ScreenText.of(activity.findViewById(R.id.formrow_mobile_phone)).contains("13800000003"));
        // Wangwu has one department row, and its mark is hidden, hence "-".
        assertEquals("[-, 文联-艺术部, 编辑]", departments(activity).toString());
        View addFriend = activity.findViewById(R.id.add_friend_layout);
        assertEquals(View.VISIBLE, addFriend.getVisibility());

        addFriend.performClick();
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendVerifyRequestActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("wangwu", verify.getStringExtra("userId"));
    }

    @Test
    public void friendIsStarredThenDeleted() {
        // The friendship is set up before signing in.
        Friends.make("lisi", "zhangsan");
        Live.signIn("zhangsan");
        ContactDetailInfoActivity activity = open("lisi", "李四");
        // The add-friend entry is hidden for a friend; it shows again after the friend is deleted.
        assertEquals(View.GONE, activity.findViewById(R.id.add_friend_layout).getVisibility());
        // 种子中李四本职在办公室、兼职在艺术部：两行各带企、兼标志
        assertEquals("[企, 文联-办公室, 干事, 兼, 文联-艺术部, 特约编辑]", departments(activity).toString());

        menu(activity, activity.getString(R.string.set_star_friends));
        Wait.until(() -> "已设为星标好友".equals(ShadowToast.getTextOfLatestToast()));
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class);
        // CommonFragmentActivity hosts the fragment whose class name is passed in this extra.
        tab.putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, ContactFragment.class.getName());
        final android.widget.ListView contacts = (android.widget.ListView) Robolectric
                .buildActivity(CommonFragmentActivity.class, tab).setup().get().findViewById(R.id.contacts_list);
        // Both the star section header and the friend's name must be listed.
        Wait.until(() -> rows(contacts).contains("星标好友") && rows(contacts).contains("李四"));

        menu(activity, activity.getString(R.string.delete_friends));
        Wait.until(() -> "已解除好友关系".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_friend_layout).getVisibility());
    }

    /** Each department row: its mark (企, 兼, or - when not shown), then its department and position. */
    private static java.util.List<String> departments(ContactDetailInfoActivity activity) {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.contact_detail_dep_layout);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View mark = rows.getChildAt(i).findViewById(R.id.contact_detail_info_dep_type);
            // Robolectric's shadow drawable reports the resource id the background was loaded
            // from. A hidden mark gives 0, which maps to "-".
            int art = mark.getVisibility() == View.VISIBLE ? shadowOf(mark.getBackground()).getCreatedFromResId() : 0;
            shown.add(art == R.drawable.detail_info_dep_enterprise ? "企" : art == R.drawable.detail_info_dep_part_time ? "兼" : "-");
            shown.addAll(ScreenText.of(rows.getChildAt(i)));
        }
        return shown;
    }

    /** The texts of the list's rows, section headers included. */
    private static java.util.List<String> rows(android.widget.ListView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        // The adapter check covers a list that has not yet loaded; the loop then runs zero times
        // and returns an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh with no view to reuse, so headers are read the same way
            // as entries.
            rows.addAll(ScreenText.of(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Opens the title bar's menu, picks this entry and confirms. */
    private static void menu(ContactDetailInfoActivity activity, String entry) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        activity.findViewById(R.id.title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        // The entry is clicked by its text in the latest dialog; btnOk is then looked up in the
        // dialog that is latest after that click.
        clickText(ShadowDialog.getLatestDialog(), entry);
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
    }

    private static void clickText(Dialog dialog, String text) {
        View found = find(dialog.getWindow().getDecorView(), text);
        found.performClick();
        // Idles so that work posted by the click runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clickable view that holds this text. */
    private static View find(View view, String text) {
        // Searches depth-first and returns the first TextView whose text matches. On the way back
        // up, a match that is not clickable is replaced by its clickable parent. For example, a
        // plain label inside a clickable row yields the row, and the row is then kept at every
        // level above, because it is clickable.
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
        // Null means no TextView in this subtree holds the text.
        return null;
    }
}
