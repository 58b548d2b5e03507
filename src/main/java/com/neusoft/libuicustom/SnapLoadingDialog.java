/*
 * A loading dialog whose appearance is delayed and can be cancelled. show() posts doShow after
 * delayMsec, and dismiss() removes that pending post before posting doDismiss, so a dismiss within
 * the delay keeps the dialog from ever appearing. With the default 500 ms, a dismiss at 200 ms
 * shows nothing. Both calls go through a handler on the constructing thread's looper.
 */
package com.neusoft.libuicustom;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class SnapLoadingDialog extends Dialog {
    long delayMsec = 500;
    private Handler handler;

    /**
     * Negative values are clamped to 0, which still posts the show rather than showing it
     * immediately.
     */
    public void setDelayMsec(long delayMsec) {
        if(delayMsec<0)
            delayMsec = 0;
        this.delayMsec = delayMsec;
    }

    public long getDelayMsec() {
        return delayMsec;
    }

    Runnable showRun = new Runnable() {
        @Override
        public void run() {
            doShow();
        }
    };
    Runnable dismissRun = new Runnable() {
        @Override
        public void run() {
            doDismiss();
        }
    };
    ImageView loadingImage;
    Animation loadingAnimation;

    public SnapLoadingDialog(Context context) {
        super(context, R.style.snap_loading_dialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.snap_loading_dialog, null);

        ViewGroup dialogLayout = (ViewGroup) v.findViewById(R.id.snapDlgView);
        loadingImage = (ImageView) v.findViewById(R.id.imgLoading);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.snap_loading_animation);

        setContentView(dialogLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // The handler exists only when the constructing thread has a Looper, and show and dismiss
        // both need it.
        if (Looper.myLooper() != null) {
            handler = new SnapLoadingHandler(SnapLoadingDialog.this);
        }
    }

    /**
     * Holds the dialog through a WeakReference and adds no message handling of its own; it serves
     * as the queue for showRun and dismissRun.
     */
    static class SnapLoadingHandler extends Handler {
        WeakReference<SnapLoadingDialog> mDlg;

        SnapLoadingHandler(SnapLoadingDialog dlg) {
            mDlg = new WeakReference<SnapLoadingDialog>(dlg);
        }
    }

    public void doShow() {

        // Skipped when the dialog is already showing, so repeated show() calls do not restart the
        // animation.
        if (!isShowing()) {
            loadingImage.startAnimation(loadingAnimation);
            super.show();
        }
    }

    public void doDismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        handler.postDelayed(showRun, delayMsec);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(showRun);
        handler.post(dismissRun);
    }

}
