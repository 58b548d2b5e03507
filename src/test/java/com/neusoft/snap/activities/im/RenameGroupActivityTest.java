/*
 * Tests renaming a group chat from RenameGroupActivity, which open builds with the group's id and
 * current name. In the first test the group list stays open while the rename is confirmed. The new
 * name must appear in that list without a reload, and then in a fresh list after signing in as the
 * other member. The second test confirms an empty name and expects a toast instead of a sent
 * rename. names reads each row's visible text.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.TalkGroups;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Renaming a group chat against the server stand-in: the new name reaches the open group list
 * over the socket and is what the other member sees; an empty name is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameGroupActivityTest {

    /**
     * The groupName extra matches the name shown for a group of these two users, which the first
     * test checks is prefilled in the field.
     */
    private static RenameGroupActivity open(String groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenameGroupActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", "张三、李四");
        return Robolectric.buildActivity(RenameGroupActivity.class, intent).setup().get();
    }

    @Test
    public void newNameReachesEveryMember() {
        Live.signIn("zhangsan");
        String groupId = TalkGroups.create("lisi");
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.imGroupList);
        Wait.until(() -> names(list).contains("张三、李四"));

        RenameGroupActivity activity = open(groupId);
        EditText name = (EditText) activity.findViewById(R.id.groupname);
        assertEquals("张三、李四", name.getText().toString());
        name.setText("新名字");
        // Runs whatever the edit posted to the main looper before the finish button's visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View finish = activity.findViewById(R.id.finishbtn);
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();
        // The open list is not reloaded, so the new name must reach it while it stays open.
        Wait.until(() -> names(list).contains("新名字"));

        // Signing in as lisi and building a new list shows the name as the other member gets it.
        Live.signIn("lisi");
        GroupListActivity other = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        final ListView otherList = (ListView) other.findViewById(R.id.imGroupList);
        Wait.until(() -> names(otherList).contains("新名字"));
    }

    @Test
    public void emptyNameIsNotSent() {
        Live.signIn("zhangsan");
        RenameGroupActivity activity = open(TalkGroups.create("lisi"));
        ((EditText) activity.findViewById(R.id.groupname)).setText("");
        activity.findViewById(R.id.finishbtn).performClick();
        // Pending main looper work is run before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请填写群聊名称", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gathers the visible text of every row from freshly inflated views; with no adapter yet it
     * returns an empty list, so the polls keep waiting instead of throwing.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.addAll(ScreenText.of(list.getAdapter().getView(i, null, list)));
        }
        return names;
    }
}
