/*
 * A press-and-hold button that records microphone audio to an AMR-NB file while it is held, and
 * reports the length and path when it is released. A DOWN touch starts a MediaRecorder and a 100
 * ms main-thread tick that advances mTime, feeds volume and time to the DialogManager, and ends
 * the take at 60 s. MOVE switches between recording and want-to-cancel by finger position. UP
 * finishes the take; a CANCEL, a release in the cancel zone or a take under 0.6 s deletes the file
 * instead. The touch handler, the tick and onPause share isRecording, mCurrentState and
 * mCurrentFilePath, and reset() returns them to idle.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.utils.DialogManager;

import java.io.File;
import java.io.IOException;

/**
 * 按住说话按钮：按下开始用 MediaRecorder 录音（amr），上滑取消，松开结束，
 * 录音结束后回调录音秒数和文件路径；最长 60 秒。
 */
public class AudioRecorderButton extends Button {

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    /**
     * Margin in dp beyond the button's top or bottom edge where a drag switches to cancel;
     * wantToCancel converts it to px.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    private static final double MAX_SECONDS = 60;
    /**
     * Releases before roughly six 100 ms ticks are thrown away as too short.
     */
    private static final double MIN_SECONDS = 0.6;

    private int mCurrentState = STATE_NORMAL;
    private boolean isRecording = false;
    /**
     * Elapsed seconds, counted by the tick in 0.1 s steps rather than read from a clock, so it
     * follows ticks delivered, not wall time.
     */
    private double mTime;
    private int mChatType;
    private int mFrom;
    private MediaRecorder mMediaRecorder;
    /**
     * Path of the file being written, or null when no take is pending. finishRecord and
     * cancelRecord clear it, so the same file is not reported or deleted twice.
     */
    private String mCurrentFilePath;
    private final DialogManager mDialogManager;
    /**
     * Main-looper handler, so the tick and the delayed dialog dismissal run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AudioFinshRecoderListener mListener;

    public interface AudioFinshRecoderListener {
        void onFinish(double seconds, String path);
    }

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDialogManager = new DialogManager(context);
    }

    public void setAudioFinshRecoderListener(AudioFinshRecoderListener listener) {
        mListener = listener;
    }

    /**
     * 会话类型（单聊、群聊、密聊），记入录音文件名
     */
    public void setChatType(int chatType) {
        mChatType = chatType;
    }

    /**
     * 来源页面，记入录音文件名
     */
    public void setFrom(int from) {
        mFrom = from;
    }

    /**
     * 页面暂停时放弃正在进行的录音
     */
    public void onPause() {
        // Any active take or non-idle state is dropped: the recorder is released and the file
        // deleted, and the listener is not called. The tick is not removed here, but reset()
        // clears isRecording, so its next run returns at once.
        if (isRecording || mCurrentState != STATE_NORMAL) {
            cancelRecord();
            mDialogManager.dismissDialog();
            reset();
        }
    }

    private boolean prepareAudio() {
        File dir = new File(FilePathConstant.getVoicePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For example, chat type 1 and from 2 give a name like voice_1_2_<millis>.amr.
        File file = new File(dir, "voice_" + mChatType + "_" + mFrom + "_" + System.currentTimeMillis() + ".amr");
        mCurrentFilePath = file.getAbsolutePath();
        mMediaRecorder = new MediaRecorder();
        // The setters follow MediaRecorder's state machine: source, format, encoder, output file,
        // then prepare and start. Calling them in another order throws IllegalStateException.
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            return false;
        }
    }

    private void releaseRecorder() {
        // The null check turns every call after the first release into a no-op.
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // 录音时间太短时 stop 会抛出异常
            }
            // Release still runs even if stop threw.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void cancelRecord() {
        releaseRecorder();
        // Deletes the partial file; a second call finds the path null and does nothing.
        if (mCurrentFilePath != null) {
            new File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    // 1..7 级音量
    private int getVoiceLevel() {
        if (mMediaRecorder != null) {
            try {
                // getMaxAmplitude gives the peak since the last call, 0..32767, and the integer
                // math maps it to 1..7. Silence gives 1; 16384 gives 7*16384/32768+1 = 4; 32767
                // gives 7.
                return 7 * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (RuntimeException e) {
            }
        }
        return 1;
    }

    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the chain once a release or reset has cleared isRecording, even if a post was
            // still queued.
            if (!isRecording) {
                return;
            }
            mTime += 0.1;
            mDialogManager.updateVoiceLevel(getVoiceLevel());
            mDialogManager.updateRecordTime(mTime);
            // At 60 s the take ends on its own and is reported through the listener, just as on a
            // normal release.
            if (mTime >= MAX_SECONDS) {
                finishRecord();
                return;
            }
            // Reschedules itself, so the tick keeps running every 100 ms until stopped.
            mHandler.postDelayed(this, 100);
        }
    };

    private void finishRecord() {
        // The tick is removed first so it cannot fire again after the state is reset.
        mHandler.removeCallbacks(mTimeRunnable);
        mDialogManager.dismissDialog();
        releaseRecorder();
        // Path and time are copied out before the path is cleared and reset() zeroes mTime, so the
        // listener receives the final values.
        String path = mCurrentFilePath;
        double seconds = mTime;
        mCurrentFilePath = null;
        reset();
        if (mListener != null && path != null) {
            mListener.onFinish(seconds, path);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recording starts only if the recorder started. If it did not, the touch is still
                // consumed but the button stays idle.
                if (prepareAudio()) {
                    // Clears every pending callback, including an earlier take's delayed too-short
                    // dismissal, so none of them can act on this take.
                    mHandler.removeCallbacksAndMessages(null);
                    isRecording = true;
                    mTime = 0;
                    changeState(STATE_RECORDING);
                    mDialogManager.showRecordingDialog();
                    mDialogManager.recoding();
                    mHandler.postDelayed(mTimeRunnable, 100);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    // Checked again on every move, so dragging back inside the area returns to
                    // recording.
                    changeState(wantToCancel(x, y) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release with no active take, such as after a failed start or after the 60 s
                // auto-finish, only resets the text.
                if (!isRecording) {
                    reset();
                    break;
                }
                mHandler.removeCallbacks(mTimeRunnable);
                // A system CANCEL is handled like sliding out: the take is thrown away.
                if (mCurrentState == STATE_WANT_TO_CANCEL || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    cancelRecord();
                    mDialogManager.dismissDialog();
                    reset();
                } else if (mTime < MIN_SECONDS) {
                    mDialogManager.tooShort();
                    cancelRecord();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDialogManager.dismissDialog();
                        }
                    }, 1000);
                    reset();
                } else {
                    finishRecord();
                }
                break;
        }
        // Always consumes the event, so the button keeps receiving the MOVE and UP events of the
        // same gesture.
        return true;
    }

    private boolean wantToCancel(int x, int y) {
        // Example: at density 3 the margin is 150 px, so y below -150 or above height+150 cancels.
        // Any x outside 0..width also cancels.
        float cancel = DISTANCE_Y_CANCEL * getResources().getDisplayMetrics().density;
        return x < 0 || x > getWidth() || y < -cancel || y > getHeight() + cancel;
    }

    private void reset() {
        isRecording = false;
        mTime = 0;
        changeState(STATE_NORMAL);
    }

    private void changeState(int state) {
        // Repeated MOVE events in the same state return here, so the text and dialog are not reset
        // on every move.
        if (mCurrentState == state) {
            return;
        }
        mCurrentState = state;
        switch (state) {
            case STATE_NORMAL:
                setText("按住 说话");
                break;
            case STATE_RECORDING:
                setText("松开 结束");
                // Coming back from cancel while recording switches the dialog back to its
                // recording view.
                if (isRecording) {
                    mDialogManager.recoding();
                }
                break;
            case STATE_WANT_TO_CANCEL:
                setText("松开手指，取消发送");
                mDialogManager.wantToCancel();
                break;
        }
    }
}
