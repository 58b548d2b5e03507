/*
 * Receives RtcEngine callbacks and passes join, leave and error events to the
 * BaseEngineEventHandlerActivity most recently set through setActivity.
 */
package com.neusoft.snap.activities.teleconfrence;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * RtcEngine事件处理：把事件转给当前设置的会议页面，未设置页面时交给父类记录
 */
public class MessageHandler extends IRtcEngineEventHandler {

    /**
     * ChannelActivity sets this in onCreate and sets it back to null in onDestroy, so callbacks
     * arriving after the page is gone fall through to the IRtcEngineEventHandler methods.
     */
    private BaseEngineEventHandlerActivity mActivity;

    public void setActivity(BaseEngineEventHandlerActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        if (mActivity != null) {
            mActivity.onJoinChannelSuccess(channel, uid, elapsed);
        } else {
            super.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        if (mActivity != null) {
            mActivity.onLeaveChannel(stats);
        } else {
            super.onLeaveChannel(stats);
        }
    }

    @Override
    public void onError(int err) {
        if (mActivity != null) {
            mActivity.onError(err);
        } else {
            super.onError(err);
        }
    }
}
