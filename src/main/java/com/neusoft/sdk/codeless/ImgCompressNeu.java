/*
 * Captures a view as an RGB_565 bitmap at its current size, and encodes a bitmap as JPEG at
 * quality 50, then as Base64 without line breaks.
 */
package com.neusoft.sdk.codeless;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * 页面快照：把视图画成位图，压缩为 JPEG 后转 Base64
 */
public class ImgCompressNeu {

    private static final int JPEG_QUALITY = 50;

    public static Bitmap getViewBitmap(View view) {
        // createBitmap throws when the view has not been laid out and its width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}
