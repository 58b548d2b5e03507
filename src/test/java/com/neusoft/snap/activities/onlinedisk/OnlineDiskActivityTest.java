package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The personal online disk as "我的" opens it: folder "0", its folders and files, opening a folder,
 * search, deleting from the row menu and uploading picked files.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDiskActivityTest {

    static final String DIR = "{\"fileAmount\":\"2\",\"id\":\"d1\",\"name\":\"Docs\",\"orderNumber\":\"1\","
            + "\"owner\":\"u1\",\"creator\":\"u1\",\"parent\":\"0\"}";
    static final String FILE = "{\"compressed\":\"0\",\"description\":\"\",\"id\":\"f1\",\"uid\":\"uid1\","
            + "\"name\":\"report.pdf\",\"owner\":\"u1\",\"path\":\"/\",\"preview\":\"\",\"publisherName\":\"u1\","
            + "\"sizeInBytes\":\"1536\",\"type\":\"pdf\",\"uploadTime\":\"2016-01-01 10:00\",\"isImage\":\"0\"}";

    static String listing(String dirs, String files) {
        return "{\"errcode\":\"0\",\"errmsg\":\"\",\"sizeLimit\":5368709120,\"totalUsed\":1536,"
                + "\"dir\":[" + dirs + "],\"file\":[" + files + "]}";
    }

    @Before
    public void signIn() {
        SignedIn.as("u1");
        LocalServer.route("/co/pan/mobile/filelist", listing(DIR, FILE));
    }

    private Activity openRoot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineDiskActivity.class);
        intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
        intent.putExtra(PanUtils.CURRENT_PATH_NAME, "我的文件");
        final Activity disk = Robolectric.buildActivity(OnlineDiskActivity.class, intent).setup().get();
        Wait.until(() -> ScreenText.of(disk).contains("report.pdf"));
        return disk;
    }

    private static View row(Activity disk, String name) {
        ViewGroup list = (ViewGroup) disk.findViewById(R.id.mListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenText.of(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void folderListsItsFoldersAndFilesAndOpensAFolder() {
        Activity disk = openRoot();

        List<String> texts = ScreenText.of(disk);
        assertTrue(texts.toString(), texts.contains("我的文件(1.5K/5.0G)"));
        assertTrue(texts.contains("Docs"));
        assertTrue(texts.contains("1.5KB"));
        assertTrue(LocalServer.last("/co/pan/mobile/filelist").uri.contains("parentId=0"));

        row(disk, "Docs").performClick();
        Intent next = shadowOf(disk).getNextStartedActivity();
        assertEquals(OnlineDiskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d1", next.getStringExtra(PanUtils.CURRENT_PATH_ID));
        assertEquals("Docs", next.getStringExtra(PanUtils.CURRENT_PATH_NAME));
    }

    @Test
    public void searchShowsTheServersMatches() {
        final Activity disk = openRoot();
        LocalServer.route("/co/pan/mobile/search", listing("", FILE.replace("report.pdf", "plan.doc")));

        ((EditText) disk.findViewById(R.id.onlineDiskSearchEdt)).setText("plan");
        Wait.until(() -> ScreenText.of(disk).contains("plan.doc"));

        assertTrue(LocalServer.last("/co/pan/mobile/search").uri.contains("k=plan"));
        assertFalse(ScreenText.of(disk).contains("report.pdf"));
    }

    @Test
    public void serverErrorCodeShowsItsMessage() {
        LocalServer.route("/co/pan/mobile/filelist", "{\"errcode\":\"1001\",\"errmsg\":\"网盘未开通\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineDiskActivity.class);
        intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
        intent.putExtra(PanUtils.CURRENT_PATH_NAME, "我的文件");
        Robolectric.buildActivity(OnlineDiskActivity.class, intent).setup();

        Wait.until(() -> "网盘未开通".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteFromTheRowMenuRemovesTheFile() {
        final Activity disk = openRoot();
        LocalServer.route("/co/pan/mobile/delete", "{\"errcode\":\"0\",\"errmsg\":\"\"}");

        row(disk, "report.pdf").findViewById(R.id.iv_filemore).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        LocalServer.route("/co/pan/mobile/filelist", listing(DIR, ""));
        menu.findViewById(R.id.pan_operate_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();

        Wait.until(() -> !ScreenText.of(disk).contains("report.pdf"));
        assertTrue(LocalServer.last("/co/pan/mobile/delete").uri.contains("id=uid1"));
        assertTrue(ScreenText.of(disk).contains("Docs"));
    }

    @Test
    public void pickedFileIsStoredAsATaskAndUploaded() throws Exception {
        final Activity disk = openRoot();
        LocalServer.route("/co/pan/mobile/upload", "{\"errcode\":\"0\",\"errmsg\":\"\"}");
        File picked = File.createTempFile("note", ".txt");
        Files.write(picked.toPath(), "hello pan".getBytes("UTF-8"));

        disk.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        Intent pick = shadowOf(disk).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getAbsolutePath());
        LocalServer.route("/co/pan/mobile/filelist", listing(DIR, FILE + ","
                + FILE.replace("report.pdf", picked.getName()).replace("uid1", "uid2")));
        shadowOf(disk).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("outputList", paths));

        // stored and shown in the upload header while it runs
        List<UploadTaskVO> stored = SnapDBManager.getInstance(SnapApplication.getApplication())
                .obtainUnFinishedUploadJob("u1", "psersonalPan", "0");
        assertEquals(1, stored.size());
        assertEquals(picked.getName(), stored.get(0).getUploadFileName());

        Wait.until(() -> LocalServer.last("/co/pan/mobile/upload") != null);
        LocalServer.Request upload = LocalServer.last("/co/pan/mobile/upload");
        assertEquals("POST", upload.method);
        assertTrue(upload.body.contains("name=\"mfiles\"; filename=\"" + picked.getName() + "\""));
        assertTrue(upload.body.contains("hello pan"));
        assertTrue(upload.body.contains("name=\"pathId\""));

        // finished: the task leaves the store and the file shows as a row
        Wait.until(() -> ScreenText.of(row(disk, "report.pdf").getRootView()).contains(picked.getName())
                && SnapDBManager.getInstance(SnapApplication.getApplication())
                        .obtainUnFinishedUploadJob("u1", "psersonalPan", "0").isEmpty());
        assertNotNull(row(disk, picked.getName()));
    }

    @Test
    public void failedUploadIsKeptWithTheServersMessageAndRetried() throws Exception {
        final Activity disk = openRoot();
        LocalServer.route("/co/pan/mobile/upload", "{\"errcode\":\"9\",\"errmsg\":\"空间不足\"}");
        File picked = File.createTempFile("photo", ".jpg");
        Files.write(picked.toPath(), new byte[] {1, 2, 3});
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getAbsolutePath());
        disk.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        shadowOf(disk).receiveResult(shadowOf(disk).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("outputList", paths));

        Wait.until(() -> ScreenText.of(disk).contains("空间不足"));
        List<UploadTaskVO> kept = SnapDBManager.getInstance(SnapApplication.getApplication())
                .obtainUnFinishedUploadJob("u1", "psersonalPan", "0");
        assertEquals(1, kept.size());
        assertEquals(4, kept.get(0).getUploadState());
        assertEquals("空间不足", kept.get(0).getUploadMsg());

        LocalServer.route("/co/pan/mobile/upload", "{\"errcode\":\"0\",\"errmsg\":\"\"}");
        View retry = disk.findViewById(R.id.tv_re_upload);
        assertEquals(View.VISIBLE, retry.getVisibility());
        int sent = LocalServer.requestLog().size();
        retry.performClick();

        Wait.until(() -> SnapDBManager.getInstance(SnapApplication.getApplication())
                .obtainUnFinishedUploadJob("u1", "psersonalPan", "0").isEmpty());
        assertTrue(LocalServer.requestLog().subList(sent, LocalServer.requestLog().size()).stream()
                .anyMatch(r -> r.uri.startsWith("/co/pan/mobile/upload")));
        Wait.until(() -> !ScreenText.of(disk).contains(picked.getName()));
    }

    @Test
    public void unfinishedUploadReappearsWhenTheFolderOpensAndCanBeDropped() {
        // left behind by an earlier run whose upload the server refused
        UploadTaskVO failed = new UploadTaskVO("u1", "psersonalPan", UrlConstant.getPanUploadUrl(),
                new RequestParams(), "/sdcard/old.txt", "old.txt", "0");
        failed.setUploadState(4);
        failed.setUploadMsg("空间不足");
        SnapDBManager.getInstance(SnapApplication.getApplication()).insertUploadJob(failed);

        final Activity disk = openRoot();
        List<String> texts = ScreenText.of(disk);
        assertTrue(texts.toString(), texts.contains("old.txt") && texts.contains("空间不足"));

        disk.findViewById(R.id.tv_delete_upload).performClick();
        Wait.until(() -> !ScreenText.of(disk).contains("old.txt"));
        assertTrue(SnapDBManager.getInstance(SnapApplication.getApplication())
                .obtainUnFinishedUploadJob("u1", "psersonalPan", "0").isEmpty());
    }
}
