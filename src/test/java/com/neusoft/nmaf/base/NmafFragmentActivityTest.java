/*
 * One test: a screen built on NmafFragmentActivity (RegisterActivity here) is started, then a
 * ConferenceMsg UI event is broadcast through the shared UIEventManager. The screen's latest
 * dialog must show the short conference id as given.
 */
package com.neusoft.nmaf.base;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The UI events that every screen built on NmafFragmentActivity answers. */
@RunWith(RobolectricTestRunner.class)
public class NmafFragmentActivityTest {

    @Test
    public void aConferenceInvitationWithAShortIdShowsTheIdAsItIs() {
        // The screen is set up before the broadcast so that a live activity can answer it.
        Robolectric.buildActivity(RegisterActivity.class).setup();
        UIEvent event = new UIEvent();
        event.setType(UIEventType.ConferenceMsg);
        event.putData("conferenceId", "abc");
        event.putData("conferenceType", "voice");
        UIEventManager.getInstance().broadcast(event);

        // The expected text is the id "abc", unchanged, followed by the fixed invitation wording.
        assertEquals("abc邀请您加入电话会议",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
    }
}
