/*
 * Shows short messages as toasts, either in the system default look or as a custom view of white
 * centred text on a black_color background. Only the showToast overloads hand the work to the UI
 * thread through UIEventManager. showToastWarn and showToastInCenter build and show their toast on
 * the calling thread.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.snap.R;

/**
 * Toast提示类
 * 
 */
public class SnapToast {

    /**
     * 自定义Toast，主题内提醒
     * 
     * @param context
     * @param msg
     */
    public static void showToastWarn(final Context context, final String msg) {
        // Builds the custom view on the calling thread; this toast stays up for LENGTH_LONG.
        Toast toast = new Toast(context);
        final LinearLayout llBackground = new LinearLayout(context);
        llBackground.setBackgroundDrawable(context.getResources()
                .getDrawable(R.drawable.black_color));
        // Padding here is in raw pixels, not dip, so it looks smaller on dense screens.
        llBackground.setPadding(20, 15, 20, 15);
        TextView t = new TextView(context);
        t.setTextColor(context.getResources().getColor(R.color.white));
        t.setText(msg);
        // The unit-less setTextSize takes scaled pixels, so 16 follows the user's font size
        // setting.
        t.setTextSize(16);
        t.setGravity(Gravity.CENTER);

        llBackground.addView(t);
        toast.setView(llBackground);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * toast封装，自动切换到ui线程执行
     * 
     * @param context 上下文
     * @param msg 要toast的字符串
     */
    public static void showToast(final Context context, final String msg) {
        // The Runnable captures context and msg and runs later on the UI thread.
        UIEventManager.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * toast封装，自动切换到ui线程执行
     * 
     * @param context
     * @param msgId
     */
    public static void showToast(Context context, int msgId) {
        // A null context shows nothing; otherwise the resource string is looked up and passed to
        // the thread-switching overload.
        if (null != context) {
            String msg = context.getString(msgId);
            showToast(context, msg);
        }
    }

    public static void showToastInCenter(Context context, String msg) {
        if (null == context) {
            return;
        }

        Toast toast = new Toast(context);

        final LinearLayout llBackground = new LinearLayout(context);
        llBackground.setBackgroundDrawable(context.getResources()
                .getDrawable(R.drawable.black_color));

        // Padding and line spacing are converted from dip with SnapUIUtils.dip2px, so they scale
        // with screen density.
        int topPadding = SnapUIUtils.dip2px(context, 21);
        int bottomPadding = SnapUIUtils.dip2px(context, 21);
        int leftRightPadding = SnapUIUtils.dip2px(context, 27);

        TextView t = new TextView(context);
        t.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);
        t.setTextColor(context.getResources().getColor(R.color.white));
        t.setText(msg);
        // Text size is fixed in dip, so unlike showToastWarn this toast ignores the user's font
        // scale.
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        t.setGravity(Gravity.CENTER);
        t.setLineSpacing(SnapUIUtils.dip2px(context, 3), 1f);

        llBackground.addView(t);
        toast.setView(llBackground);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Centres the toast on screen with zero offsets instead of using the default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
