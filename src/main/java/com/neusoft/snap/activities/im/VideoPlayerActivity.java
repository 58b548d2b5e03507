/*
 * Plays one video, named and identified by intent extras, at full screen width, and any tap on it
 * or the background closes the screen. initData builds a cache path from the name. If the file is
 * there, it sizes the view from the file's metadata and sets it as the source. If not, a
 * background thread downloads it and posts the result to PlayHandler, which resizes and starts
 * playback on the main thread. mNeedResume is shared by the lifecycle callbacks and the handler,
 * and the MediaPlayer callbacks start playback when prepared, show the pause indicator, reopen on
 * completion and close on error.
 */
package com.neusoft.snap.activities.im;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.neusoft.libuicustom.SurfaceVideoView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.MyFileUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.utils.DownLoadFileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 
 * 视频播放
 */
public class VideoPlayerActivity extends NmafFragmentActivity
		implements SurfaceVideoView.OnPlayStateListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, View.OnClickListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
	/** 视频对对象 */
	private SurfaceVideoView mVideoView;

	/**
	 * mPlayerStatus is visible while playback is stopped; mLoading is hidden when a download
	 * succeeds or the player is prepared.
	 */
	private View mPlayerStatus, mLoading;

	/** 缩略图显示宽度 临时变量 */
	public static int SMALL_VIDEO_WIDTH = 480;

	/** 缩略图显示高度 临时变量 */
	public static int SMALL_VIDEO_HEIGHT = 360;

	/** 保存路径 */
	private String mDirPath, mPath;

	/**
	 * mName must split on "." into exactly two parts or the screen closes; mId only feeds the
	 * download URL.
	 */
	private String mName, mId;

	/** 是否需要继续播放 */
	private boolean mNeedResume = true;

	/**
	 * Created during field initialisation, so it uses the looper of the thread that builds the
	 * activity; download results from the worker thread reach the UI through it.
	 */
	PlayHandler mHandler = new PlayHandler(this);

	/**
	 * Holds the activity through a WeakReference so a pending download message does not keep a
	 * destroyed activity alive; messages arriving after it is collected are dropped.
	 */
	static class PlayHandler extends Handler {
		WeakReference<VideoPlayerActivity> mListener;

		PlayHandler(VideoPlayerActivity recordPlayClickListener) {
			mListener = new WeakReference<VideoPlayerActivity>(recordPlayClickListener);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final VideoPlayerActivity listener = mListener.get();
			if (listener != null) {
				// msg.obj is mDirPath + file name, the same string as mPath, since both are built
				// from the same fields.
				if (msg.what == DownLoadFileUtil.DOWNLOAD_SUCCESS) {
					String filePath = (String) msg.obj;
					listener.mLoading.setVisibility(View.GONE);
					// mVideoView is null after onDestroy, and mNeedResume is false once this
					// branch has started playback, so a late or repeated message only hides the
					// loader.
					if (listener.mVideoView != null && listener.mNeedResume) {
						MediaMetadataRetriever retr = new MediaMetadataRetriever();
						try {
							// From API 14 the overload with an empty header map is used; older
							// versions take the path alone.
							if (Build.VERSION.SDK_INT >= 14) {
								retr.setDataSource(listener.mPath, new HashMap<String, String>());
							} else {
								retr.setDataSource(listener.mPath);
							}
							// A missing key makes extractMetadata return null and parseInt throw,
							// so the catch keeps the 4:3 height from initViewAndListener and
							// playback still goes ahead. Example: screen 1080 wide, video 640x480,
							// no rotation gives 1080 / (640 / 480) = 810.
							int height = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
							int width = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
							int rotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
							int screenWidth = listener.getScreenWidth(listener);
							int videoHight = (int) (screenWidth / (width / (height * 1.0f)));
							// At 90 or 270 degrees rotation the frame is shown upright, so the ratio is
							// inverted: 1080 / (480 / 640) = 1440.
							if (90 == rotation || 270 == rotation) videoHight = (int) (screenWidth / (height / (width * 1.0f)));
							listener.mVideoView.getLayoutParams().height = videoHight;
							listener.mVideoView.requestLayout();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								// Released in finally so the retriever is freed even when parsing
								// fails.
								retr.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						listener.mVideoView.setVideoPath(filePath);
						// Cleared before starting so onResume does not start again unless onPause
						// has set it back.
						listener.mNeedResume = false;
						// A released view must be reopened; otherwise start is enough.
						if (listener.mVideoView.isRelease()) {
							listener.mVideoView.reOpen();
						} else {
							listener.mVideoView.start();
						}
					}
				} else if (msg.what == DownLoadFileUtil.DOWNLOAD_FAILED) {
					// On failure a non-cancelable error dialog is shown and the partial file is
					// deleted on its own thread to keep disk work off the UI thread.
					final String filePath = (String) msg.obj;
					listener.showTipCannotCancelDialog(listener.getString(R.string.resource_error));
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 删除文件
							File file = new File(filePath);
							MyFileUtils.deleteFileOrDirs(file);
						}
					}).start();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and listeners must exist before initData, which resizes mVideoView and may set its
		// path.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		initViewAndListener();
		initData();
	}

	public void initData() {
		// Keeps the screen on while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mName = getIntent().getStringExtra("video_name");
		mId = getIntent().getStringExtra("video_id");
		// For a name like "clip.mp4" the folder is the video path plus "clip/" and the file is
		// that folder plus "clip.mp4"; names with no dot or more than one dot finish the activity.
		String[] nameExt = NMafStringUtils.split(mName, ".");
		if (nameExt != null && nameExt.length == 2) {
			mDirPath = FilePathConstant.getVideoPath() + nameExt[0] + "/";
			mPath = mDirPath + mName;
			if (NMafStringUtils.isEmpty(mPath)) {
				finish();
			} else if (!isVideoExist(mPath)) {
				downLoadVideo(mId, mName);
			} else {
				MediaMetadataRetriever retr = new MediaMetadataRetriever();
				try {
					if (Build.VERSION.SDK_INT >= 14) {
						retr.setDataSource(mPath, new HashMap<String, String>());
					} else {
						retr.setDataSource(mPath);
					}
					int height = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
					int width = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					int rotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
					int screenWidth = getScreenWidth(this);
					int videoHight = (int) (screenWidth / (width / (height * 1.0f)));
					if (90 == rotation || 270 == rotation) videoHight = (int) (screenWidth / (height / (width * 1.0f)));
					mVideoView.getLayoutParams().height = videoHight;
					mVideoView.requestLayout();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						retr.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Playback of a cached file is begun by onResume or onPrepared, not here.
				mVideoView.setVideoPath(mPath);
			}
		} else {
			finish();
		}

	}

	public void initViewAndListener() {
		mVideoView = (SurfaceVideoView) findViewById(R.id.videoview);
		// 获取屏幕的宽
		int screenWidth = getScreenWidth(this);
		// Until real dimensions are known the view gets a 4:3 height from the SMALL_VIDEO
		// constants: 1080 / (480 / 360) = 810.
		int videoHight = (int) (screenWidth / (SMALL_VIDEO_WIDTH / (SMALL_VIDEO_HEIGHT * 1.0f)));
		mVideoView.getLayoutParams().height = videoHight;
		mVideoView.requestLayout();
		mPlayerStatus = findViewById(R.id.play_status);
		mLoading = findViewById(R.id.loading);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnPlayStateListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnClickListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnCompletionListener(this);
		findViewById(R.id.root).setOnClickListener(this);
	}

	/**
	 * Width in pixels of the default display, as reported through DisplayMetrics.
	 */
	public int getScreenWidth(Activity context) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		return mDisplayMetrics.widthPixels;
	}

	/**
	 * 查找缓存中是否存在视频文件
	 */
	public boolean isVideoExist(String videoPath) {
		return new File(videoPath).exists();
	}

	/**
	 * 下载视频
	 * 
	 * @param fileId
	 * @param fileName
	 */
	public void downLoadVideo(final String fileId, final String fileName) {
		// 获取服务器端url
		final String videoDownloadUrl = UrlConstant.getVideoDownloadUrl(fileId);
		// The download runs off the UI thread; the result code from downFile becomes msg.what, and
		// PlayHandler acts only on DOWNLOAD_SUCCESS or DOWNLOAD_FAILED.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int flag = DownLoadFileUtil.downFile(videoDownloadUrl, mDirPath, fileName);
				Message msg = new Message();
				msg.what = flag;
				msg.obj = mDirPath + fileName;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// mNeedResume is true on the first resume and after onPause paused a playing video.
		if (mVideoView != null && mNeedResume) {
			mNeedResume = true;
			if (mVideoView.isRelease()) {
				mVideoView.reOpen();
			} else {
				mVideoView.start();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mVideoView != null) {
			// Only a video that is actually playing is paused and marked to resume.
			if (mVideoView.isPlaying()) {
				mNeedResume = true;
				mVideoView.pause();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The field is nulled after release; PlayHandler and onResume test it before use.
		if (mVideoView != null) {
			mVideoView.release();
			mVideoView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Volume is set from the system volume before playback starts.
		mVideoView.setVolume(SurfaceVideoView.getSystemVolumn(this));
		mVideoView.start();
		mLoading.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume keys go to the video view and then still take the default path.
			mVideoView.dispatchKeyEvent(this, event);
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onStateChanged(boolean isPlaying) {
		mPlayerStatus.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (!this.isFinishing()) {
		}
		// Any playback error closes the screen; returning false lets MediaPlayer call
		// onCompletion, which sees isFinishing and does not reopen.
		finish();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the video or the surrounding root view closes the player.
		case R.id.videoview:
		case R.id.root:
			finish();
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reopens the video at the end unless the activity is already finishing.
		if (!this.isFinishing()) {
			mVideoView.reOpen();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// The view's background is cleared once the first frame renders; setBackground needs API
		// 16, older versions use setBackgroundDrawable.
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			if (Build.VERSION.SDK_INT >= 16) {
				mVideoView.setBackground(null);
			} else {
				mVideoView.setBackgroundDrawable(null);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			// Bad interleaving shares this case, but only buffering start pauses playback.
			if (!this.isFinishing() && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				mVideoView.pause();
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (!this.isFinishing()) {
				// Playback resumes when buffering ends.
				mVideoView.start();
			}
			break;
		}
		return false;
	}
}
