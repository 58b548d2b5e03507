/*
 * Drives the voice-recording dialog. showRecordingDialog must be called first, because it builds
 * the dialog and looks up its three views. Every other method except updateRecordTime first checks
 * that the dialog exists and is showing, so calls before showing or after dismissing do nothing.
 * updateRecordTime checks the time first and then the dialog. dismissDialog clears the reference,
 * so the next show builds a fresh dialog.
 */
package com.neusoft.snap.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.snap.R;

/**
 * 录音对话框
 * 
 */
public class DialogManager {
	/** 录音对话框 */
	private Dialog mDialog;
	/** 上下文 */
	private Context mContext;
	/** 录音动画效果 */
	private ImageView ivVoice;
	/** 录音对话框内容图标 */
	private ImageView ivCenter;
	/** 录音对话框内容显示文本 */
	private TextView tvLable;

	public DialogManager(Context context) {
		mContext = context;
	}

	/***
	 * 弹出正在录音对话框
	 */
	public void showRecordingDialog() {
		// Each call creates a new Dialog and overwrites the field; any dialog shown earlier is not
		// dismissed here.
		mDialog = new Dialog(mContext, R.style.Theme_AudioDialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_recorder, null);
		mDialog.setContentView(view);
		ivVoice = (ImageView) mDialog.findViewById(R.id.iv_voice);
		ivCenter = (ImageView) mDialog.findViewById(R.id.iv_center);
		tvLable = (TextView) mDialog.findViewById(R.id.tv_dialog_flag);
		mDialog.show();
	}

	/**
	 * 录音中
	 */
	public void recoding() {
		if (mDialog != null && mDialog.isShowing()) {
			ivVoice.setVisibility(View.VISIBLE);
			ivCenter.setVisibility(View.VISIBLE);
			tvLable.setVisibility(View.VISIBLE);
			ivVoice.setImageResource(R.drawable.voice1);
			ivCenter.setImageResource(R.drawable.record_icon);
			tvLable.setText("手指滑动取消");
		}
	}

	/***
	 * 手指松开，想要取消按钮
	 */
	public void wantToCancel() {
		if (mDialog != null && mDialog.isShowing()) {
			ivVoice.setVisibility(View.INVISIBLE);
			ivCenter.setVisibility(View.VISIBLE);
			tvLable.setVisibility(View.VISIBLE);
			ivCenter.setImageResource(R.drawable.record_cancel_icon);
			tvLable.setText("手指松开，取消发送");
		}
	}

	/**
	 * 时间过短
	 */
	public void tooShort() {
		if (mDialog != null && mDialog.isShowing()) {
			ivVoice.setVisibility(View.INVISIBLE);
			ivCenter.setVisibility(View.VISIBLE);
			tvLable.setVisibility(View.VISIBLE);
			ivCenter.setImageResource(R.drawable.record_short_icon);
			tvLable.setText("录音时间过短");
		}
	}

	/***
	 * 关闭录音对话框
	 */
	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			// Clearing the reference makes the showing checks in the other methods fail until the
			// dialog is shown again.
			mDialog = null;
		}
	}

	/***
	 * 音量动画更新
	 */
	public void updateVoiceLevel(int level) {
		if (mDialog != null && mDialog.isShowing()) {
			// Looks up the drawable by name, so level 3 selects voice3; if no drawable has that
			// name, getIdentifier returns 0.
			int resId = mContext.getResources().getIdentifier("voice" + level, "drawable", mContext.getPackageName());
			ivVoice.setImageResource(resId);
		}
	}

	/**
	 * 录音时间累计更新
	 */
	public void updateRecordTime(double times) {
		// The icon changes only once times reaches 50; below that, the center icon is left as it
		// is.
		if(times - 50 >= 0) {
			if (mDialog != null && mDialog.isShowing()) {
				// Counts down from 10, for example times 53.7 gives 10 - 3 = 7 (chat_time7), and
				// times 60 gives chat_time0.
				int count = 10 - (int)(times - 50);
				int resId = mContext.getResources().getIdentifier("chat_time" + count, "drawable", mContext.getPackageName());
				ivCenter.setImageResource(resId);
			}
		}
	}
}
