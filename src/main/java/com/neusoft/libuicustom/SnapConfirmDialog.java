/*
 * Shows a two-button confirm dialog with a title, message text and OK and Cancel buttons, all
 * inflated from one layout in the constructor. ConfirmViews finds the four views, clears the
 * message and is the click listener for both buttons. On a click it runs the matching optional
 * listener and then dismisses, so either button closes the dialog. The setters resolve string
 * resources and write straight into the views, and setContentTextGravity sets the alignment of the
 * message.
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
 * Callers set texts and listeners after construction and then call show(); nothing is cached, so a
 * setter called while the dialog is showing updates the view at once.
 */
public class SnapConfirmDialog extends Dialog {
    final ConfirmViews views = new ConfirmViews();
    /**
     * Either listener may stay null; that button then only dismisses.
     */
    View.OnClickListener okButtonClickListener = null;
    View.OnClickListener cancelButtonClickListener = null;

    public SnapConfirmDialog(Context context) {
        super(context, R.style.snap_confirm_dialog);
        // The feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.snap_confirm_dialog, null);
        // A width floor from a dimension resource keeps a dialog with short text from shrinking to
        // the width of that text.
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

    public void setCancelButtonClickListener(View.OnClickListener cancelButtonClickListener) {
        this.cancelButtonClickListener = cancelButtonClickListener;
    }

    @Override
    public void setTitle(int titleId) {
        // The text goes into the layout's tvTitle rather than the window title, because the title
        // bar was removed in the constructor.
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

    /**
     * Accepts styled text such as a Spanned, which keeps its spans in the TextView; a plain String
     * argument resolves to the more specific String overload instead.
     */
    public void setContent(CharSequence content) {
        views.tvContent.setText(content);
    }

    public void setOkButtonText(int strId) {
        setOkButtonText(getContext().getString(strId));
    }

    public void setOkButtonText(String text) {
        views.btnOk.setText(text);
    }

    public void setCancelButtonText(int strId) {
        setCancelButtonText(getContext().getString(strId));
    }

    public void setCancelButtonText(String text) {
        views.btnCancel.setText(text);
    }

    /**
     * use the values from {@link android.view.Gravity}
     */
    public void setContentTextGravity(int gravity) {
        // Gravity flags can be combined, for example Gravity.CENTER_HORIZONTAL | Gravity.TOP.
        views.tvContent.setGravity(gravity);
    }

    class ConfirmViews implements View.OnClickListener {
        Button btnCancel;
        Button btnOk;
        TextView tvTitle;
        TextView tvContent;

        public void initView(View rootView) {
            btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
            btnOk = (Button) rootView.findViewById(R.id.btnOk);
            tvContent = (TextView) rootView.findViewById(R.id.tvContent);
            tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
            btnCancel.setOnClickListener(this);
            btnOk.setOnClickListener(this);
            // The message starts blank, so no layout text shows before setContent is called.
            tvContent.setText("");
        }

        @Override
        public void onClick(View v) {
            // The clicked view is compared with the two buttons; a click on any other view is
            // ignored.
            if (v.equals(btnOk)) {
                if (SnapConfirmDialog.this.okButtonClickListener != null) {
                    SnapConfirmDialog.this.okButtonClickListener.onClick(v);
                }
                // For both buttons the listener runs first and dismissal second.
                SnapConfirmDialog.this.dismiss();
            } else if (v.equals(btnCancel)) {
                if (SnapConfirmDialog.this.cancelButtonClickListener != null) {
                    SnapConfirmDialog.this.cancelButtonClickListener.onClick(v);
                }
                SnapConfirmDialog.this.dismiss();
            }
        }
    }
}
