/*
 * Drives the organisation screens as a user whose certification check passes, so that the contacts
 * tab's organisation entry really starts the list. openFromContacts hosts the contacts fragment,
 * taps an entry, and builds whichever activity that tap started from its own intent. rows and row
 * read department names out of adapter views built on demand, so each poll sees fresh data. One
 * case walks from the root list into a department's members; the other registers a temporary event
 * handler to confirm that a friend acceptance reached the screens while the list stayed unchanged.
 */
package com.neusoft.snap.activities.department;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventDispatcher;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.fragments.ContactFragment;
import com.neusoft.testing.Friends;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation tree against the server stand-in, opened from the contacts tab by a certified
 * user: the root organisation lists the seeded departments, and a department its seeded people
 * (my departments, which the same user is in two of, are MyDeptListActivityTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationListActivityTest {

    /**
     * Runs before each case, so every case starts from a fresh sign-in and no earlier case's
     * session carries over.
     */
    @Before
    public void setUp() {
        Live.signIn("lisi"); // 种子中文联认证已通过的用户
    }

    /** Taps the contacts tab's entry; once the certification check has passed, opens the list it starts. */
    private static OrganizationListActivity openFromContacts(int entry) {
        // The contacts tab is a fragment, so it is hosted in CommonFragmentActivity, which is told
        // the fragment's class name through this extra.
        Intent host = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, ContactFragment.class.getName());
        final Activity contacts = Robolectric.buildActivity(CommonFragmentActivity.class, host).setup().get();
        contacts.findViewById(entry).performClick();
        // The entry only starts the list after an asynchronous check. peek leaves the queued
        // intent in place while polling, and the get below then takes it.
        Wait.until(() -> shadowOf(contacts).peekNextStartedActivity() != null);
        Intent next = shadowOf(contacts).getNextStartedActivity();
        assertEquals(OrganizationListActivity.class.getName(), next.getComponent().getClassName());
        // The list is built from the captured intent, so it receives the same extras that the tap
        // put there, here an empty deptId.
        return Robolectric.buildActivity(OrganizationListActivity.class, next).setup().get();
    }

    @Test
    public void rootListsTheDepartmentsAndADepartmentItsPeople() {
        // ll_group(公司组织架构)以空deptId打开：我所在的根组织
        OrganizationListActivity activity = openFromContacts(R.id.ll_group);
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        // rows counts visible form rows rather than adapter items, so two departments are matched
        // however the adapter packs them into rows.
        Wait.until(() -> rows(list).size() == 2);
        assertEquals("[办公室, 艺术部]", rows(list).toString());
        assertTrue(ScreenText.of(activity.findViewById(R.id.title_bar)).contains("文联"));

        // row hands back the inner root view, because a click on the outer row view would not
        // reach the row's listener.
        row(list, "办公室").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewOrgMemberListActivity.class.getName(), next.getComponent().getClassName());
        final NewOrgMemberListActivity members = Robolectric.buildActivity(NewOrgMemberListActivity.class, next)
                .setup().get();
        final View memberList = members.findViewById(R.id.org_member_list);
        Wait.until(() -> ScreenText.of(memberList).contains("李四"));
        assertTrue(ScreenText.of(memberList).contains("张三"));
        // The third seeded user is not in this department, so its absence shows that the member
        // list is filtered by department.
        assertTrue(!ScreenText.of(memberList).contains("王五"));
    }

    /** Notes that a friend acceptance has been handed out to the screens. */
    public static class AcceptSeen {
        /**
         * Volatile, so a write from whichever thread delivers the event is seen by the polling
         * wait in the test thread.
         */
        volatile boolean seen;

        @UIEventHandler(UIEventType.FriendMsgAccept)
        public void onAccept(UIEvent event) {
            seen = true;
        }
    }

    @Test
    public void aFriendAcceptingWhileTheDepartmentsShowLeavesTheListOpen() {
        OrganizationListActivity activity = openFromContacts(R.id.ll_group);
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        Wait.until(() -> rows(list).size() == 2);
        final AcceptSeen accept = new AcceptSeen();
        // The dispatcher is built from the annotated handler, and getEventTypes yields the types
        // that the handler declares, here only FriendMsgAccept.
        UIEventDispatcher dispatcher = new UIEventDispatcher(accept);
        UIEventManager.getInstance().register(dispatcher.getEventTypes(), dispatcher);

        // This runs after the list has loaded, so the accept arrives while the departments are
        // already showing.
        Friends.make("lisi", "zhangsan"); // 张三接受李四的申请：李四的连接收到accept
        Wait.until(() -> accept.seen);
        // Unregistered before the assertion, so the handler cannot outlive this case and catch
        // events from a later one.
        UIEventManager.getInstance().unregister(dispatcher);
        // The same two names, in the same order, show that handling the event neither reloaded nor
        // cleared the list.
        assertEquals("[办公室, 艺术部]", rows(list).toString());
    }

    /** The department rows' visible text, in order. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Skips header and footer views, so only adapter items backed by departments are read.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each item holds two form rows, and a hidden one is skipped. An item with one
            // department gives one name, and an item with two gives two, in layout order.
            for (int id : new int[]{R.id.formrow1, R.id.formrow2}) {
                SnapFormRow form = (SnapFormRow) row.findViewById(id);
                if (form.getVisibility() == View.VISIBLE) {
                    rows.add(form.getText());
                }
            }
        }
        return rows;
    }

    private static View row(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            SnapFormRow form = (SnapFormRow) list.getAdapter().getView(i, null, list).findViewById(R.id.formrow1);
            if (form.getVisibility() == View.VISIBLE && text.equals(form.getText())) {
                // Only formrow1 is searched, so a department that sits in a row's second slot
                // cannot be tapped through this helper.
                return form.findViewById(com.neusoft.libuicustom.R.id.root); // 行的点击落在内层 root 上
            }
        }
        // Throws instead of returning null, so a missing department fails at the lookup rather
        // than as a NullPointerException at the click.
        throw new AssertionError("no row " + text);
    }
}
