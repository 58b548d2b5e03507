/*
 * Handles the camera's activity result. On success it compresses and rotates the fixed temporary
 * JPEG in place and passes its path to the callback. On cancel it runs the camera permission
 * check.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.snap.constant.FilePathConstant;

public class CameraUtils {

	public static final int CAMERA_REQUEST_CODE = 1101;

	/**
	 * Every capture uses this one file, so each new photo overwrites the previous one.
	 */
	public static final String sImagePath = FilePathConstant.getImagePath() + "/temp.jpg";

	public interface OnPicSave {
		void onPicSave(String filePath);
	}

	public static void onActivityResult(Activity activity, OnPicSave onPicSave, int requestCode, int resultCode,
								  Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			// Keeps only the low 16 bits of the request code, so a code whose upper bits were set
			// still matches; for example 66637 % 65536 = 1101.
			switch (requestCode % 65536) {
				case CAMERA_REQUEST_CODE:
					String path = CameraUtils.sImagePath;
					// 按40%大小进行压缩
					MyImageUtils.simpleCompressAndRotateImageFromFile(path, path, 40);
					// onPicSave is dereferenced without a check, so callers must pass a non-null
					// callback.
					onPicSave.onPicSave(path);
					break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode % 65536) {
				case CAMERA_REQUEST_CODE:
					if (activity != null) {
						PermissionUtil.checkCamera(activity);
					}
					break;
			}
		}
	}
}
