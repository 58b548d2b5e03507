package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "新建文件夹" on the personal disk: the name goes to createdir and the folder list reloads. */
@RunWith(RobolectricTestRunner.class)
public class CreateFolderActivityTest {

    private static final String EMPTY = "{\"errcode\":\"0\",\"errmsg\":\"\",\"sizeLimit\":-1,\"totalUsed\":0,"
            + "\"dir\":[],\"file\":[]}";

    @Before
    public void signIn() {
        SignedIn.as("u1");
        LocalServer.route("/co/pan/mobile/filelist", EMPTY);
    }

    private Activity startFromDisk(Activity[] disk) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineDiskActivity.class);
        intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
        intent.putExtra(PanUtils.CURRENT_PATH_NAME, "我的文件");
        disk[0] = Robolectric.buildActivity(OnlineDiskActivity.class, intent).setup().get();
        Wait.until(() -> LocalServer.last("/co/pan/mobile/filelist") != null);
        disk[0].findViewById(R.id.iv_file_create).performClick();
        Intent create = shadowOf(disk[0]).getNextStartedActivity();
        return Robolectric.buildActivity(CreateFolderActivity.class, create).setup().get();
    }

    private static void confirmName(Activity create, String name) {
        ((EditText) create.findViewById(R.id.foldername)).setText(name);
        create.findViewById(R.id.finishbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
    }

    @Test
    public void newFolderIsCreatedAndTheListReloads() {
        Activity[] disk = new Activity[1];
        final Activity create = startFromDisk(disk);
        LocalServer.route("/co/pan/mobile/createdir", "{\"errcode\":\"0\",\"errmsg\":\"\"}");
        LocalServer.route("/co/pan/mobile/filelist", EMPTY.replace("\"dir\":[]", "\"dir\":[{\"fileAmount\":\"0\","
                + "\"id\":\"d9\",\"name\":\"Photos\",\"orderNumber\":\"1\",\"owner\":\"u1\",\"parent\":\"0\"}]"));

        confirmName(create, "Photos");

        Wait.until(create::isFinishing);
        String uri = LocalServer.last("/co/pan/mobile/createdir").uri;
        assertTrue(uri, uri.contains("dirName=Photos") && uri.contains("parentId=0"));
        final Activity list = disk[0];
        Wait.until(() -> ScreenText.of(list).contains("Photos"));
    }

    @Test
    public void emptyNameOrServerRefusalKeepsTheScreenOpen() {
        final Activity create = startFromDisk(new Activity[1]);

        create.findViewById(R.id.finishbtn).performClick();
        assertEquals("请输入文件夹名称", ShadowToast.getTextOfLatestToast());

        LocalServer.route("/co/pan/mobile/createdir", "{\"errcode\":\"2\",\"errmsg\":\"文件夹已存在\"}");
        confirmName(create, "Photos");
        Wait.until(() -> "文件夹已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
    }
}
