/*
 * Declares the three engine callbacks a conference page must handle, so MessageHandler can forward
 * join, leave and error events without knowing the concrete page.
 */
package com.neusoft.snap.activities.teleconfrence;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 接收RtcEngine事件的页面：由SnapApplication交给MessageHandler，事件在主线程上转给它
 */
public abstract class BaseEngineEventHandlerActivity extends BaseActivity {

    public abstract void onJoinChannelSuccess(String channel, int uid, int elapsed);

    public abstract void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    public abstract void onError(int err);
}
