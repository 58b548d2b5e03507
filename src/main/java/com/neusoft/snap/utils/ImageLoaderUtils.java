/*
 * Thin wrapper over the Universal Image Loader singleton. displayFileImg uses the shared options
 * below, while display uses the loader's default options.
 */
package com.neusoft.snap.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.neusoft.snap.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片工具
 */
public class ImageLoaderUtils {

    /**
     * Shared options: no stub image while loading, snap_pop shown for an empty URI or a failed
     * load, disk caching, exact scaling, and RGB_565, which stores 2 bytes per pixel instead of
     * ARGB_8888's 4.
     */
    static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(0)
            .showImageForEmptyUri(R.drawable.snap_pop)
            .showImageOnFail(R.drawable.snap_pop)
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static void displayFileImg(String path,ImageView imageView){
        // ImageLoader must already be initialized with a configuration, or displayImage throws
        // IllegalStateException.
        ImageLoader.getInstance().displayImage(path, imageView, options);
    }

    public static void display(String url,ImageView imageView){
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
