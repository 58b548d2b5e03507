package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Moving a file: the picker lists folders from the root, opens one and moves the file there. */
@RunWith(RobolectricTestRunner.class)
public class MoveFolderOrFileActivityTest {

    @Test
    public void fileIsMovedIntoTheChosenFolder() {
        SignedIn.as("u1");
        LocalServer.route("/co/pan/mobile/filelist", "{\"errcode\":\"0\",\"errmsg\":\"\",\"dir\":[{\"fileAmount\":\"0\","
                + "\"id\":\"d1\",\"name\":\"Docs\",\"orderNumber\":\"1\",\"owner\":\"u1\",\"parent\":\"0\"}],\"file\":[]}");
        LocalServer.route("/co/pan/mobile/move", "{\"errcode\":\"0\",\"errmsg\":\"\"}");
        FileVO file = new FileVO();
        file.setFileType("file");
        file.setId("f1");
        file.setUid("uid1");
        file.setName("report.pdf");
        ArrayList<FileVO> moving = new ArrayList<>();
        moving.add(file);
        // as CategoryAdapter's "move" entry starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoveFolderOrFileActivity.class);
        intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
        intent.putExtra(PanUtils.CURRENT_PATH_NAME, "我的网盘");
        intent.putExtra(PanUtils.PAN_TYPE, PanUtils.PERSONAL_PAN);
        intent.putExtra(PanUtils.MOVE_FILE_LIST, moving);
        intent.putExtra(PanUtils.MULTI_MODE, false);
        final Activity root = Robolectric.buildActivity(MoveFolderOrFileActivity.class, intent).setup().get();
        Wait.until(() -> ScreenText.of(root).contains("Docs"));

        ViewGroup list = (ViewGroup) root.findViewById(R.id.mListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (ScreenText.of(row).contains("Docs")) {
                row.performClick();
            }
        }
        Intent into = shadowOf(root).getNextStartedActivity();
        assertEquals("d1", into.getStringExtra(PanUtils.CURRENT_PATH_ID));
        final Activity docs = Robolectric.buildActivity(MoveFolderOrFileActivity.class, into).setup().get();
        docs.findViewById(R.id.tvMove).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();

        Wait.until(() -> "移动成功".equals(ShadowToast.getTextOfLatestToast()));
        String uri = LocalServer.last("/co/pan/mobile/move").uri;
        assertTrue(uri, uri.contains("pathId=d1") && uri.contains("id=uid1"));
        assertTrue(root.isFinishing() && docs.isFinishing());
    }
}
