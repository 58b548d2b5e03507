/*
 * Shows a one-button alert dialog with a title, a message and an OK button, all inflated from one
 * layout in the constructor. The inner AlertViews object looks up the three views, clears the
 * message and listens to the button. The setters write straight into those views, so they take
 * effect whether they are called before or after show(). Clicking OK runs the optional listener if
 * one is set, then dismisses the dialog.
 */
package com.neusoft.libuicustom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义alert弹出框
 */
public class SnapAlertDialog extends Dialog {
    /**
     * Filled by initView in the constructor; every setter below writes through these references.
     */
    final AlertViews views = new AlertViews();

    /**
     * Optional; while null, OK only dismisses the dialog.
     */
    View.OnClickListener okButtonClickListener = null;

    public SnapAlertDialog(Context context) {
        super(context, R.style.snap_confirm_dialog);
        // The feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.snap_alert_dialog, null);
        // The minimum width comes from a dimension resource, so the alert keeps that row width
        // even when its text is short.
        v.setMinimumWidth(context.getResources().getDimensionPixelSize(R.dimen.width_context_dialog_row));
        views.initView(v);
        setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public View.OnClickListener getOkButtonClickListener() {
        return okButtonClickListener;
    }

    public void setOkButtonClickListener(View.OnClickListener okButtonClickListener) {
        this.okButtonClickListener = okButtonClickListener;
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string and reuses the CharSequence overload, so the title lands in tvTitle
        // rather than in the window title that FEATURE_NO_TITLE removed.
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        views.tvTitle.setText(title);
    }

    public void setContent(int strId) {
        setContent(getContext().getString(strId));
    }

    public void setContent(String content) {
        views.tvContent.setText(content);
    }

    public void setOkButtonText(int strId) {
        setOkButtonText(getContext().getString(strId));
    }

    public void setOkButtonText(String text) {
        views.btnOk.setText(text);
    }

    class AlertViews implements View.OnClickListener {
        Button btnOk;
        TextView tvTitle;
        TextView tvContent;

        public void initView(View rootView) {
            btnOk = (Button) rootView.findViewById(R.id.btnOk);
            tvContent = (TextView) rootView.findViewById(R.id.tvContent);
            tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
            btnOk.setOnClickListener(this);
            // Starts the message empty, so a dialog shown without setContent has a blank body
            // instead of whatever text the layout defines.
            tvContent.setText("");
        }

        @Override
        public void onClick(View v) {
            if (v.equals(btnOk)) {
                if (SnapAlertDialog.this.okButtonClickListener != null) {
                    SnapAlertDialog.this.okButtonClickListener.onClick(v);
                }
                // Dismissal comes after the listener, so the listener runs while the dialog is
                // still showing, and it cannot keep the dialog open.
                SnapAlertDialog.this.dismiss();
            }
        }
    }

}
