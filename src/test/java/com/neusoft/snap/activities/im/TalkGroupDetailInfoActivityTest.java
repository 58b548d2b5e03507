/*
 * Tests the group detail screen, switching accounts with Live.signIn between steps so one test
 * plays several members in turn. Groups come from TalkGroups.create, and the detail activity is
 * built from groupId, groupName and creatorId extras, either inline or through open. Results are
 * read from grid and list adapters through texts and row, which render each position with getView
 * and look at the text on it. A Peer is used where a live notice to another member must be seen,
 * and GroupListActivity is built to see what a member's group list holds after a change.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.snap.R;
import com.neusoft.testing.Friends;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A group chat's detail page against the server stand-in: its members are shown with their count;
 * the creator leaving dissolves the group, which leaves the other member's group list; a member
 * who quits leaves the others' page; a friend
 * invited from the page joins, and the other member is told; the notify setting stays when the
 * group list is fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkGroupDetailInfoActivityTest {

    @Test
    public void membersAreShownAndTheCreatorDissolvesTheGroup() {
        Live.signIn("zhangsan");
        // This two-member group is the one dissolved; the second one, with wangwu, is made so
        // lisi's list still has a group afterwards.
        String groupId = TalkGroups.create("lisi");
        TalkGroups.create("lisi", "wangwu");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkGroupDetailInfoActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", "张三、李四");
        intent.putExtra("creatorId", "zhangsan");
        final TalkGroupDetailInfoActivity activity = Robolectric.buildActivity(TalkGroupDetailInfoActivity.class, intent)
                .setup().get();

        final GridView grid = (GridView) activity.findViewById(R.id.gridview_groups_members);
        Wait.until(() -> texts(grid).contains("李四"));
        assertTrue(texts(grid).toString(), texts(grid).contains("张三"));
        // The count row must show "（2）" in full-width brackets, one for each member of the group.
        assertTrue(((SnapFormRow) activity.findViewById(R.id.formrow_view_all_groups_members)).getText().contains("（2）"));

        activity.findViewById(R.id.btnExitGroup).performClick();
        // The confirm dialog's OK button comes from the custom UI library, so its id is taken from
        // that library's R class.
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        // The toast is read only after the screen is finishing, which happens once the request has
        // completed.
        Wait.until(activity::isFinishing);
        assertEquals("解散群组成功", ShadowToast.getTextOfLatestToast());

        // Signing in as lisi and building a new group list makes the list come from a fresh fetch.
        Live.signIn("lisi");
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.imGroupList);
        // Waiting for the remaining group first shows the list has loaded; List.contains compares
        // whole entries, so "张三、李四" is not matched by "张三、李四、王五".
        Wait.until(() -> texts(list).contains("张三、李四、王五"));
        assertFalse(texts(list).toString(), texts(list).contains("张三、李四"));
    }

    @Test
    public void aMemberWhoQuitsLeavesTheOthersPage() {
        Live.signIn("zhangsan");
        // lisi opens the page while creatorId is still zhangsan, and the expected toast below
        // differs from the creator's dissolve toast.
        String groupId = TalkGroups.create("lisi", "wangwu");
        Live.signIn("lisi");
        TalkGroupDetailInfoActivity mine = open(groupId, "zhangsan");
        Wait.until(() -> texts((GridView) mine.findViewById(R.id.gridview_groups_members)).contains("王五"));
        mine.findViewById(R.id.btnExitGroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        Wait.until(mine::isFinishing);
        assertEquals("退出群组成功", ShadowToast.getTextOfLatestToast());

        // Back as zhangsan, a newly opened page must show wangwu but no longer lisi.
        Live.signIn("zhangsan");
        TalkGroupDetailInfoActivity owners = open(groupId, "zhangsan");
        final GridView grid = (GridView) owners.findViewById(R.id.gridview_groups_members);
        // Waiting for wangwu first shows the grid has loaded, so lisi's absence is not just an
        // empty grid.
        Wait.until(() -> texts(grid).contains("王五"));
        assertFalse(texts(grid).toString(), texts(grid).contains("李四"));
    }

    @Test
    public void theNotifySettingOutlastsAFreshGroupList() {
        Live.signIn("zhangsan");
        String groupId = TalkGroups.create("lisi");
        TalkGroupDetailInfoActivity detail = open(groupId, "zhangsan");
        Wait.until(() -> texts((GridView) detail.findViewById(R.id.gridview_groups_members)).contains("李四"));
        // Tapping the no-notify row changes the setting; the wait polls ImProvider until the group
        // is recorded there.
        detail.findViewById(R.id.group_detail_no_notify_layout).performClick();
        Wait.until(() -> ImProvider.getInstance().isInNotifyGroup(groupId));

        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.imGroupList);
        Wait.until(() -> texts(list).contains("张三、李四"));
        // After the group list is fetched again the group must still be in the notify set.
        assertTrue(ImProvider.getInstance().isInNotifyGroup(groupId));
    }

    /**
     * Opens the detail page with a fixed display name; tests using it check members, not the
     * title.
     */
    private static TalkGroupDetailInfoActivity open(String groupId, String creatorId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkGroupDetailInfoActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", "群");
        intent.putExtra("creatorId", creatorId);
        return Robolectric.buildActivity(TalkGroupDetailInfoActivity.class, intent).setup().get();
    }

    @Test
    public void anInvitedFriendJoinsForEveryone() {
        // wangwu must already be zhangsan's friend to appear in the member picker.
        Friends.make("wangwu", "zhangsan");
        Live.signIn("zhangsan");
        String groupId = TalkGroups.create("lisi");
        Peer lisi = Peer.signIn("lisi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkGroupDetailInfoActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", "张三、李四");
        intent.putExtra("creatorId", "zhangsan");
        final TalkGroupDetailInfoActivity activity = Robolectric.buildActivity(TalkGroupDetailInfoActivity.class, intent)
                .setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridview_groups_members);
        Wait.until(() -> texts(grid).contains("李四"));

        // 成员格最后是“添加”：选好友王五
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        // The add cell starts the picker with an intent; the test takes that intent from the
        // shadow and builds the picker itself.
        Intent select = shadowOf(activity).getNextStartedActivity();
        SelectMembersActivity selection = Robolectric.buildActivity(SelectMembersActivity.class, select).setup().get();
        final ListView friends = (ListView) selection.findViewById(R.id.addgroupmember_list);
        Wait.until(() -> row(friends, "王五") != null);
        row(friends, "王五").performClick();
        selection.findViewById(R.id.bt_save).performClick();

        // The grid on the detail page must gain wangwu, and the count row must then read three.
        Wait.until(() -> texts(grid).contains("王五"));
        assertTrue(((SnapFormRow) activity.findViewById(R.id.formrow_view_all_groups_members)).getText().contains("（3）"));
        // lisi's peer must get a frame on the group's change topic, which shows the other member
        // is told.
        Wait.until(() -> !lisi.frames("/topic/discussiongroup-change-" + groupId).isEmpty());
        lisi.close();
    }

    /** The friend row with this name, or null. */
    private static android.view.View row(ListView list, String name) {
        // The adapter is checked on every pass, since the list may have none before it loads;
        // contentEquals compares the CharSequence text directly.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            android.widget.TextView tv = (android.widget.TextView) row.findViewById(R.id.user_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Gathers every text ScreenText finds on each rendered position, so one cell can add several
     * strings; with no adapter the list comes back empty.
     */
    private static List<String> texts(android.widget.AdapterView<?> view) {
        List<String> names = new ArrayList<>();
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            names.addAll(ScreenText.of(view.getAdapter().getView(i, null, view)));
        }
        return names;
    }
}
