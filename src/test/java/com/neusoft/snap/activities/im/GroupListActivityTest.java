/*
 * Robolectric tests for the group list screen, each starting with a sign-in before any activity is
 * built. The first test makes a group through TalkGroups, opens GroupListActivity and polls the
 * rendered rows through names until the group appears. A second user's Peer session then posts a
 * new group, which must show up in the list while it stays open, next to the first group. The
 * second test destroys the list before the group is made and then looks for it in the recent chats
 * kept by SnapDBManager instead.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.neusoft.snap.R;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.testing.Live;
import com.neusoft.testing.Peer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.TalkGroups;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The group list against the server stand-in: the user's groups come over the socket, and a group
 * another user makes with him arrives while the list is open.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

    @Test
    public void groupsAreListedAndANewOneArrivesLive() {
        Live.signIn("zhangsan");
        TalkGroups.create("lisi");
        // setup() takes the activity through create, start and resume, so its list view and
        // adapter can be read right away.
        GroupListActivity activity = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.imGroupList);
        // Names are read from the rendered row views, so the group is matched by the text shown on
        // screen, not by its id.
        Wait.until(() -> names(list).contains("张三、李四"));

        // 王五在另一台设备上建群，把张三拉进来：群经socket推到打开着的列表
        Peer wangwu = Peer.signIn("wangwu");
        // The group is made by an HTTP post from the other user's session against the base URL
        // from the nmaf.baseUrl system property, and the test never reloads the list, so the new
        // row has to reach it while it is open.
        wangwu.post(System.getProperty("nmaf.baseUrl") + "/snap-app-im/api/group/create",
                "ids", "zhangsan", "type", "1", "groupName", "读书会");
        wangwu.close();
        Wait.until(() -> names(list).contains("读书会"));
        // The first group must still be listed after the new one arrives, so the arrival adds a
        // row rather than replacing the list; the assertion message prints the names seen.
        assertTrue(names(list).toString(), names(list).contains("张三、李四"));
    }

    @Test
    public void aGroupMadeAfterTheListClosedStillReachesTheRecentChats() {
        Live.signIn("zhangsan");
        // The list is created and destroyed at once, so no group list is open when the group is
        // made.
        Robolectric.buildActivity(GroupListActivity.class).setup().destroy();

        Peer wangwu = Peer.signIn("wangwu");
        wangwu.post(System.getProperty("nmaf.baseUrl") + "/snap-app-im/api/group/create",
                "ids", "zhangsan", "type", "1", "groupName", "读书会");
        wangwu.close();
        Wait.until(() -> {
            // Each poll reads the recent chats from the database again and passes once any entry's
            // target name matches the new group.
            for (RecentChatVO recent : SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).obtainRecent()) {
                if ("读书会".equals(recent.getTargetName())) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Gathers the visible text of every row by inflating each one fresh through the adapter; while
     * there is no adapter it returns an empty list, so a poll keeps failing instead of throwing.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.addAll(ScreenText.of(list.getAdapter().getView(i, null, list)));
        }
        return names;
    }
}
