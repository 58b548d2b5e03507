/*
 * Runs a voice or video conference page on the shared RtcEngine. onCreate reads the call type,
 * vendor key and channel id from the intent, has SnapApplication build the engine, registers
 * itself as the event target and joins the channel. Engine callbacks then drive the page: a
 * successful join starts a one-second timer showing the elapsed time, a leave stops the timer and
 * closes the page, and an error before joining also closes it. The hang-up button, the title bar's
 * left button and Back all go through hangUp, and onDestroy leaves any joined channel and
 * unregisters the page.
 */
package com.neusoft.snap.activities.teleconfrence;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.SnapToast;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * 电话/视频会议页面：加入启动者指定的频道，可静音、挂断，显示通话时长
 */
public class ChannelActivity extends BaseEngineEventHandlerActivity {

    /**
     * Intent extra keys read in onCreate; a missing calling type falls back to CALLING_TYPE_VIDEO.
     */
    public static final String EXTRA_CALLING_TYPE = "EXTRA_CALLING_TYPE";
    public static final String EXTRA_VENDOR_KEY = "EXTRA_VENDOR_KEY";
    public static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    public static final int CALLING_TYPE_VIDEO = 256;
    public static final int CALLING_TYPE_VOICE = 257;

    private RtcEngine mRtcEngine;
    private String mChannelId;
    /**
     * Set by onJoinChannelSuccess and cleared by onLeaveChannel; hangUp and onDestroy use it to
     * decide whether a leave is still pending.
     */
    private boolean mJoined = false;
    private boolean mMuted = false;
    private long mJoinedAt;

    private TextView mStatusTv;
    private Button mMuteBtn;
    /**
     * Created while the activity is constructed on the main thread, so the timer runs on the main
     * looper and may touch views directly.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mTimeTask = new Runnable() {
        @Override
        public void run() {
            // Whole seconds since the join, shown as minutes:seconds; for example, 125 s gives
            // "02:05" and 6000 s gives "100:00".
            long seconds = (System.currentTimeMillis() - mJoinedAt) / 1000;
            mStatusTv.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            // Reschedules itself each second until removeCallbacks stops it in onLeaveChannel or
            // onDestroy.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        int callingType = getIntent().getIntExtra(EXTRA_CALLING_TYPE, CALLING_TYPE_VIDEO);
        String vendorKey = getIntent().getStringExtra(EXTRA_VENDOR_KEY);
        mChannelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(callingType == CALLING_TYPE_VOICE ? "电话会议" : "视频会议");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        ((TextView) findViewById(R.id.channel_id_tv)).setText(mChannelId);
        mStatusTv = (TextView) findViewById(R.id.channel_status_tv);
        mStatusTv.setText("正在加入会议…");
        mMuteBtn = (Button) findViewById(R.id.channel_mute_btn);
        mMuteBtn.setText("静音");
        mMuteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMuted = !mMuted;
                // Only the local outgoing audio stream is muted; the button label mirrors mMuted.
                mRtcEngine.muteLocalAudioStream(mMuted);
                mMuteBtn.setText(mMuted ? "取消静音" : "静音");
            }
        });
        findViewById(R.id.channel_hangup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });

        SnapApplication application = (SnapApplication) getApplication();
        // The engine is created with the vendor key, and the page is registered before
        // joinChannel, so the join callback already reaches this page.
        application.setRtcEngine(vendorKey);
        application.setEngineEventHandlerActivity(this);
        mRtcEngine = application.getRtcEngine();
        // Joins with no token, empty optional info and uid 0; in Agora's API, uid 0 lets the
        // engine assign the user id.
        mRtcEngine.joinChannel(null, mChannelId, "", 0);
    }

    /** 离开频道，onLeaveChannel回调后关闭页面；尚未加入时取消加入并直接关闭 */
    private void hangUp() {
        // When joined, the page stays open until onLeaveChannel arrives and calls finish; before
        // the join it closes at once.
        if (mJoined) {
            mRtcEngine.leaveChannel();
        } else {
            mRtcEngine.leaveChannel();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through hangUp instead of finishing directly, so a joined channel is left
        // first.
        hangUp();
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        mJoined = true;
        mJoinedAt = System.currentTimeMillis();
        // Posting the task runs it on the next loop turn, so the status shows "00:00" right after
        // the join.
        mHandler.post(mTimeTask);
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        mJoined = false;
        mHandler.removeCallbacks(mTimeTask);
        finish();
    }

    @Override
    public void onError(int err) {
        SnapToast.showToast(getActivity(), "会议连接失败（" + err + "）");
        // An error after joining only shows the toast, and the call page stays open.
        if (!mJoined) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it can't update views of a destroyed page.
        mHandler.removeCallbacks(mTimeTask);
        if (mJoined) {
            mRtcEngine.leaveChannel();
            mJoined = false;
        }
        ((SnapApplication) getApplication()).setEngineEventHandlerActivity(null);
        super.onDestroy();
    }
}
