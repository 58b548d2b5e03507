package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.snap.R;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.LoginRoutes;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.StompServer;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A group chat's detail page: its members come from the chat server over the socket and are shown
 * with their count; the creator leaving dissolves the group and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkGroupDetailInfoActivityTest {

    private StompServer server;

    @Before
    public void setUp() {
        server = StompServer.open();
        LoginRoutes.accept("me", "我");
        final AtomicReference<String> result = new AtomicReference<>();
        SnapSdkMain.getInstance().login("me", "secret", new SnapCallBack() {
            @Override
            public void onSuccess(Object data) {
                result.set("ok");
            }

            @Override
            public void onError(int code, String msg) {
                result.set(msg);
            }
        });
        Wait.until(() -> result.get() != null);
        assertEquals("ok", result.get());
    }

    @After
    public void tearDown() {
        SignedIn.out();
        Wait.until(() -> !ImProvider.getInstance().isWebSocketConnected());
        server.shutdown();
        SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    @Test
    public void membersAreShownAndTheCreatorDissolvesTheGroup() {
        LocalServer.route("/snap-app-im/notify/group/state", "{\"code\":\"0\",\"msg\":\"\",\"data\":{\"status\":1}}");
        LocalServer.route("/snap-app-im/api/group/info", "{\"code\":\"0\",\"data\":[{\"id\":\"g1\",\"creatorId\":\"me\",\"type\":\"1\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkGroupDetailInfoActivity.class);
        intent.putExtra("groupId", "g1");
        intent.putExtra("groupName", "读书会");
        intent.putExtra("creatorId", "me");
        final TalkGroupDetailInfoActivity activity = Robolectric.buildActivity(TalkGroupDetailInfoActivity.class, intent)
                .setup().get();

        String members = "/app/discussiongroup-member-obtain-g1";
        Wait.until(() -> !server.frames("SUBSCRIBE", "destination:" + members + "\n").isEmpty());
        server.message(members, "[{\"id\":\"me\",\"name\":\"我\"},{\"id\":\"u1\",\"name\":\"张三\"}]");

        final GridView grid = (GridView) activity.findViewById(R.id.gridview_groups_members);
        Wait.until(() -> names(grid).contains("张三"));
        assertTrue(names(grid).toString(), names(grid).contains("我"));
        assertTrue(((SnapFormRow) activity.findViewById(R.id.formrow_view_all_groups_members)).getText().contains("（2）"));
        assertTrue(LocalServer.last("/api/group/info").uri.contains("groupList=g1"));

        activity.findViewById(R.id.btnExitGroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        String quit = "/app/discussiongroup-quit-g1";
        Wait.until(() -> !server.frames("SUBSCRIBE", "destination:" + quit + "\n").isEmpty());
        server.message(quit, "{\"code\":\"0\"}");

        Wait.until(activity::isFinishing);
        assertEquals("解散群组成功", ShadowToast.getTextOfLatestToast());
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        if (grid.getAdapter() != null) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                names.addAll(ScreenText.of(grid.getAdapter().getView(i, null, grid)));
            }
        }
        return names;
    }
}
