/*
 * Records a short video from the camera with MediaRecorder, then returns the file path and the
 * path of a first-frame JPEG. The camera opens and previews once the surface exists. startRecord
 * unlocks the camera for the recorder, and releaseRecorder locks it back. A second tap or the
 * recorder's max-duration event calls stopRecord, which either returns the result or, for a clip
 * too short to save, deletes the file and resets the UI. Losing the surface mid-recording cancels
 * the clip and deletes it, and mTimeTask ticks the elapsed-seconds label while recording.
 */
package com.neusoft.snap.activities.smallvideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.utils.SnapToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 录制小视频：点击开始、再次点击（或到最长时长）结束，视频路径放在video_uri、首帧截图路径放在video_screenshot中返回
 */
public class SmallVideoRecorderActivity extends NmafFragmentActivity implements SurfaceHolder.Callback {

    /** 最长录制时长 */
    private static final int MAX_DURATION_MS = 10 * 1000;

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    private String mVideoPath;
    private boolean mRecording = false;
    private long mStartTime;

    private TextView mTimeTv;
    private Button mRecordBtn;
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself every second while recording and is removed in stopRecord, cancelRecord and
     * onDestroy. For example, 3.7 s after start it shows 3"/10".
     */
    private final Runnable mTimeTask = new Runnable() {
        @Override
        public void run() {
            long seconds = (System.currentTimeMillis() - mStartTime) / 1000;
            mTimeTv.setText(seconds + "\"/" + (MAX_DURATION_MS / 1000) + "\"");
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_video_recorder);
        mTimeTv = (TextView) findViewById(R.id.small_video_time);
        mRecordBtn = (Button) findViewById(R.id.small_video_record);
        mRecordBtn.setText("录制");
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        findViewById(R.id.small_video_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHolder = ((SurfaceView) findViewById(R.id.small_video_preview)).getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                SnapToast.showToast(this, "无法打开相机");
                return;
            }
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            SnapToast.showToast(this, "无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is not restarted while recording, because the recorder is using the camera
        // then.
        if (mCamera != null && !mRecording) {
            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface during recording discards the clip, because the recorder draws its
        // preview to this surface.
        if (mRecording) {
            cancelRecord();
        }
        releaseCamera();
    }

    private void startRecord() {
        if (mCamera == null) {
            return;
        }
        // A random UUID name gives each recording its own file. The screenshot later reuses this
        // base name.
        mVideoPath = FilePathConstant.getVideoPath() + UUID.randomUUID().toString() + ".mp4";
        try {
            // unlock must come before setCamera so that MediaRecorder can take over the camera.
            // releaseRecorder locks it back.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            // Sources are set before the profile, and the profile before the output file and
            // preview, because MediaRecorder requires that order before prepare and start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses the 480p profile when the device has one, and otherwise the low-quality
            // profile.
            mRecorder.setProfile(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.get(CamcorderProfile.QUALITY_480P)
                    : CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            mRecorder.setOrientationHint(90);
            // At 10000 ms the recorder stops itself and reports MAX_DURATION_REACHED to the
            // listener below, which finishes the recording the same way a tap does.
            mRecorder.setMaxDuration(MAX_DURATION_MS);
            mRecorder.setOutputFile(mVideoPath);
            mRecorder.setPreviewDisplay(mHolder.getSurface());
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecord();
                    }
                }
            });
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // On failure the recorder is released and the camera relocked. mRecording stays false,
            // so the next tap tries to start again.
            e.printStackTrace();
            releaseRecorder();
            SnapToast.showToast(this, "无法开始录制");
            return;
        }
        mRecording = true;
        mStartTime = System.currentTimeMillis();
        mRecordBtn.setText("完成");
        mHandler.post(mTimeTask);
    }

    /** 结束录制并返回视频与截图路径；视频过短无法保存时提示 */
    private void stopRecord() {
        // The flag is cleared first, so a later surfaceDestroyed does not try to cancel this
        // recording as well.
        mRecording = false;
        mHandler.removeCallbacks(mTimeTask);
        boolean saved = true;
        try {
            // stop throws RuntimeException when no valid data was captured, as with a very short
            // clip, and the partial file cannot be used.
            mRecorder.stop();
        } catch (RuntimeException e) {
            saved = false;
        }
        releaseRecorder();
        if (!saved) {
            new File(mVideoPath).delete();
            mRecordBtn.setText("录制");
            mTimeTv.setText("");
            SnapToast.showToast(this, "录制时间太短");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("video_uri", mVideoPath);
        // The screenshot is taken after the recorder is released, so the video file is complete.
        // An empty string is passed when the screenshot fails.
        intent.putExtra("video_screenshot", saveScreenshot(mVideoPath));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancelRecord() {
        mRecording = false;
        mHandler.removeCallbacks(mTimeTask);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        releaseRecorder();
        new File(mVideoPath).delete();
    }

    /** 取视频首帧存为同名jpg，失败时返回空串 */
    private String saveScreenshot(String videoPath) {
        // Replaces the extension, so a file ending abc.mp4 gets abc.jpg in the same folder.
        String imagePath = videoPath.substring(0, videoPath.lastIndexOf('.')) + ".jpg";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Asks for the frame at time 0 microseconds. With the default option the retriever
            // returns a nearby sync frame.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return "";
            }
            FileOutputStream out = new FileOutputStream(imagePath);
            // Saved as JPEG at quality 80.
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return imagePath;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            // reset then release frees the recorder. The camera is relocked afterwards so preview
            // or releaseCamera can use it again.
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped before release, and the field is nulled so later checks treat
            // the camera as closed.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it does not keep posting to views after the activity is gone.
        mHandler.removeCallbacks(mTimeTask);
        super.onDestroy();
    }
}
