/*
 * Watches touches on an activity's decor view and starts a selection session through ViewInfoNeu.
 * This happens when two fingers stay down for at least HOLD_MILLIS and no session is running
 * (iStart is 0).
 */
package com.neusoft.sdk.codeless;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圈选手势：两指同时按住页面 3 秒，连接圈选端（WebSocketServerC）并发送页面快照
 */
public class GestureTracker {

    private static final long HOLD_MILLIS = 3000;

    public GestureTracker(final Activity activity) {
        activity.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            // -1 means no two-finger press is being timed; each tracker's listener keeps its own
            // value.
            private long twoFingerDownTime = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() == 2) {
                            twoFingerDownTime = event.getEventTime();
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Timed from the second finger landing to the first finger lifting, in
                        // uptime milliseconds: down at 10000 and up at 13200 gives 3200, enough to
                        // start.
                        if (twoFingerDownTime >= 0 && event.getEventTime() - twoFingerDownTime >= HOLD_MILLIS
                                && WebSocketServerC.iStart == 0) {
                            ViewInfoNeu.getViewInfo().startSession(activity);
                        }
                        twoFingerDownTime = -1;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        twoFingerDownTime = -1;
                        break;
                }
                // 不消费事件，页面自己的触摸处理照常进行
                return false;
            }
        });
    }
}
