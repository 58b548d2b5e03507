/*
 * Application subclass that records itself in a static field on create and then configures the
 * global Universal Image Loader. The loader gets a memory cache sized from the device memory class
 * and a disk cache under snap_im/imageCache. It also lazily fetches the shared NMafAppManager for
 * app exit and holds a mutable mail status integer.
 */
package com.neusoft.nmaf.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.neusoft.nmaf.common.NMafAppManager;
import com.neusoft.snap.utils.SnapImageDownloader;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class NMafApplication extends Application {

	private static NMafApplication application;
	private NMafAppManager mAppManager;
	
	public int mailStatus=0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before initImageLoader, which calls getApplication() for the cache directory
		// and downloader; in the reverse order those would receive null.
		doOncreate();

		initImageLoader(getApplicationContext());
	}

	public static void initImageLoader(Context context) {
		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			// memClass is in megabytes; with 64 the cache gets 8 MB, and integer division makes 20
			// give 2 MB.
			memoryCacheSize = (memClass / 8) * 1024 * 1024; // 1/8 of app memory
															// limit
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}

		File cacheDir = StorageUtils.getOwnCacheDirectory(
				NMafApplication.getApplication(), "snap_im/imageCache");

		// LIFO loads the most recently requested image first; thread priority is 3, two below
		// normal.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(memoryCacheSize)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(
						new SnapImageDownloader(NMafApplication
								.getApplication()))
				.diskCache(createDiskCache(cacheDir))
				.diskCacheSize(200 * 1024 * 1024).build();

		ImageLoader.getInstance().init(config);

	}

	/**
	 * Tries a 200 MB LRU cache; if opening it throws IOException, falls back to an unbounded cache
	 * in the same directory.
	 */
	private static DiskCache createDiskCache(File cacheDir) {
		try {
			return new LruDiskCache(cacheDir, new Md5FileNameGenerator(),
					200L * 1024 * 1024);
		} catch (IOException e) {
			return new UnlimitedDiskCache(cacheDir);
		}
	}

	private void doOncreate() {
		application = this;
	}

	public static NMafApplication getApplication() {
		return application;
	}

	protected void onPreCreateApplication() {

	}

	protected void onAfterCreateApplication() {

	}

	public NMafAppManager getAppManager() {
		// Fetched once from NMafAppManager and then reused.
		if (mAppManager == null) {
			mAppManager = NMafAppManager.getAppManager();
		}
		return mAppManager;
	}

	public void exitApp(Boolean isBackground) {
		getAppManager().AppExit(this, isBackground);
	}
	
	public int getMailStatus() {
		return mailStatus;
	}
	
	public void setMailStatus(int mailStatus) {
		this.mailStatus = mailStatus;
	}
}
