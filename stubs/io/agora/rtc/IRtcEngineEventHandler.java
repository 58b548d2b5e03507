// Stand-in for Agora's IRtcEngineEventHandler (not served by any registry): the callbacks RtcEngine makes about the channel.
package io.agora.rtc;

import android.util.Log;

public abstract class IRtcEngineEventHandler {
    private static final String TAG = "IRtcEngineEventHandler";

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Log.d(TAG, "joined " + channel + " as " + uid + " after " + elapsed + " ms");
    }

    public void onLeaveChannel(RtcStats stats) {
        Log.d(TAG, "left the channel after " + stats.totalDuration + " s");
    }

    public void onError(int err) {
        Log.d(TAG, "error " + err);
    }

    /** What a call amounted to. */
    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
    }
}
