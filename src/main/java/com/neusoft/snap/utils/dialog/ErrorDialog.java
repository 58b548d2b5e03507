/*
 * Pops up an alert on the given activity showing one message, with a single OK button that only
 * closes it.
 */
package com.neusoft.snap.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 错误提示框
 */
public class ErrorDialog {

	public static void showErrorDialog(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
