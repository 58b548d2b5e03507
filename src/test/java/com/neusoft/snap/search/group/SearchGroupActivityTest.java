package com.neusoft.snap.search.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.vo.TalkGroupVO;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * More group results: the groups found so far are listed, a new query asks the server, a group
 * opens its chat, and no result or a failed search is told to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchGroupActivityTest {

    private SearchGroupActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        SignedIn.as("me");
        TalkGroupVO found = new TalkGroupVO();
        found.setId("g1");
        found.setName("读书会");
        found.setType("1");
        List<TalkGroupVO> groups = new ArrayList<>();
        groups.add(found);
        // 联系人搜索页“查看更多群组”带来的：查询串和已找到的群
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGroupActivity.class);
        intent.putExtra("searchStr", "读书");
        intent.putExtra("msg_list", (java.io.Serializable) groups);
        activity = Robolectric.buildActivity(SearchGroupActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.search_group_listview);
    }

    @Test
    public void newQueryListsTheServersGroupsAndOpensOne() {
        assertTrue(ScreenText.of(list.getAdapter().getView(0, null, list)).contains("读书会"));
        LocalServer.route("/snap-app-im/search/group", "{\"code\":0,\"groups\":[{\"groupId\":\"g2\",\"groupName\":\"摄影群\","
                + "\"groupType\":\"1\",\"groupMemberAmount\":8,\"groupCreator\":\"u1\",\"matchedMembers\":[]}]}");

        ((EditText) activity.findViewById(R.id.search_group_search_edit)).setText("摄影");
        Wait.until(() -> list.getAdapter().getCount() == 1
                && ScreenText.of(list.getAdapter().getView(0, null, list)).contains("摄影群"));
        String uri = LocalServer.last("/search/group").uri;
        assertTrue(uri, uri.contains("page=1") && android.net.Uri.decode(uri).contains("q=摄影"));

        list.getAdapter().getView(0, null, list).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g2", chat.getStringExtra("discussionGroupId"));
        assertEquals("u1", chat.getStringExtra("creatorId"));
    }

    @Test
    public void noGroupFoundShowsTheNoResultTip() {
        LocalServer.route("/snap-app-im/search/group", "{\"code\":0,\"groups\":[]}");
        ((EditText) activity.findViewById(R.id.search_group_search_edit)).setText("没有这个群");
        Wait.until(() -> activity.findViewById(R.id.search_no_result).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void failedSearchSaysSo() {
        LocalServer.route("/snap-app-im/search/group", "{\"code\":-1,\"msg\":\"x\"}");
        ((EditText) activity.findViewById(R.id.search_group_search_edit)).setText("出错");
        Wait.until(() -> activity.getString(R.string.search_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
