/*
 * Covers the personal disk list screen, opened at a folder id and display name. The tests cover
 * uploads, picture previews, search filtering, deletion from the row menu, an upload cancelled
 * while in progress, and the table of unfinished upload jobs kept in the local database. Other
 * disk tests share open, which returns only once the header shows the folder name followed by an
 * opening parenthesis. Every test runs signed in as the same account, and unfinished reads that
 * account's jobs for root folder 0.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventDispatcher;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.testing.DiskSteps;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The personal online disk as "我的" opens it, against the server stand-in: picked files upload
 * and list, search, delete from the row menu, a cancelled upload, and unfinished uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDiskActivityTest {

    /**
     * Runs before each test, so open and unfinished act for the zhangsan account.
     */
    @Before
    public void signIn() {
        Live.signIn("zhangsan");
    }

    public static Activity open(String pathId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineDiskActivity.class);
        intent.putExtra(PanUtils.CURRENT_PATH_ID, pathId);
        intent.putExtra(PanUtils.CURRENT_PATH_NAME, name);
        final Activity disk = Robolectric.buildActivity(OnlineDiskActivity.class, intent).setup().get();
        // The header reads name, then usage in parentheses, e.g. 我的文件(1.5K/5.0G); its appearance
        // marks the listing as loaded.
        Wait.until(() -> ScreenText.of(disk).stream().anyMatch(t -> t.startsWith(name + "(")));
        return disk;
    }

    private static List<UploadTaskVO> unfinished() {
        // Reads the local unfinished upload jobs for that account, pan type psersonalPan and
        // parent folder 0; an empty list means no upload is still recorded there.
        return SnapDBManager.getInstance(SnapApplication.getApplication())
                .obtainUnFinishedUploadJob("zhangsan", "psersonalPan", "0");
    }

    @Test
    public void pickedFileIsUploadedAndListedWithItsSize() throws Exception {
        Activity disk = open("0", "我的文件");
        File picked = DiskSteps.local("minutes.txt", new byte[1536]);

        DiskSteps.upload(disk, R.id.mListView, picked);

        // 1536 bytes show as 1.5KB, since 1536 / 1024 = 1.5.
        assertTrue(ScreenText.of(DiskSteps.row(disk, R.id.mListView, "minutes.txt")).contains("1.5KB"));
        // Waits for the local job table to drop the finished upload before the root is opened
        // again.
        Wait.until(() -> unfinished().isEmpty());
        // a fresh screen lists it from the server
        List<String> again = ScreenText.of(open("0", "我的文件"));
        assertTrue(again.toString(), again.contains("minutes.txt"));
        // Only the 5.0G total is fixed; the used part depends on what the account already holds.
        assertTrue(again.toString(), again.stream().anyMatch(t -> t.startsWith("我的文件(") && t.endsWith("/5.0G)")));
    }

    @Test
    public void picturesOpenOneAfterAnotherAndTheSessionStays() throws Exception {
        final Activity disk = open("0", "我的文件");
        String[] names = {"one.png", "two.png", "three.png"};
        File[] pictures = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            pictures[i] = DiskSteps.local(names[i], new byte[0]);
            // The empty file is overwritten with a PNG 100 + i pixels wide, so the pictures are
            // 100, 101 and 102 wide and each pager can be matched to its picture by width.
            ImageIO.write(new BufferedImage(100 + i, 60, BufferedImage.TYPE_INT_RGB), "png", pictures[i]);
        }
        DiskSteps.upload(disk, R.id.mListView, pictures);

        // a fresh screen loads the three thumbnails at once, and the pictures are opened in a row
        final Activity again = open("0", "我的文件");
        Activity[] pagers = new Activity[names.length];
        for (int i = 0; i < names.length; i++) {
            DiskSteps.row(again, R.id.mListView, names[i]).performClick();
            // All three pagers are started before any is checked, so their image loads overlap.
            pagers[i] = Robolectric.buildActivity(ImagePagerActivity.class,
                    shadowOf(again).getNextStartedActivity()).setup().get();
        }
        for (int i = 0; i < names.length; i++) {
            final Activity pager = pagers[i];
            // The loading view going GONE is taken as the sign that the pager has set its image.
            Wait.until(() -> pager.findViewById(R.id.loading).getVisibility() == View.GONE);
            ImageView image = (ImageView) pager.findViewById(R.id.image);
            assertEquals(100 + i, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }
        // A further listing after the pagers ran checks that the disk still answers for the same
        // session.
        assertTrue(ScreenText.of(open("0", "我的文件")).contains("three.png"));
    }

    @Test
    public void searchShowsTheMatchingFiles() throws Exception {
        final Activity disk = open("0", "我的文件");
        DiskSteps.upload(disk, R.id.mListView, DiskSteps.local("plan.doc", "p".getBytes("UTF-8")),
                DiskSteps.local("budget.xls", "b".getBytes("UTF-8")));

        ((EditText) disk.findViewById(R.id.onlineDiskSearchEdt)).setText("plan");
        // Typing alone filters, with no search button pressed; the wait holds until budget.xls
        // leaves the visible text.
        Wait.until(() -> !ScreenText.of(disk).contains("budget.xls"));

        assertTrue(ScreenText.of(disk).contains("plan.doc"));
    }

    @Test
    public void deleteFromTheRowMenuRemovesTheFile() throws Exception {
        final Activity disk = open("0", "我的文件");
        DiskSteps.upload(disk, R.id.mListView, DiskSteps.local("old.pdf", "x".getBytes("UTF-8")));

        DiskSteps.row(disk, R.id.mListView, "old.pdf").findViewById(R.id.iv_filemore).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.pan_operate_delete).performClick();
        // The delete item opens a second dialog whose OK button confirms, and getLatestDialog now
        // returns that second dialog.
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();

        Wait.until(() -> DiskSteps.findRow(disk, R.id.mListView, "old.pdf") == null);
        assertFalse(ScreenText.of(open("0", "我的文件")).contains("old.pdf"));
    }

    /** Taps an upload's cancel button as soon as the upload reports its first progress. */
    public static final class CancelOnProgress {
        private final Activity disk;
        /**
         * Stays -1 until the first progress event, then holds the percent reported at that point;
         * once it is non-negative, no further cancel is made.
         */
        int progressAtCancel = -1;

        CancelOnProgress(Activity disk) {
            this.disk = disk;
        }

        @UIEventHandler(UIEventType.UploadMsg)
        public void onUploadMsg(UIEvent event) {
            // Only an event whose uploadMsgType is 2 is handled, and only while progressAtCancel
            // is still -1, so the cancel button is pressed at most once.
            if (progressAtCancel < 0 && event.getInt("uploadMsgType") == 2) {
                progressAtCancel = (Integer) event.getData("uploadProgress");
                uploadRow(disk, "large.bin").findViewById(R.id.tv_upload_cancle).performClick();
            }
        }
    }

    @Test
    public void uploadCancelledMidwayLeavesNothing() throws Exception {
        final Activity disk = open("0", "我的文件");
        // 48 * 1024 * 1024 = 50,331,648 bytes of 'x'; the assertion below fails if the cancel only
        // came at 100 percent.
        byte[] big = new byte[48 * 1024 * 1024];
        Arrays.fill(big, (byte) 'x');
        File large = DiskSteps.local("large.bin", big);
        CancelOnProgress user = new CancelOnProgress(disk);
        UIEventDispatcher dispatcher = new UIEventDispatcher(user);
        // Registering the dispatcher with the manager is what routes UploadMsg events to
        // onUploadMsg.
        UIEventManager.getInstance().register(dispatcher.getEventTypes(), dispatcher);

        DiskSteps.pick(disk, large);
        Wait.until(() -> user.progressAtCancel >= 0);
        // Unregistered before after.txt uploads, so its progress events do not reach the handler.
        UIEventManager.getInstance().unregister(dispatcher);
        assertTrue("cancelled at " + user.progressAtCancel + "%", user.progressAtCancel < 100);

        // the next upload starts only once the cancelled one has ended
        DiskSteps.upload(disk, R.id.mListView, DiskSteps.local("after.txt", "a".getBytes("UTF-8")));
        // The cancelled upload stays in the header until its delete button is pressed.
        uploadRow(disk, "large.bin").findViewById(R.id.tv_delete_upload).performClick();
        Activity again = open("0", "我的文件");
        assertTrue(DiskSteps.findRow(again, R.id.mListView, "after.txt") != null);
        assertFalse(ScreenText.of(again).toString(), ScreenText.of(again).contains("large.bin"));
    }

    /** The row of the upload header that shows name. */
    static View uploadRow(Activity disk, String name) {
        // Searches the upload header's direct children by text and returns the first that contains
        // name; with no match the test fails with an AssertionError.
        ViewGroup uploads = (ViewGroup) disk.findViewById(R.id.list_header_upload);
        for (int i = 0; i < uploads.getChildCount(); i++) {
            if (ScreenText.of(uploads.getChildAt(i)).contains(name)) {
                return uploads.getChildAt(i);
            }
        }
        throw new AssertionError("no upload " + name);
    }

    @Test
    public void unfinishedUploadReappearsWhenTheFolderOpensAndCanBeDropped() {
        // left behind by an earlier run whose upload failed
        UploadTaskVO failed = new UploadTaskVO("zhangsan", "psersonalPan", UrlConstant.getPanUploadUrl(),
                new RequestParams(), "/sdcard/gone.txt", "gone.txt", "0");
        // Stored with upload state 4 and the message 上传失败, which the screen must show once it
        // reads the table.
        failed.setUploadState(4);
        failed.setUploadMsg("上传失败");
        SnapDBManager.getInstance(SnapApplication.getApplication()).insertUploadJob(failed);

        // The job was inserted for the same account with parent 0, so opening root 0 brings it
        // back into the upload header.
        final Activity disk = open("0", "我的文件");
        List<String> texts = ScreenText.of(disk);
        assertTrue(texts.toString(), texts.contains("gone.txt") && texts.contains("上传失败"));

        // With one job inserted, the first tv_delete_upload found belongs to the gone.txt row.
        disk.findViewById(R.id.tv_delete_upload).performClick();
        Wait.until(() -> !ScreenText.of(disk).contains("gone.txt"));
        // Dropping the row must also remove the job from the local table, not only from the
        // screen.
        assertTrue(unfinished().isEmpty());
    }

    @Test
    public void aFolderThatIsGoneShowsTheServersMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineDiskActivity.class);
        intent.putExtra(PanUtils.CURRENT_PATH_ID, "no-such-folder");
        intent.putExtra(PanUtils.CURRENT_PATH_NAME, "旧文件夹");
        // The activity is only set up so that it asks the server for the unknown folder id;
        // nothing on it is read afterwards.
        Robolectric.buildActivity(OnlineDiskActivity.class, intent).setup();

        Wait.until(() -> "文件夹不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
