/*
 * Tests ExpertActivity for a signed-in client. The header's dial button becomes visible and starts
 * an ACTION_DIAL intent to the assigned manager's number. A destroyed page leaves nothing
 * registered with ImProvider. The last test reads ImProvider's private listener list and handler
 * map by reflection and counts entries whose classes are declared inside ExpertActivity.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.TalkGroups;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** One-touch questions: a seeded client reaches the customer manager the stand-in assigns. */
@RunWith(RobolectricTestRunner.class)
public class ExpertActivityTest {

    @Test
    public void aClientDialsTheirCustomerManager() {
        Live.signIn("zhangsan");
        ExpertActivity expert = Robolectric.buildActivity(ExpertActivity.class).setup().get();
        // The click is repeated inside the poll because the manager arrives from the server later.
        // Until then a click starts no dial intent, and each try pops whatever intent was started.
        Wait.until(() -> {
            expert.findViewById(R.id.expert_head_right_lin).performClick();
            Intent dial = shadowOf(expert).getNextStartedActivity();
            return dial != null && Intent.ACTION_DIAL.equals(dial.getAction())
                    && "tel:13800000002".equals(dial.getDataString());
        });
        // Once loaded, the target id is the manager's user id.
        assertEquals("lisi", expert.getTargetId());
    }

    @Test
    public void aClientSeesTheDialButton() {
        Live.signIn("zhangsan");
        ExpertActivity expert = Robolectric.buildActivity(ExpertActivity.class).setup().get();
        Wait.until(() -> expert.findViewById(R.id.expert_head_right_lin).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aClosedPageLeavesNoListenerOrMessageHandlerWithTheProvider() {
        Live.signIn("zhangsan");
        // The group with lisi gives the group-list reply a topic, so the page also registers a
        // message handler whose topic contains this group id.
        String group = TalkGroups.create("lisi");
        ActivityController<ExpertActivity> page = Robolectric.buildActivity(ExpertActivity.class).setup();
        // the group list's reply has the page take the group's messages too
        Wait.until(() -> ownedByExpertPages(group) > 0);
        page.pause().stop().destroy();
        // Every string contains the empty string, so an empty part counts handlers on all topics;
        // after destroy none may remain.
        assertEquals(0, ownedByExpertPages(""));
    }

    /** ExpertActivity's listeners, and its message handlers on topics that contain topicPart. */
    private static int ownedByExpertPages(String topicPart) {
        // The provider's list is copied into a new ArrayList, so adding handlers below does not
        // change the provider's own collection.
        List<Object> all = new ArrayList<>(ReflectionHelpers.<Collection<?>>getField(ImProvider.getInstance(), "listImListeners"));
        for (Map.Entry<String, ? extends Collection<?>> topic
                : ReflectionHelpers.<Map<String, ? extends Collection<?>>>getField(ImProvider.getInstance(), "msgHandlers").entrySet()) {
            if (topic.getKey().contains(topicPart)) {
                all.addAll(topic.getValue());
            }
        }
        int owned = 0;
        for (Object each : all) {
            // Only objects whose class is declared inside ExpertActivity count; listeners of other
            // classes are ignored.
            owned += each.getClass().getEnclosingClass() == ExpertActivity.class ? 1 : 0;
        }
        return owned;
    }
}
