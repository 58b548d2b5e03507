/*
 * Shows one image full screen from the imageUrl intent extra, loaded through Universal Image
 * Loader into a TouchImageView with a progress overlay during loading. A tap on the image closes
 * the activity. When the intent carries a positive ttl, the window is marked secure. Once the
 * image has loaded, a delayed message to DelayHandler closes the activity after ttl milliseconds.
 */
package com.neusoft.snap.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;
import com.neusoft.snap.views.TouchImageView;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;

public class ImageShowActivity extends NmafFragmentActivity{

	private String imageUrl = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private TouchImageView mImageView;
    private RelativeLayout progressbar;
    /**
     * Milliseconds the image stays open after loading; 0 or absent means no auto-close and no
     * secure flag. For ttl 5000 the screen closes about five seconds after onLoadingComplete.
     */
    private long ttl;
    private static final int MESSAGE_DELAY_CLOSE = 1;
    /**
     * Created on the main thread while the activity is constructed, so its messages run on the
     * main looper.
     */
    private DelayHandler mHandler = new DelayHandler(this);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshow_layout);
		
		mImageView = (TouchImageView) this.findViewById(R.id.myImage);
        progressbar = (RelativeLayout) this.findViewById(R.id.progress_bar);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageShowActivity.this.finish();
                System.gc();
            }
        });
        imageUrl = this.getIntent().getStringExtra("imageUrl");
		ttl = this.getIntent().getLongExtra("ttl", 0);
		if (ttl > 0){
			// FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		// RGB_565 decodes at 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000×1000 image
		// takes about 2 MB rather than 4 MB, at the cost of alpha.
		options = new DisplayImageOptions.Builder().showStubImage(0)
                .showImageForEmptyUri(R.drawable.snap_pop)
                .showImageOnFail(R.drawable.snap_pop)
				.cacheOnDisc()// 加载本地或者网络时，是否缓存到本地
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();

		// Configures the shared ImageLoader singleton with one low-priority worker that serves the
		// newest request first and names disc cache files by the URI's hash code.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPoolSize(1)
				// 设置线程数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 设定线程等级比普通低一些
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 设置图片下载和显示的工作队列排序
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())// 用URI的HASHCODE作为缓存文件名
				.defaultDisplayImageOptions(options)
				// 设置图片显示相关配置
				.build();// 开始构建

		// Initialize ImageLoader with configuration.
		imageLoader.init(config);
		// Drops bitmaps held in memory from earlier screens before this image loads; the disc
		// cache is left in place.
		imageLoader.clearMemoryCache();
		showImageByUrl(imageUrl, mImageView);
	}

	private void showImageByUrl(String imageUrl, ImageView iv) {

		imageLoader.displayImage(imageUrl, iv, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
                        progressbar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						Toast.makeText(ImageShowActivity.this,
								R.string.get_imageinfo_failed,
								Toast.LENGTH_SHORT).show();
                        progressbar.setVisibility(View.GONE);
						System.gc();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
                        progressbar.setVisibility(View.GONE);
						// The countdown starts only after a successful load, so a failed download
						// never starts it.
						if(ttl > 0){
							Message msg = new Message();
							msg.what = MESSAGE_DELAY_CLOSE;
							mHandler.sendMessageDelayed(msg, ttl);
						}
					}

				});
	}
	
	/**
	 * Holds the activity weakly so a pending close message does not keep it from being collected;
	 * if it is already gone, the message is ignored.
	 */
	static class DelayHandler extends Handler {
		
        WeakReference<ImageShowActivity> mActivity;

        DelayHandler(ImageShowActivity activity) {
            mActivity = new WeakReference<ImageShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageShowActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                case MESSAGE_DELAY_CLOSE:
                	activity.finish();
                    break;
                default:
                    break;
                }
            }
        }
	}
}
