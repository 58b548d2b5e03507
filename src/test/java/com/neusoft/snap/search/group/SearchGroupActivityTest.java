/*
 * Drives SearchGroupActivity with a signed-in user and groups made through TalkGroups. Each test
 * types a query into the search box and then waits on the list adapter, because results arrive
 * asynchronously. Every test builds its activity through open(). The tests cover opening a
 * result's chat, paging with a load-more pull while offline and then online, the no-result tip,
 * and emptying the adapter.
 */
package com.neusoft.snap.search.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrFrameLayoutTest;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.TalkGroups;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * More group results against the server stand-in: a query finds the user's groups by a member's
 * name, a group opens its chat, and no result is told to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchGroupActivityTest {

    /**
     * setup() runs create, start and resume, so the views exist before the tests look them up. The
     * empty searchStr starts the screen with no query.
     */
    private static SearchGroupActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGroupActivity.class);
        intent.putExtra("searchStr", "");
        return Robolectric.buildActivity(SearchGroupActivity.class, intent).setup().get();
    }

    @Test
    public void aQueryFindsTheGroupAndOpensIt() {
        Live.signIn("zhangsan");
        String groupId = TalkGroups.create("lisi");
        SearchGroupActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.search_group_listview);

        ((EditText) activity.findViewById(R.id.search_group_search_edit)).setText("李四");
        // The condition is polled until the search answers. The row text is read from getView with
        // a null convertView, so the check does not depend on whether the ListView has laid out
        // its children yet.
        Wait.until(() -> list.getAdapter().getCount() == 1
                && ScreenText.of(list.getAdapter().getView(0, null, list)).contains("张三、李四"));

        // The click goes to a row that the adapter has just built, not to a ListView child. It
        // therefore only starts the chat if the adapter attaches the click handling to the row
        // view itself.
        list.getAdapter().getView(0, null, list).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent must carry the id of the group just created and the signed-in user as
        // its creator.
        assertEquals(groupId, chat.getStringExtra("discussionGroupId"));
        assertEquals("zhangsan", chat.getStringExtra("creatorId"));
    }

    @Test
    public void anOfflineLoadMoreKeepsTheRowsAndTheNextLoadsThatPage() {
        Live.signIn("wangwu");
        // Twenty-one groups match, so a first page of 20 leaves exactly one group for the next
        // page.
        for (int i = 0; i < 21; i++) {
            TalkGroups.create("zhangsan");
        }
        SearchGroupActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.search_group_listview);
        final PtrFrameLayout frame = (PtrFrameLayout) activity.findViewById(R.id.search_group_ptr);
        ((EditText) activity.findViewById(R.id.search_group_search_edit)).setText("张三");
        Wait.until(() -> list.getAdapter().getCount() == 20);
        // Moves the list to its last loaded row and lets the layout settle before the frame is
        // pulled.
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored after the offline pull.
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, the pull must leave the 20 rows as they were, neither clearing
        // them nor adding any.
        PtrFrameLayoutTest.pull(frame, -400);
        assertEquals(20, list.getAdapter().getCount());
        shadowOf(cm).setActiveNetworkInfo(up);
        PtrFrameLayoutTest.pull(frame, -400);
        // Once the network is back, the same pull must bring the single remaining group, making
        // 21. A failed attempt therefore must not skip that page.
        Wait.until(() -> list.getAdapter().getCount() == 21);
    }

    @Test
    public void noGroupFoundShowsTheNoResultTip() {
        Live.signIn("wangwu");
        final SearchGroupActivity activity = open();
        ((EditText) activity.findViewById(R.id.search_group_search_edit)).setText("没有这个群");
        // The query matches no group, so the no-result view has to become visible.
        Wait.until(() -> activity.findViewById(R.id.search_no_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noGroupsEmptyTheShownList() {
        Live.signIn("zhangsan");
        TalkGroups.create("lisi");
        SearchGroupActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.search_group_listview);
        ((EditText) activity.findViewById(R.id.search_group_search_edit)).setText("李四");
        Wait.until(() -> ScreenText.of(list).contains("张三、李四"));

        ((SearchGroupAdapter) list.getAdapter()).setDatas(null, "李四");
        // After setDatas is given null, idling lets the list redraw, and it must then hold no row
        // views rather than the old result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }
}
