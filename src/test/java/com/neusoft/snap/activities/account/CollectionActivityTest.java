/*
 * Exercises CollectionActivity with a Live sign-in. A text sent in ChatActivity is collected
 * through its long-press menu, then listed, opened in CollectionDetailActivity, given a remark
 * through EditInfoActivity, and deleted through the detail menu and a confirm dialog. Each screen
 * is built by hand from the intent the previous one started, and Wait.until polls for results that
 * arrive from the server. The other two tests cover a pull-to-refresh with no network and the view
 * type and sender of a single row built directly through CollectionAdapter. The @After hook signs
 * out.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.CollectionAdapter;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.reponse.CollectionResponse;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrFrameLayoutTest;
import com.neusoft.testing.Live;
import com.neusoft.testing.Menus;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * My collection against the server stand-in: a text collected from a chat is listed, takes a
 * remark, and is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    @After
    public void tearDown() {
        // Signs out after every test.
        Live.signOut();
    }

    /** Clicks the row titled so in the latest context menu. */
    private static ListView list(CollectionActivity activity) {
        // Returns the activity's collection list view. It is looked up on each call, so the
        // lambdas passed to Wait.until read the current adapter.
        return (ListView) activity.findViewById(R.id.collection_listview);
    }

    @Test
    public void aTextCollectedFromAChatIsListedRemarkedAndDeleted() {
        Live.signIn("zhangsan");
        Intent toChat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", "lisi").putExtra("name", "李四");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("下周三交稿");
        chat.findViewById(R.id.btn_chat_send).performClick();
        final ListView messages = (ListView) chat.findViewById(R.id.mListView);
        // Waits for exactly one message whose local status is success, so the text has been sent
        // before it is collected.
        Wait.until(() -> messages.getAdapter().getCount() == 1
                && ((ReceivedMessageBodyBean) messages.getAdapter().getItem(0)).getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_SUCCESS);

        // Builds the view of row 0 and long-presses its text. Idling the looper lets the menu show
        // before Menus.choose picks the entry by title.
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.tv_message).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Menus.choose("收藏");
        Wait.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        final CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        Wait.until(() -> list(collection).getAdapter().getCount() == 1);
        View row = list(collection).getAdapter().getView(0, null, list(collection));
        // The title shows the sender, the signed-in user, and the content shows the collected
        // text.
        assertEquals("张三", ((TextView) row.findViewById(R.id.item_collect_title)).getText().toString());
        assertEquals("下周三交稿", ((TextView) row.findViewById(R.id.item_collect_text_content)).getText().toString());

        row.findViewById(R.id.item_collect_root).performClick();
        Intent toDetail = shadowOf(collection).getNextStartedActivity();
        final CollectionDetailActivity detail = Robolectric.buildActivity(CollectionDetailActivity.class, toDetail).setup().get();
        assertEquals("下周三交稿", ((TextView) detail.findViewById(R.id.collect_detail_text_content)).getText().toString());

        detail.findViewById(R.id.collect_detail_remark).performClick();
        // The remark screen is started for a result, so its intent is taken from the recorded
        // started-for-result entry.
        ShadowActivity.IntentForResult toRemark = shadowOf(detail).getNextStartedActivityForResult();
        final EditInfoActivity remark = Robolectric.buildActivity(EditInfoActivity.class, toRemark.intent).setup().get();
        ((EditText) remark.findViewById(R.id.edit_info_et)).setText("要紧");
        // The title bar's right button, used to save, is visible once text is entered.
        assertEquals(View.VISIBLE, ((SnapTitleBar) remark.findViewById(R.id.edit_info_title_bar)).getRightLayout().getVisibility());
        ((SnapTitleBar) remark.findViewById(R.id.edit_info_title_bar)).getRightLayout().performClick();
        Wait.until(remark::isFinishing);

        // A new list activity loads from the server again, so the remark shown there is the one
        // that was saved.
        final CollectionActivity remarked = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        Wait.until(() -> list(remarked).getAdapter().getCount() == 1);
        assertEquals("备注：要紧", ((TextView) list(remarked).getAdapter().getView(0, null, list(remarked))
                .findViewById(R.id.item_collect_remark)).getText().toString());

        // Deletes from the detail screen: the right title button opens a menu, delete is chosen,
        // and btnOk confirms.
        assertEquals(View.VISIBLE, ((SnapTitleBar) detail.findViewById(R.id.collection_detail_title_bar)).getRightLayout().getVisibility());
        ((SnapTitleBar) detail.findViewById(R.id.collection_detail_title_bar)).getRightLayout().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Menus.choose(detail.getString(R.string.delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Wait.until(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // the open list reloads on the change and no longer has it
        Wait.until(() -> list(remarked).getAdapter().getCount() == 0);
    }

    @Test
    public void aPullWithoutNetworkEndsTheRefresh() {
        Live.signIn("zhangsan");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        PtrFrameLayout frame = (PtrFrameLayout) collection.findViewById(R.id.collection_ptr_layout);

        // Pulls the frame down by 400 through the shared helper in PtrFrameLayoutTest.
        PtrFrameLayoutTest.pull(frame, 400);
        assertEquals(collection.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(frame.isRefreshing());
        // The refresh has ended and the list is back at the top, at 0.
        assertEquals(0, list(collection).getTop());
    }

    @Test
    public void aTeamDiscussionRowShowsItsSender() {
        Live.signIn("zhangsan");
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // The response is built by hand, so no server call is involved.
        CollectionResponse resp = new CollectionResponse();
        resp.senderName = "张三";
        // a file whose content is neither a file field nor an article: a team discussion row
        resp.message = "{\"id\":\"m1\",\"file\":{\"content\":[\"讨论\"]}}";
        CollectionAdapter adapter = new CollectionAdapter(collection);
        adapter.setDataList(Collections.singletonList(resp));
        // This message JSON makes the adapter choose view type 5, whose row holds
        // item_team_main_one.
        assertEquals(5, adapter.getItemViewType(0));
        View row = adapter.getView(0, null, list(collection));
        assertEquals("张三", ((TextView) row.findViewById(R.id.item_team_main_one)).getText().toString());
    }
}
