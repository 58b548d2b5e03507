/*
 * Asks the server for the latest app version, then either reports the result to an UpdateListener
 * or shows an update dialog, and after confirmation downloads the APK through MyDownloadMethod and
 * opens the system installer. The flow runs checkUpdateInfo, then showNoticeDialog, then
 * doDownload, then installApk on success. The profile manager's update-loading flag is set when
 * the download object is first created and cleared when the download fails or succeeds.
 */
package com.neusoft.nmaf.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.neusoft.androidlib.util.FileUtil;
import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 升级管理类
 */
public class UpdateManager {
    Activity activity;
    /**
     * Created on the first confirmed download and reused, so its URL stays the one built from that
     * first fileId.
     */
    MyDownloadMethod mDownloadMethod;
    /**
     * Built once; later showNoticeDialog calls reuse it.
     */
    SnapAlertDialog noticeDialog = null;

    /**
     * 升级管理类
     *
     * @param context Android 上下文
     */
    public UpdateManager(Activity context) {
        this.activity = context;
    }

    /**
     * 获取当前Activity
     */
    public Activity getActivity() {
        return activity;
    }

    public void onDestory() {
    }

    public void checkUpdateInfo() {

    }

    /**
     * Callbacks for checkUpdateInfo: onStart before the request, then needUpdate, noNeedUpdate or
     * onError depending on the response, and onFinish when the HTTP client reports completion.
     */
    public static interface UpdateListener{
        public void onStart();

        public void noNeedUpdate();

        public void needUpdate(String updateMsg, String versionNum, String fileId);

        public void onFinish();

        public void onError();
    }

    /**
     * 检查版本更新，无监听时弹出升级信息对话框
     */
    public void checkUpdateInfo(boolean isClose, final UpdateListener listener) {
          // With a listener, all results go to it and no dialog appears; with null, only a found
          // update shows the dialog and every other outcome is silent.
          if(listener!=null){
              listener.onStart();
          }

        // The current version name, device type, OS version, model and user id are sent as query
        // parameters of a GET request.
        RequestParams params = new RequestParams();
        String url = "version/lastest";
        params.put("currentVersion", SnapUtils.getCurAppVersionName(getActivity()));
        params.put("deviceType", SnapUtils.getDeviceType());
        params.put("osVersion", SnapUtils.getPhoneOSVersion());
        params.put("mobileMode", SnapUtils.getPhoneModel());
        params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        SnapHttpClient.get(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject json) {
                Log.d("snap_im", "" + json);
                try {
                    JSONObject appcfg = MyJsonUtils.getJSONObject(json, "version");
                    boolean hadDealUpdate=false;
                    if (appcfg != null) {
                        String updateMsg="";
                        // The download URI doubles as the file id; an empty one counts as no
                        // update, even when a version number is present.
                        String fileId = MyJsonUtils.getString(appcfg, "downloadUri");//此处采用的下载方式，因此下载地址作为文件唯一标识
                        String versionNum= MyJsonUtils.getString(appcfg, "versionNum");
                        String updateInfo = MyJsonUtils.getString(appcfg, "updateInfo");
                        if (NMafStringUtils.isNotEmpty(fileId)) {
                            // updateMsg starts empty, so it is always taken from the
                            // soft_update_default string formatted with versionNum; a non-empty
                            // updateInfo is then added after a newline.
                            if (NMafStringUtils.isEmpty(updateMsg)) {
                                updateMsg = getActivity().getString(R.string.soft_update_default, versionNum);
                            }
                            //添加服务器更新信息
                            if (!NMafStringUtils.isEmpty(updateInfo)) {
                                updateMsg += "\n" + updateInfo;
                            }
                            if(listener!=null){
                                listener.needUpdate(updateMsg,versionNum,fileId);
                            }else{
                                showNoticeDialog(updateMsg, fileId, isClose);
                            }
                            hadDealUpdate=true;
                        }
                    }
                    // Reached when "version" is missing or carries no downloadUri.
                    if(!hadDealUpdate&&listener!=null){
                        listener.noNeedUpdate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // JSON access errors, and anything thrown by needUpdate or showNoticeDialog,
                    // end here.
                    if(listener!=null){
                        listener.onError();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if(listener!=null){
                    listener.onError();
                }
            }

            @Override
            public void onFinish() {
                if(listener!=null){
                    listener.onFinish();
                }
            }
        });
    }


    /**
     * @param updateMsg 弹出更新信息
     */
    public void showNoticeDialog(final String updateMsg, final String fileId, final boolean isCloseOnCancel) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Title and content are set only when the dialog is first created, so a later call
                // with another message shows the first text; the OK listener is replaced on each
                // call and passes the latest fileId to doDownload.
                if (noticeDialog == null) {
                    noticeDialog = new SnapAlertDialog(getActivity());
                    noticeDialog.setTitle(R.string.soft_update_title);
                    noticeDialog.setContent(updateMsg);
                    noticeDialog.setCancelable(false);
                }
                noticeDialog.setOkButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doDownload(fileId);
                    }
                });
                noticeDialog.show();
            }
        });

    }

    /**
     * 获取当前客户端版本号
     */
    public static int getCurAppVersionNo(Context ctx) {
        // Stays -1 when the package lookup fails.
        int versionNo = -1;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionNo = pi.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionNo;
    }


    private void doDownload(String fileId) {
        // The option and download object are built only on the first call; later calls restart the
        // same download.
        if (mDownloadMethod == null) {
            UserProfileManager.getInstance().setUpdateLoadingFlag(true);
            MyDownloadMethodParamAndCallback option = new MyDownloadMethodParamAndCallback() {
                @Override
                public void callback_onDownloadExption(Exception ex) {
                    UserProfileManager.getInstance().setUpdateLoadingFlag(false);
                    SnapToast.showToast(getActivity(), "下载程序出错啦！");
                }

                @Override
                public void callback_onSuccessDownload(File file) {
                    UserProfileManager.getInstance().setUpdateLoadingFlag(false);
                    installApk(file);
                }
            };
            option.setActivity(getActivity());
            option.setDownloadDir(SnapUtils.getDownloadApkDir());
            // Every download writes snap.apk in the APK download directory, replacing any earlier
            // file of that name.
            option.setDownloadFileName("snap.apk");

            // The empty map adds no query parameters, so the request URL is fileId plus the random
            // r parameter.
            Map<String, String> params = new HashMap<String, String>();
            option.setParams(params);
            option.setUrlbase(fileId);
            option.setDlg_progress_title(getActivity().getString(R.string.soft_update_title_download));
            mDownloadMethod = new MyDownloadMethod(option);
        }
        mDownloadMethod.startDownlad();
    }


    /**
     * 简单安装APK
     */
    public void installApk(File apkfile) {
        // Returns without action when the file is missing.
        if (!apkfile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileUtil.getUriForFile(getActivity(),apkfile);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
        }
        getActivity().startActivity(intent);
    }
}
