/*
 * Collects paths of up to 50 of the most recently modified JPEG and PNG images in the external
 * media store, on a background thread. getImages(listener) creates a Handler on the calling thread
 * and starts a worker thread that runs the private query. The worker posts the list back as a
 * MSG_SUCCESS message, so onResult runs on the calling thread's looper.
 */
package com.neusoft.snap.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalPicUtil {
    /**
     * Message code passed from the worker thread to the Handler.
     */
    public final int MSG_SUCCESS = 1;
    private Context context;
    /**
     * Upper bound on returned paths; only entries that pass the checks below count toward it.
     */
    final int MAX_NUM = 50;

    public LocalPicUtil(Context context) {
        this.context = context;
    }

    public interface OnImagesListener {
        void onResult(ArrayList<String> images);
    }

    public void getImages(final OnImagesListener listener) {
        // Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SUCCESS) {
                    listener.onResult((ArrayList<String>) msg.obj);
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the query off the calling thread and sends the list back as msg.obj.
                handler.obtainMessage(MSG_SUCCESS, getImages()).sendToTarget();
            }
        }).start();
    }

    private List<String> getImages() {
        // 最新的照片显示在顶部
        List<String> images = new ArrayList<>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();
        // The selection matches either MIME type, and DATE_MODIFIED DESC puts the newest images
        // first.
        Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
        int n = 0;
        if (mCursor != null) {
            // Stops at the end of the cursor or once 50 paths are taken, whichever comes first.
            while (mCursor.moveToNext() && n < MAX_NUM) {
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (NMafStringUtils.isNotEmpty(path)) {
                    if (NMafStringUtils.startWithIgnoreCase(path, "file://")) {
                        path = path.substring("file://".length());
                    }
                    // Rows that fail MyImageUtils.isValidImageFile are skipped and don't count
                    // toward the limit.
                    if (MyImageUtils.isValidImageFile(path)) {
                        images.add(path);
                        n += 1;
                    }
                }

            }
            mCursor.close();
        }
        // The list is empty when the cursor is null or no row qualifies.
        return images;
    }

}
