/*
 * Sets up the global image loader singleton once, with the application context, a lowered thread
 * priority, one cached size per image in memory, MD5-hashed disk file names and last-in-first-out
 * task order.
 */
package com.neusoft.snap.views.slidingmenu;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 图片加载器初始化：尚未初始化时按默认参数建立 ImageLoader 配置。
 */
public class Util {

    public static void initImageLoader(Context context) {
        // Repeat calls return early, so the first configuration stays in place.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
