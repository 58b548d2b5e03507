/*
 * Tests ContactFragment hosted in CommonFragmentActivity, signed in as "me", with LocalServer
 * answering each endpoint the tab calls. setUp answers the friend-unread and group-apply counts
 * with empty results, so each test only varies the friend-list and search routes. tearDown deletes
 * stored friends and closes the SnapDBManager singleton, so contacts from one test do not show up
 * in the next. The rows and rowText helpers read rows through the adapter, with headers turned
 * into "[X]", and query pulls one decoded parameter from a recorded request URI.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.views.SideBar;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The contacts tab: the friend list comes from the server sorted by pinyin under index letters,
 * the side bar jumps to a letter, and typing searches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    @Before
    public void setUp() {
        SignedIn.as("me");
        LocalServer.route("/snap-app-im/friend/unread", "{\"code\":0,\"result\":[]}");
        LocalServer.route("/snap-app-im/api/group/apply/unread", "{\"code\":\"0\",\"data\":{\"count\":0}}");
    }

    @After
    public void tearDown() {
        SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).deleteAllFriends();
        SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    /**
     * CommonFragmentActivity hosts the fragment named by the class-name extra, and setup() drives
     * the activity through create, start and resume.
     */
    private Activity openContacts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class);
        intent.putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, ContactFragment.class.getName());
        return Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
    }

    @Test
    public void friendListIsSortedByPinyinUnderIndexLetters() {
        StringBuilder friends = new StringBuilder();
        // The ten names mix Chinese, Latin and digit-only entries. They become friends u0 to u9 in
        // this unsorted order, so any ordering in the list comes from the tab itself.
        String[] names = {"张三", "Bob", "李四", "阿明", "123", "陈晨", "Ann", "王五", "赵七", "孙九"};
        for (int i = 0; i < names.length; i++) {
            friends.append(i == 0 ? "" : ",").append("{\"userId\":\"u").append(i)
                    .append("\",\"userName\":\"").append(names[i]).append("\"}");
        }
        LocalServer.route("/snap-app-im/friend/list", "{\"code\":\"0\",\"msg\":\"\",\"friends\":[" + friends + "]}");

        Activity activity = openContacts();
        final ListView list = (ListView) activity.findViewById(R.id.contacts_list);
        // Waits for "张三", which is the first name in the reply and sorts near the end of the list.
        Wait.until(() -> rows(list).contains("张三"));

        // The friend-list request must carry the signed-in id as userId.
        assertEquals("me", query(LocalServer.last("/friend/list").uri, "userId"));
        // Latin and Chinese names share letter groups by initial, so "阿明" follows "Ann" under [A].
        // Within [Z], "张三" comes before "赵七" (zhang before zhao). The digit-only "123" goes under
        // [#], which is placed last.
        assertEquals(rowsOf("[A]", "Ann", "阿明", "[B]", "Bob", "[C]", "陈晨", "[L]", "李四",
                "[S]", "孙九", "[W]", "王五", "[Z]", "张三", "赵七", "[#]", "123"), rows(list));

        // 按下索引条上的 C：列表跳到 C 组的组头
        SideBar sideBar = (SideBar) activity.findViewById(R.id.sidrbar);
        // Index 2 of SideBar.getListChars() is expected to be C, as the assertion below shows.
        touch(sideBar, 2);
        // Idling lets any selection posted by the side bar take effect before the first visible
        // row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[C]", rowText(list, list.getFirstVisiblePosition()));
    }

    @Test
    public void typingSearchesContactsOnTheServer() {
        LocalServer.route("/snap-app-im/friend/list", "{\"code\":\"0\",\"msg\":\"\",\"friends\":[]}");
        LocalServer.route("/snap-app-im/search/user", "{\"code\":\"0\",\"users\":[{\"id\":\"u9\",\"name\":\"张伟\","
                + "\"position\":\"工程师\",\"dept\":\"研发部\"}]}");
        LocalServer.route("/snap-app-im/search/group", "{\"code\":0,\"groups\":[]}");
        LocalServer.route("/snap-app-im/search/official", "{\"code\":\"0\",\"data\":[]}");
        Activity activity = openContacts();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.filter_edit)).setText("zhangwei");
        final View results = activity.findViewById(R.id.contentLayout);
        Wait.until(() -> texts(results).contains("张伟"));

        // The typed text is sent unchanged as q in the user search.
        assertEquals("zhangwei", query(LocalServer.last("/search/user").uri, "q"));
        assertTrue(texts(results).contains("研发部"));
        // The side bar is hidden while search results are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.sidrbar).getVisibility());
    }

    @Test
    public void searchWithNothingFoundShowsTheNoResultTip() {
        LocalServer.route("/snap-app-im/friend/list", "{\"code\":\"0\",\"msg\":\"\",\"friends\":[]}");
        LocalServer.route("/snap-app-im/search/user", "{\"code\":\"0\",\"users\":[]}");
        LocalServer.route("/snap-app-im/search/group", "{\"code\":0,\"groups\":[]}");
        LocalServer.route("/snap-app-im/search/official", "{\"code\":\"0\",\"data\":[]}");
        final Activity activity = openContacts();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.filter_edit)).setText("nobody");
        // The null check lets the wait keep polling instead of throwing while search_no_result is
        // not in the view hierarchy.
        Wait.until(() -> activity.findViewById(R.id.search_no_result) != null
                && activity.findViewById(R.id.search_no_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchFailingEverywhereSaysSo() {
        LocalServer.route("/snap-app-im/friend/list", "{\"code\":\"0\",\"msg\":\"\",\"friends\":[]}");
        // All three search endpoints answer 500 with an empty body, so no search source succeeds.
        LocalServer.route("/snap-app-im/search/user", 500, "");
        LocalServer.route("/snap-app-im/search/group", 500, "");
        LocalServer.route("/snap-app-im/search/official", 500, "");
        final Activity activity = openContacts();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.filter_edit)).setText("anyone");
        Wait.until(() -> activity.getString(R.string.search_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed search shows the failure toast and keeps the no-result tip hidden, which sets
        // it apart from an empty result.
        assertEquals(View.GONE, activity.findViewById(R.id.search_no_result).getVisibility());
    }

    @Test
    public void unreachableServerShowsTheStoredFriends() {
        ContactsInfoVO stored = new ContactsInfoVO();
        stored.setUserId("u8");
        stored.setUserName("周周");
        stored.setRelation("2");
        stored.setSortLetters("Z");
        // The stored friend is saved with relation "2" and sort letter "Z", so it should appear
        // under [Z] if the tab falls back to the database.
        SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).batchAddContacts(Collections.singletonList(stored));
        // The friend-list request fails, so the only friend that can appear is the one stored in
        // the database.
        LocalServer.route("/snap-app-im/friend/list", 500, "");

        Activity activity = openContacts();
        final ListView list = (ListView) activity.findViewById(R.id.contacts_list);
        Wait.until(() -> rows(list).contains("周周"));
        assertEquals(rowsOf("[Z]", "周周"), rows(list));
    }

    /**
     * Aims at the middle of the letter's band. For example, with a height of 540 and 27 letters,
     * index 2 gives y = 540 × 2.5 / 27 = 50. Only ACTION_DOWN is dispatched, so the jump must
     * happen on the press itself; x is fixed at 5.
     */
    private static void touch(View view, int letterIndex) {
        float y = view.getHeight() * (letterIndex + 0.5f) / SideBar.getListChars().length;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0);
        view.dispatchTouchEvent(down);
    }

    private static List<String> rowsOf(String... rows) {
        List<String> list = new ArrayList<>();
        for (String row : rows) {
            list.add(row);
        }
        return list;
    }

    /** The list's rows as the user reads them: section headers in brackets, then names. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return rows;
        }
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            String text = rowText(list, i);
            if (text != null) {
                rows.add(text);
            }
        }
        return rows;
    }

    /**
     * The group-head view is checked first, so a row that contains it counts as a header. Passing
     * a null convertView inflates a fresh view for the position, which then reads the text as
     * bound by the adapter.
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView head = (TextView) row.findViewById(R.id.group_head_name);
        if (head != null) {
            return "[" + head.getText() + "]";
        }
        TextView name = (TextView) row.findViewById(R.id.user_name);
        return name == null ? null : name.getText().toString();
    }

    private static String query(String uri, String key) {
        // Parsing starts after the first '?'. If there is none, indexOf gives -1 and the whole URI
        // is split. Keys are compared as sent and only the value is decoded; a missing key returns
        // null.
        for (String pair : uri.substring(uri.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key)) {
                return android.net.Uri.decode(kv[1]);
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        return ScreenText.of(view);
    }

}
