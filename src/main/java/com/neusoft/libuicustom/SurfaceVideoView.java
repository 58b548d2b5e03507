/*
 * Video view that ties one MediaPlayer's lifetime to its surface: a player is built only once both
 * a path and a surface exist, prepared asynchronously, and released when the surface is destroyed.
 * surfaceCreated reopens the stored path, so playback can resume on a new surface.
 * mStartWhenPrepared records whether the caller asked to play, so a start requested before
 * preparation takes effect in onPrepared. Play and pause transitions go to OnPlayStateListener,
 * while prepare, error, info and completion events go to caller-supplied listeners.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 用 MediaPlayer 在 SurfaceView 上播放视频：setVideoPath 后在 Surface 就绪时准备播放，
 * 支持开始、暂停、释放与重新打开，播放状态变化回调 OnPlayStateListener。
 */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnPlayStateListener {
        void onStateChanged(boolean isPlaying);
    }

    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private String mPath;
    /**
     * True only between onPrepared and the next release or reopen; start, pause and isPlaying act
     * only on a prepared player.
     */
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    /**
     * Starts true because no player exists yet; surfaceCreated uses it to decide whether to
     * rebuild.
     */
    private boolean mIsRelease = true;
    /**
     * Negative means no volume was set, so a new player keeps its default level.
     */
    private float mVolume = -1;
    private OnPlayStateListener mOnPlayStateListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public SurfaceVideoView(Context context) {
        super(context);
        init();
    }

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SurfaceVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
    }

    /**
     * 当前媒体音量占最大音量的比例
     */
    public static float getSystemVolumn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Ratio from 0 to 1; a zero maximum gives 0 instead of dividing by zero, and e.g. level 6
        // of 15 gives 0.4.
        return max == 0 ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }

    public void setVolume(float volume) {
        // Kept in the field so a player created later gets the same level in onPrepared.
        mVolume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * 音量键：调节媒体音量并同步到播放器
     */
    public void dispatchKeyEvent(Context context, KeyEvent event) {
        // Only key-down acts, so one press changes the volume by one step, not two.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Any key other than volume up lowers the volume.
        int direction = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
        setVolume(getSystemVolumn(context));
    }

    public void setOnPlayStateListener(OnPlayStateListener l) {
        mOnPlayStateListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setVideoPath(String path) {
        mPath = path;
        // If the surface is not ready, openVideo returns early and surfaceCreated opens the path
        // later.
        openVideo();
    }

    private void openVideo() {
        if (mPath == null || mSurfaceHolder == null) {
            return;
        }
        // Drops any previous player first, so each call replaces it rather than running two.
        releasePlayer();
        mIsRelease = false;
        mPrepared = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mVolume >= 0) {
                    mp.setVolume(mVolume, mVolume);
                }
                // A caller-supplied prepared listener takes over starting: when one is set,
                // mStartWhenPrepared is ignored and the caller must call start.
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                } else if (mStartWhenPrepared) {
                    start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyState(false);
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        // Error and info listeners are copied when the player is opened, so setting them later
        // only affects the next opened player.
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
        try {
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void notifyState(boolean isPlaying) {
        if (mOnPlayStateListener != null) {
            mOnPlayStateListener.onStateChanged(isPlaying);
        }
    }

    public void start() {
        // Recorded even before preparation, so onPrepared starts playback later unless a prepared
        // listener is set.
        mStartWhenPrepared = true;
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
            notifyState(true);
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            notifyState(false);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    public boolean isRelease() {
        return mIsRelease;
    }

    /**
     * 重新打开当前视频，准备好后开始播放
     */
    public void reOpen() {
        // Rebuilds the player from mPath; without a path or a surface nothing opens, though the
        // start request is still recorded.
        mStartWhenPrepared = true;
        openVideo();
    }

    public void release() {
        releasePlayer();
        // Clearing the request keeps a later surfaceCreated reopen from starting playback on its
        // own.
        mStartWhenPrepared = false;
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            // reset returns the player to idle before release; mIsRelease then tells
            // surfaceCreated that a rebuild is needed.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mIsRelease = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // Rebuilds when a path exists and there is no live player; otherwise attaches the existing
        // player to the new surface.
        if (mPath != null && (mMediaPlayer == null || mIsRelease)) {
            openVideo();
        } else if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no holder, openVideo does nothing until the next surfaceCreated.
        mSurfaceHolder = null;
        // Reports the pause before releasing, because releasePlayer sends no state notification.
        if (mMediaPlayer != null) {
            if (isPlaying()) {
                mMediaPlayer.pause();
                notifyState(false);
            }
            releasePlayer();
        }
    }
}
