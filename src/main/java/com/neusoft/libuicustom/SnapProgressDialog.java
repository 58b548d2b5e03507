/*
 * Shows a modal, untitled dialog holding a progress bar, a title and a cancel button, all taken
 * from one inflated layout. The constructor inflates the layout and has ProgressViews bind its
 * three views, so the setters and getProgressBar work on those views right after construction.
 * Pressing cancel closes the dialog and then calls the listener set by
 * setCancelButtonClickListener, if there is one.
 */
package com.neusoft.libuicustom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SnapProgressDialog extends Dialog {

	final ProgressViews views = new ProgressViews();

	public SnapProgressDialog(Context context) {
		super(context, R.style.snap_confirm_dialog);

		// The window title bar is turned off; titles go to the layout's own TextView through the
		// setTitle overrides.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.snap_progress_dialog,
				null);
		views.initView(contentView);
		setContentView(contentView,
				new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
	}

	View.OnClickListener cancelButtonClickListener = null;

	/**
	 * 设置取消按钮的点击事件处理器
	 * 
	 * @param cancelButtonClickListener
	 */
	public void setCancelButtonClickListener(
			View.OnClickListener cancelButtonClickListener) {
		this.cancelButtonClickListener = cancelButtonClickListener;
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the string and goes through the CharSequence overload, so both forms land in
		// the same TextView.
		this.setTitle(this.getContext().getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		views.tvTitle.setText(title);
	}

	/**
	 * 设置取消按钮上显示的字符串
	 * 
	 * @param strId
	 *            字符串id
	 */
	public void setCancelButtonText(int strId) {
		this.setCancelButtonText(this.getContext().getString(strId));
	}

	/**
	 * 设置取消按钮上显示的字符串
	 * 
	 * @param text
	 *            取消按钮的文本
	 */
	public void setCancelButtonText(String text) {
		views.btnCancel.setText(text);
	}

	public ProgressBar getProgressBar() {
		return views.progressBar;
	}
	
	public void hideCancleButton() {
		if (views != null && views.btnCancel != null)
			views.btnCancel.setVisibility(View.GONE);
	}

	/**
	 * Inner, non-static class so its click handler can call the dialog's dismiss and read the
	 * outer listener field.
	 */
	class ProgressViews implements View.OnClickListener {
		Button btnCancel;
		TextView tvTitle;
		ProgressBar progressBar;

		public void initView(View rootView) {
			btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
			tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
			btnCancel.setOnClickListener(this);
			progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar1);
		}

		@Override
		public void onClick(View v) {
			if (v.equals(btnCancel)) {
				// The dialog closes before the caller's listener runs, and it closes even when no
				// listener was set.
				dismiss();
				if (cancelButtonClickListener != null)
					cancelButtonClickListener.onClick(v);
			}
		}

	}

}
