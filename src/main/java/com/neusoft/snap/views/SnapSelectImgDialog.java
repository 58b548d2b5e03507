/*
 * Shows a bottom dialog with camera, album and cancel buttons. The camera targets
 * CameraUtils.sImagePath, and the album opens ImageSelectorActivity in single or multiple mode.
 * Both go through the host Activity, whose results must be routed to onActivityResult here. That
 * method either starts a crop for a single picture, when mCrop is on and multi mode is off, or
 * hands each path to mOnPicSave. A successful crop delivers mCropPath.
 */
package com.neusoft.snap.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.neusoft.androidlib.util.FileUtil;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.utils.CameraUtils;
import com.neusoft.snap.utils.IntentUtil;
import com.neusoft.snap.utils.PermissionUtil;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片对话框：拍照或从相册选择（可多选），可按给定尺寸裁剪；结果经 CameraUtils.OnPicSave 逐张交回。
 * 宿主 Activity 须把 onActivityResult 转给本对话框。
 */
public class SnapSelectImgDialog extends DialogFragment implements View.OnClickListener {

    private static final int CROP_REQUEST_CODE = 1103;
    private static final int ID_CAMERA = 1;
    private static final int ID_ALBUM = 2;
    private static final int ID_CANCEL = 3;

    /**
     * Receives every resulting path. It is called directly, so it must be set before any result
     * arrives.
     */
    private CameraUtils.OnPicSave mOnPicSave;
    private boolean mCrop = true;
    private boolean mMultiMode = false;
    private int mSeleMaxNum = 9;
    /**
     * Crop size in pixels, used as both the aspect ratio and the output size.
     */
    private int mCropWidth = 640;
    private int mCropHeight = 640;
    /**
     * File the crop activity writes to. It is set in startCrop and delivered on CROP_REQUEST_CODE.
     */
    private String mCropPath;
    /**
     * Saved on click so that startCrop and the result handling have an Activity to work with.
     */
    private Activity mActivity;

    public void setOnPicSave(CameraUtils.OnPicSave onPicSave) {
        mOnPicSave = onPicSave;
    }

    public void setCrop(boolean crop) {
        mCrop = crop;
    }

    public void setCropParms(int width, int height) {
        mCropWidth = width;
        mCropHeight = height;
    }

    public void setMultiMode(boolean multiMode) {
        mMultiMode = multiMode;
    }

    public void setSeleMaxNum(int seleMaxNum) {
        mSeleMaxNum = seleMaxNum;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(makeButton(ID_CAMERA, "拍照"));
        root.addView(makeButton(ID_ALBUM, "从相册选择"));
        root.addView(makeButton(ID_CANCEL, "取消"));
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        return dialog;
    }

    private View makeButton(int id, String text) {
        Button button = new Button(getActivity());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void onClick(View v) {
        mActivity = getActivity();
        int id = v.getId();
        if (id == ID_CAMERA) {
            PermissionUtil.s_Camera_Time = System.currentTimeMillis();
            // The photo target is the same path onActivityResult later passes to startCrop.
            IntentUtil.gotoCamera(mActivity, new File(CameraUtils.sImagePath), CameraUtils.CAMERA_REQUEST_CODE);
        } else if (id == ID_ALBUM) {
            if (mMultiMode) {
                ImageSelectorActivity.start(mActivity, mSeleMaxNum, ImageSelectorActivity.MODE_MULTIPLE, false, false, false, false);
            } else {
                // Single mode caps the pick at 1, matching the crop step, which uses only the
                // first path.
                ImageSelectorActivity.start(mActivity, 1, ImageSelectorActivity.MODE_SINGLE, false, false, false, false);
            }
        } else {
            // Only cancel closes the dialog; the camera and album buttons leave it open.
            dismissAllowingStateLoss();
        }
    }

    private void startCrop(String path) {
        // A timestamped name gives each crop its own output file.
        File out = new File(FilePathConstant.getImagePath(), "crop_" + System.currentTimeMillis() + ".jpg");
        out.getParentFile().mkdirs();
        mCropPath = out.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(FileUtil.getUriForFile(mActivity, new File(path)), "image/*");
        intent.putExtra("crop", "true");
        // For example, 640 by 640 gives a 1:1 frame saved at 640x640 pixels.
        intent.putExtra("aspectX", mCropWidth);
        intent.putExtra("aspectY", mCropHeight);
        intent.putExtra("outputX", mCropWidth);
        intent.putExtra("outputY", mCropHeight);
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the cropper writes to the file instead of
        // returning a bitmap.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriForFile(mActivity, out));
        // Lets the crop app read the source URI and write the output URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no app handles the crop action, the uncropped picture is delivered as is.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivityForResult(intent, CROP_REQUEST_CODE);
        } else {
            mOnPicSave.onPicSave(path);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivity == null) {
            mActivity = getActivity();
        }
        // Only the low 16 bits are compared, so codes carrying extra bits above them still match
        // the constants.
        int code = requestCode % 65536;
        if (code == CameraUtils.CAMERA_REQUEST_CODE) {
            // Only a successful capture with crop on and multi mode off goes to the cropper. Every
            // other camera result, including cancel, is left to CameraUtils.
            if (resultCode == Activity.RESULT_OK && mCrop && !mMultiMode) {
                startCrop(CameraUtils.sImagePath);
            } else {
                CameraUtils.onActivityResult(mActivity, mOnPicSave, requestCode, resultCode, data);
            }
        } else if (code == ImageSelectorActivity.REQUEST_IMAGE && data != null
                && (resultCode == Activity.RESULT_OK || resultCode == ImageSelectorActivity.RESULT_ORIGINAL)) {
            @SuppressWarnings("unchecked")
            ArrayList<String> list = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
            // A missing or empty list delivers nothing.
            if (list != null && !list.isEmpty()) {
                if (mCrop && !mMultiMode) {
                    startCrop(list.get(0));
                } else {
                    for (String path : list) {
                        mOnPicSave.onPicSave(path);
                    }
                }
            }
        } else if (code == CROP_REQUEST_CODE && resultCode == Activity.RESULT_OK && mCropPath != null) {
            mOnPicSave.onPicSave(mCropPath);
        }
    }
}
