// Stand-in for Agora's RtcEngine (not served by any registry): joins and leaves a channel, mutes the local audio and makes
// the handler's callbacks on the main thread; no audio or video leaves the machine.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Random;

public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = 2;
    private static final int ERR_REFUSED = 5;

    private final Handler handler;
    private final IRtcEngineEventHandler eventHandler;
    private String channel;
    private long joinedAt;
    private boolean localAudioMuted;

    private RtcEngine(Context context, IRtcEngineEventHandler eventHandler) {
        this.handler = new Handler(context.getMainLooper());
        this.eventHandler = eventHandler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(context, handler);
    }

    /** 0 when joining starts (onJoinChannelSuccess follows); a negative error when the name is empty or a channel is already joined. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) {
            post(new Runnable() {
                @Override
                public void run() {
                    eventHandler.onError(ERR_INVALID_ARGUMENT);
                }
            });
            return -ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return -ERR_REFUSED;
        }
        final long startedAt = SystemClock.elapsedRealtime();
        final int uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        channel = channelName;
        joinedAt = startedAt;
        post(new Runnable() {
            @Override
            public void run() {
                eventHandler.onJoinChannelSuccess(channelName, uid, (int) (SystemClock.elapsedRealtime() - startedAt));
            }
        });
        return 0;
    }

    /** 0; onLeaveChannel follows when a channel was joined. */
    public int leaveChannel() {
        if (channel != null) {
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
            channel = null;
            post(new Runnable() {
                @Override
                public void run() {
                    eventHandler.onLeaveChannel(stats);
                }
            });
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    private void post(Runnable callback) {
        if (eventHandler != null) {
            handler.post(callback);
        }
    }
}
