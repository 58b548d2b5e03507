package com.neusoft.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.onlinedisk.CreateFolderActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Steps the online-disk tests share: a local file to upload, picking it on a disk screen's upload
 * button as the image selector hands files back, and finding a listed row.
 */
public final class DiskSteps {

    private DiskSteps() {
    }

    /** A local file with exactly this name and content. */
    public static File local(String name, byte[] content) throws Exception {
        File file = new File(Files.createTempDirectory("pick").toFile(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** Taps the title bar's upload button and returns the files as the image selector does. */
    public static void pick(Activity disk, File... files) {
        assertEquals(View.VISIBLE, disk.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        disk.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        Intent pick = shadowOf(disk).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        shadowOf(disk).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
    }

    /** Taps download on a file detail screen, waits until it offers to open, and reads the saved file name. */
    public static byte[] download(Activity detail, String name) throws Exception {
        detail.findViewById(R.id.file_detail_download_layout).performClick();
        Wait.until(() -> detail.findViewById(R.id.file_detail_open_layout).getVisibility() == View.VISIBLE);
        File saved = Files.walk(new File(Environment.getExternalStorageDirectory(), "snap_im").toPath())
                .map(java.nio.file.Path::toFile).filter(f -> f.getName().equals(name)).findFirst().get();
        return Files.readAllBytes(saved.toPath());
    }

    /** Picks the files and waits until each shows as a row of the list listId. */
    public static void upload(Activity disk, int listId, File... files) {
        pick(disk, files);
        for (File file : files) {
            Wait.until(() -> findRow(disk, listId, file.getName()) != null);
        }
    }

    /**
     * Makes a folder from a disk screen's "新建文件夹" button (createId) through the create screen
     * and waits until the list listId shows it.
     */
    public static void newFolder(Activity disk, int createId, int listId, String name) {
        disk.findViewById(createId).performClick();
        confirmFolder(shadowOf(disk).getNextStartedActivity(), name);
        Wait.until(() -> findRow(disk, listId, name) != null);
    }

    /** Opens the create screen that start names, types the name, confirms and waits until it closes. */
    public static void confirmFolder(Intent start, String name) {
        Activity create = Robolectric.buildActivity(CreateFolderActivity.class, start).setup().get();
        ((EditText) create.findViewById(R.id.foldername)).setText(name);
        create.findViewById(R.id.finishbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        Wait.until(create::isFinishing);
    }

    /** The row of the list listId that shows text, or null; the upload header is no row. */
    public static View findRow(Activity screen, int listId, String text) {
        ViewGroup list = (ViewGroup) screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!holdsAList(list.getChildAt(i)) && ScreenText.of(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean holdsAList(View view) {
        if (view instanceof ListView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holdsAList(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static View row(Activity screen, int listId, String text) {
        View row = findRow(screen, listId, text);
        if (row == null) {
            throw new AssertionError("no row " + text + " in " + ScreenText.of(screen));
        }
        return row;
    }
}
