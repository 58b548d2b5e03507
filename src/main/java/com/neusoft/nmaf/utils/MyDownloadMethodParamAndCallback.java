/*
 * Carries what a download needs: the page that shows the progress dialog, the address, the request
 * parameters, the target directory and file name, and the dialog title. It also carries the
 * callbacks for the outcome. Subclasses must implement the error and success callbacks; the cancel
 * callback does nothing unless overridden. The setters store values without any checks.
 */
package com.neusoft.nmaf.utils;

import android.app.Activity;

import java.io.File;
import java.util.Map;

/**
 * MyDownloadMethod下载所需的参数(地址、参数、保存位置、对话框标题)及结果回调
 */
public abstract class MyDownloadMethodParamAndCallback {

    private Activity activity;// 显示下载对话框的页面
    private String urlbase;// 下载地址
    private Map<String, String> params;// 请求参数
    private String downloadDir;// 保存目录
    private String downloadFileName;// 保存文件名
    private String dlg_progress_title;// 下载对话框标题

    /** 下载出错，在主线程回调 */
    public abstract void callback_onDownloadExption(Exception ex);

    /** 下载完成，在主线程回调 */
    public abstract void callback_onSuccessDownload(File file);

    /** 用户取消下载、已删除未下完的文件后回调；默认不做处理 */
    public void callback_onInterceptDownload() {
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The Activity is held as given for as long as this object lives.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getUrlbase() {
        return urlbase;
    }

    public void setUrlbase(String urlbase) {
        this.urlbase = urlbase;
    }

    /**
     * The map is stored and returned as the same reference, so later changes by the caller show
     * through getParams.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public String getDlg_progress_title() {
        return dlg_progress_title;
    }

    public void setDlg_progress_title(String dlg_progress_title) {
        this.dlg_progress_title = dlg_progress_title;
    }
}
