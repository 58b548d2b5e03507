/*
 * Plays received voice messages from local files, downloading them first when needed, and switches
 * output between earpiece and speaker based on the proximity sensor. A shared instance is
 * configured with setFileBean and setTargetId. playVoice then builds the file path under the
 * target's voice folder and either starts playback or runs DownloadVoiceAsyncTask, which plays the
 * file once the download succeeds. During playback each proximity reading stops the player,
 * changes audio routing and restarts the same file. VoicePlayListener hears about download start
 * and completion and about playback start and finish.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.constant.FilePathConstant;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 语音播放管理类
 * 包括播放语音和开启关闭距离传感器重新播放语音
 *
 */
public class VoicePlayerManager implements SensorEventListener {
    /**
     * Process-wide single instance. Only the Context passed on the first getInstance call after
     * creation or destroyPlay is used.
     */
    private static VoicePlayerManager mPlayerManager = null;
    /**
     * Created anew by each startPlay and released and nulled by stopPlay or a failed setup;
     * stopPlay dereferences it whenever mIsPlaying is true, so the two must be set and cleared
     * together.
     */
    private MediaPlayer mMediaPlayer;
    //语音文件路径
    private String mFileFullPath;
    //传感器
    private SensorManager mSensorManager;
    //音频播放管理
    private AudioManager mAudioManager;
    //当前是否正在播放语音
    private boolean mIsPlaying;
    //文件对象
    private ReceivedMessageFileBean mFileBean;

    /**
     * Names the subfolder under the voice path that holds downloaded files; if it is unset, the
     * concatenation in playVoice yields the text null as the folder name.
     */
    private String mTargetId;

    /**
     * The proximity listener is registered here, so the sensor stays subscribed for the whole life
     * of the instance until destroyPlay; both services come from the Context given to this
     * constructor.
     */
    private VoicePlayerManager(Context ctx) {
        mSensorManager = (SensorManager) ctx
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        mAudioManager = (AudioManager) ctx
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public static VoicePlayerManager getInstance(Context ctx) {
        if (mPlayerManager == null) {
            mPlayerManager = new VoicePlayerManager(ctx);
        }
        return mPlayerManager;
    }

    public void setVoicePlayListener(VoicePlayListener voicePlayListener) {
        mVoicePlayListener = voicePlayListener;
    }

    public void setFileBean(ReceivedMessageFileBean fileBean) {
        this.mFileBean = fileBean;
    }

    public void setTargetId(String targetId) {
        this.mTargetId = targetId;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * 播放语音
     */
    public void playVoice(Context ctx) {
        // Without a file bean nothing happens. The path is voice root + target id + separator +
        // id.ext; for example, target 42, id abc and ext amr give root + 42/abc.amr.
        if (mFileBean != null) {
            String downloadPath = FilePathConstant.getVoicePath() + mTargetId + File.separator;
            File dir = new File(downloadPath);
            // Created up front so the download task can write into it; the result of mkdirs is not
            // checked.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String downloadFileName = mFileBean.getId() + "." + mFileBean.getExt();
            //文件路径
            mFileFullPath = downloadPath + downloadFileName;
            File downloadFile = new File(mFileFullPath);
            // An existing file plays directly without a connectivity check; only a missing file
            // needs the network, and when offline a toast is shown instead of playing.
            if (!downloadFile.exists()) {
                if (CheckNetUtil.isNetworkAvailable()) {
                    //如果文件不存在,开启异步任务下载文件
                    String downloadUrl = UrlConstant.getVoiceDownloadUrl(mFileBean.getId());
                    //下载文件
                    DownloadVoiceAsyncTask voiceTask = new DownloadVoiceAsyncTask(ctx);
                    // Arguments are URL, folder and file name, in the order doInBackground reads
                    // them as params[0], params[1] and params[2].
                    voiceTask.execute(downloadUrl, downloadPath, downloadFileName);
                } else {
                    SnapToast.showToast(ctx, ctx.getString(R.string.network_error));
                }
            } else {
                //播放声音
                startPlay();
            }
        }
    }

    /**
     * 开始播放语音
     */
    private void startPlay() {
        // Each play releases any previous player and builds a fresh one that prepares
        // synchronously from the file path; an empty path skips everything, including the
        // playVoice callback.
        try {
            if (!TextUtils.isEmpty(mFileFullPath)) {
                if (mVoicePlayListener != null) {
                    mVoicePlayListener.playVoice();
                }
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mFileFullPath);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // When the file ends, the completion listener calls stopPlay, which releases the
                // player, resets the audio mode and reports playFinish.
                mIsPlaying = true;
                mMediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopPlay();
                            }
                        });
            }
        } catch (IOException e) {
            // Only IOException is caught; the partly set-up player is released and playFinish is
            // sent, so the earlier playVoice callback is still paired with a finish.
            e.printStackTrace();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mIsPlaying = false;
            if (mVoicePlayListener != null) {
                mVoicePlayListener.playFinish();
            }
        }
    }

    /**
     * 停止播放语音
     */
    public void stopPlay() {
        // Guarded by mIsPlaying, so a call while idle, or a second call, does nothing and sends no
        // extra playFinish; the audio mode is reset to MODE_NORMAL whenever playback stops here.
        if (isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mIsPlaying = false;
            if (mVoicePlayListener != null) {
                mVoicePlayListener.playFinish();
            }
        }
    }

    /**
     * 结束整个播放并注销传感器监听
     */
    public void destroyPlay() {
        // Clears the static instance, so the next getInstance builds a new one that registers the
        // sensor again with the Context it is given.
        stopPlay();
        mSensorManager.unregisterListener(this);
        mPlayerManager = null;
    }

    /**
     * 切换到听筒模式
     */
    private void setModeEar() {
        // From Lollipop on, earpiece routing sets MODE_IN_COMMUNICATION and then makes a
        // reflective AudioSystem.setForceUse call whose failures are only printed, leaving the
        // mode change in place; older versions set MODE_IN_CALL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);// 音频设置为MODE_IN_COMMUNICATION
            } try { // 通过反射调用android.media.AudioSystem中的setForceUse方法来将音频从扬声器切换到听筒
            Class<?> clazz = Class.forName("android.media.AudioSystem");
            Method m = clazz.getMethod("setForceUse", int.class, int.class);
            m.invoke(null, 1, 1);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        } else {
            if (mAudioManager.getMode() != AudioManager.MODE_IN_CALL) {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
        // Music volume is raised to the stream maximum only when the speakerphone was on, which is
        // the case of switching from speaker to earpiece.
        if (mAudioManager.isSpeakerphoneOn()) {//切换到听筒
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    0);
        }
    }

    /**
     * 切换到扬声器模式
     */
    private void setModeSpeaker() {
        // The speakerphone is switched on before the mode change and again afterwards if it reads
        // as off; only in that second case is the music volume raised to its maximum.
        mAudioManager.setSpeakerphoneOn(true);// 设置扬声器
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        if (!mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    0);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings while idle are ignored. During playback every reading, near or far, stops the
        // player, reroutes audio and replays the same file from the start, so the listener sees
        // playFinish and then playVoice.
        if (isPlaying()) {
            //播放的时候才做传感器操作
            stopPlay();
            float[] its = event.values;
            // With a null values array or a sensor of another type, routing is left unchanged but
            // playback is still restarted below.
            if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // 手贴近距离感应器时its[0]为0.0
                if (its[0] == 0.0) {//按住听筒
                    setModeEar();
                } else {
                    // 正常情况
                    setModeSpeaker();
                }
            }
            //开始播放
            startPlay();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Single listener slot; setVoicePlayListener replaces any previous listener, and null turns
     * the callbacks off.
     */
    private VoicePlayListener mVoicePlayListener;

    /**
     * preDownload and downloadComplete mark a download, while playVoice and playFinish surround
     * each player created by startPlay, including restarts triggered by the sensor.
     */
    public interface VoicePlayListener {
        void preDownload();

        void playVoice();

        void playFinish();

        void downloadComplete();
    }

    /**
     * 下载语音异步任务
     */
    class DownloadVoiceAsyncTask extends AsyncTask<String, Void, Integer> {

        /**
         * Held for the failure toast shown in onPostExecute.
         */
        private Context mCtx;

        private String mDownloadFilePath;

        DownloadVoiceAsyncTask(Context ctx) {
            mCtx = ctx;
        }

        @Override
        protected void onPreExecute() {
            if (mVoicePlayListener != null) {
                mVoicePlayListener.preDownload();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Builds the same folder + file name path that playVoice computed, and stores it so
            // onPostExecute can play the downloaded file.
            mDownloadFilePath = params[1] + params[2];
            return DownLoadFileUtil.downFile(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // A null result also counts as a failed download.
            if (integer == null || integer == DownLoadFileUtil.DOWNLOAD_FAILED) {
                // On failure nothing is played and no listener callback follows the earlier
                // preDownload.
                SnapToast.showToast(mCtx, "语音下载失败");
            } else {
                if (mVoicePlayListener != null) {
                    mVoicePlayListener.downloadComplete();
                }
                //播放声音
                mFileFullPath = mDownloadFilePath;
                // The shared mFileFullPath was just set to this task's own path, so the file just
                // downloaded is the one that plays.
                startPlay();
            }
        }
    }
}
