/*
 * Shows a dialog with no window title that has its own title, a body text and one OK button. The
 * constructor inflates the layout, gives it a minimum width from a dimension resource and calls
 * initView before setContentView. The view fields are therefore set before any setter runs. The
 * setters write straight to those cached views, and tapping OK runs the optional listener and then
 * closes the dialog.
 */
package com.neusoft.snap.views;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.snap.R;

/**
 * 隐私声明弹出框
 * 
 *
 */
public class PrivacyDialog extends Dialog {

	Button btnOk;
	TextView tvContent;
	TextView tvTitle;

	View.OnClickListener okButtonClickListener = null;

	public PrivacyDialog(Context context) {
		super(context, R.style.snap_confirm_dialog);
		// requestWindowFeature must come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(context).inflate(
				R.layout.dialog_privacy, null);
		v.setMinimumWidth(
				context.getResources().getDimensionPixelSize(
						R.dimen.width_context_dialog_row));
		initView(v);
		setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void initView(View rootView){
		btnOk = (Button) rootView.findViewById(R.id.btnOk);
		tvContent = (TextView) rootView.findViewById(R.id.tvContent);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okButtonClickListener != null) {
					okButtonClickListener.onClick(v);
				}
				// The dialog closes after the caller's listener runs, whether or not a listener
				// was set.
				dismiss();
			}
		});
		// The body stays empty until setContent or setSpannalbeContent is called.
		tvContent.setText("");
	}

	public View.OnClickListener getOkButtonClickListener() {
		return okButtonClickListener;
	}

	public void setOkButtonClickListener(
                                         View.OnClickListener okButtonClickListener) {
		this.okButtonClickListener = okButtonClickListener;
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the string resource and reuses the CharSequence overload, so the text goes into
		// tvTitle and not into the hidden window title.
		setTitle(getContext().getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}

    public void setContent(int strId) {
        setContent(getContext().getString(strId));
    }

	public void setContent(String content) {
		tvContent.setText(content);
	}

	public void setSpannalbeContent(CharSequence spannableBuilder) {
		// LinkMovementMethod makes clickable spans in the text respond to taps; setContent does
		// not set it.
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		tvContent.setText(spannableBuilder);
	}

	public void setConfirmBackgroudColor(int color) {
		btnOk.setBackgroundColor(color);
	}

	public void setContentTextGravity(int gravity) {
		tvContent.setGravity(gravity);
	}

	public void setConfirmTextColor(int color) {
		btnOk.setTextColor(color);
	}

    public void setOkButtonText(int strId){
        setOkButtonText(getContext().getString(strId));
    }

	public void setOkButtonText(String text) {
		btnOk.setText(text);
	}
}
