/*
 * Two Robolectric tests of emoji handling. The first starts the team post screen with its extras
 * and opens the emoji panel. It picks the first grid cell and checks that a face code and one
 * image span are inserted at the cursor. It then checks that backspace removes that whole code
 * before it removes single characters. The second renders a received chat message through
 * ChatAdapter's row and checks that its face codes carry image spans while the plain text between
 * them has none.
 */
package com.belrorix.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.group.team.TeamSendDiscussActivity;
import com.neusoft.snap.adapters.ChatAdapter;
import com.neusoft.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel of an input (a team post's, as TeamMainActivity opens it) and the face texts of a
 * chat message shown as images (ChatAdapter's text row).
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiconsFragmentTest {

    @Test
    public void pickingAnEmojiInsertsItAndBackspaceDeletesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamSendDiscussActivity.class);
        intent.putExtra("TEAM_TEAM_ID", "t1");
        intent.putExtra("TEAM_TEAM_NAME", "Team");
        intent.putExtra("creatorId", "u1");
        TeamSendDiscussActivity activity = Robolectric.buildActivity(TeamSendDiscussActivity.class, intent)
                .setup().get();
        EmojiconEditText input = (EmojiconEditText) activity.findViewById(R.id.team_send_et);
        input.setText("ab");
        // The cursor is at offset 2, the end of "ab", so the emoji is appended and the expected
        // text is "ab[微笑]".
        input.setSelection(2);
        activity.findViewById(R.id.team_send_discuss_emo).performClick();
        // Idling the main looper runs the work the click posted before the panel's visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.team_send_discuss_emo_root).getVisibility());

        Fragment panel = activity.getSupportFragmentManager().findFragmentById(R.id.team_send_discuss_emo_layout);
        ViewPager pager = (ViewPager) panel.getView().findViewById(R.id.emojis_pager);
        // instantiateItem gives the fragment for the pager's current page, which is needed to
        // reach that page's grid.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        GridView grid = (GridView) page.getView().findViewById(R.id.Emoji_GridView);
        // Position 0 is the grid's first emoji; a view is taken from the adapter because
        // performItemClick needs one.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("ab[微笑]", input.getText().toString());
        // The text keeps the face code as characters and shows it through exactly one drawable
        // span.
        assertEquals(1, input.getText().getSpans(0, input.length(), DynamicDrawableSpan.class).length);

        View backspace = panel.getView().findViewById(R.id.emojis_backspace);
        // The first press removes the whole four-character code "[微笑]" at once, leaving "ab". The
        // second press removes only "b", leaving "a".
        backspace.performClick();
        assertEquals("ab", input.getText().toString());
        backspace.performClick();
        assertEquals("a", input.getText().toString());
    }

    @Test
    public void chatTextShowsFaceTextsAsImages() {
        // The user signs in as the message's recipient, so the row shows a message received from
        // "friend".
        SignedIn.as("me");
        ReceivedMessageBodyBean message = new ReceivedMessageBodyBean();
        message.setSender("friend");
        message.setRecipient("me");
        message.setTime(System.currentTimeMillis());
        message.getMessage().setMsg("[微笑]你好[OK]");
        List<ReceivedMessageBodyBean> messages = new ArrayList<>();
        messages.add(message);
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ChatAdapter adapter = new ChatAdapter(activity, messages, "friend", "user");

        View row = adapter.getView(0, null, new ListView(activity));
        EmojiconTextView text = (EmojiconTextView) row.findViewById(R.id.tv_message);
        Spanned shown = (Spanned) text.getText();
        // Rendering leaves the characters unchanged and only adds spans.
        assertEquals("[微笑]你好[OK]", shown.toString());
        // "[微笑]" covers offsets 0 to 4, "你好" covers 4 to 6 and "[OK]" covers 6 to 10. Spans are
        // expected in the first and last ranges and none in the middle.
        assertTrue(shown.getSpans(0, 4, DynamicDrawableSpan.class).length > 0);
        assertEquals(0, shown.getSpans(4, 6, DynamicDrawableSpan.class).length);
        assertTrue(shown.getSpans(6, 10, DynamicDrawableSpan.class).length > 0);
    }
}
