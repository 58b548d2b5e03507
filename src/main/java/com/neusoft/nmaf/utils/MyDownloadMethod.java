/*
 * Downloads one file over HTTP into a local directory while a modal progress dialog shows the
 * percentage, then reports the outcome through the callbacks of the option object. startDownlad
 * runs on the UI thread to build or reuse the dialog, then starts a worker thread that builds the
 * URL from the option, streams the response into the file and posts progress through the handler.
 * The worker and the UI thread share progress, interceptFlag and downFile; interceptFlag ends the
 * copy loop early and decides between the cancel and success callbacks.
 */
package com.neusoft.nmaf.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.neusoft.libuicustom.SnapProgressDialog;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 下载文件
 *
 */
public class MyDownloadMethod {

    /**
     * Message codes for mHandler: DOWN_UPDATE redraws the bar from the shared progress field, and
     * DOWN_OVER closes the dialog once the stream ends.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private SnapProgressDialog downloadDialog;     //下载对话框
    private ProgressBar mProgress;                 //进度条
    private int progress;                          //进度
    /**
     * Set by the dialog's cancel listener or by the error path, checked by the copy loop after
     * each written chunk and again after the loop to choose between cancel and success handling;
     * reset to false at the start of each worker run.
     */
    private boolean interceptFlag = false;         //是否取消下载
    /**
     * Target file of the current run; set to null before each run and again after a cancel deletes
     * it.
     */
    File downFile = null;


    /**
     * Created without a Looper, so it delivers on the thread that constructed this object; the
     * worker thread only sends codes, and the handler reads the progress field itself.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    MyDownloadMethodParamAndCallback option;

    /**
     * 下载文件所需要的参数及回调函数
     */
    public MyDownloadMethod(MyDownloadMethodParamAndCallback option) {
        this.option = option;
    }

    /**
     * 获取基本运行参数信息
     *
     * @return MyDownloadMethodParamAndCallback
     */
    public MyDownloadMethodParamAndCallback getOption() {
        return option;
    }

    /**
     * 设置基本运行参数信息
     *
     * @param option MyDownloadMethodParamAndCallback
     */
    public void setOption(MyDownloadMethodParamAndCallback option) {
        this.option = option;
    }

    /**
     * 获取当前页面
     */
    public Activity getActivity() {
        return option.getActivity();
    }


    /**
     * 开始下载
     */
    public void startDownlad() {
        option.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The dialog, its progress bar and its cancel listener are built only on the first
                // call and reused afterwards, so a title changed in the option later is not
                // applied.
                if (downloadDialog == null) {
                    downloadDialog = new SnapProgressDialog(getActivity());
                    // The cancel button is hidden, but its listener still sets interceptFlag,
                    // which stops the worker after its current chunk, and clears the profile's
                    // update-loading flag.
                    downloadDialog.hideCancleButton();
                    if (NMafStringUtils.isNotEmpty(option.getDlg_progress_title())) {
                        downloadDialog.setTitle(option.getDlg_progress_title());
                    } else {
                        downloadDialog.setTitle(option.getActivity().getString(R.string.title_download));
                    }

                    // Taken here on the UI thread before the worker starts, so every DOWN_UPDATE
                    // message finds a bar to update.
                    mProgress = downloadDialog.getProgressBar();
                    downloadDialog.setCancelButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            interceptFlag = true;
                            UserProfileManager.getInstance().setUpdateLoadingFlag(false);
                        }
                    });
                    // Back presses cannot close the dialog; it closes on DOWN_OVER, on an error or
                    // through onDestory.
                    downloadDialog.setCancelable(false);
                }
                if (!downloadDialog.isShowing()) {
                    downloadDialog.show();
                }
                downFile = null;
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Cleared here so a cancel or error left over from an earlier run does
                            // not stop this one at its first chunk.
                            interceptFlag = false;
                            StringBuffer sb = new StringBuffer(option.getUrlbase());
                            if (option.getParams() != null) {
                                Map<String, String> params = option.getParams();
                                // The first entry gets '?' and each later one '&'; values are
                                // URL-encoded as UTF-8 while keys are appended unchanged, and the
                                // map's iteration order decides the parameter order.
                                int i = 0;
                                for (Map.Entry<String, String> en : params.entrySet()) {
                                    if (i == 0) {
                                        sb.append("?");
                                    } else {
                                        sb.append("&");
                                    }
                                    sb.append(en.getKey()).append("=").append(URLEncoder.encode(en.getValue(), "UTF-8"));
                                    i += 1;
                                }
                            }

                            // 追加随机参数，避免缓存
                            String urlString = sb.toString() + (sb.indexOf("?") < 0 ? "?" : "&") + "r=" + CommonUtils.getRandomStr(6);
                            // For a base of "base" and params {a="1 2"} the URL becomes
                            // "base?a=1+2&r=" plus six random characters; with an empty map it is
                            // "base?r=" plus six characters, and a base that already contains '?'
                            // gets "&r=" instead.
                            URL url = new URL(urlString);
                            Log.d("shentag", "" + sb.toString());

                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.connect();
                            // getContentLength returns -1 when the response carries no length.
                            int length = conn.getContentLength();
                            Log.d("shentag", "contentLength:" + length);
                            InputStream is = conn.getInputStream();

                            downFile = new File(option.getDownloadDir(), option.getDownloadFileName());
                            FileOutputStream fos;
                            // If the file cannot be opened, the input stream and connection are
                            // closed here before the exception goes on to the outer catch, because
                            // the finally below only covers a stream that was opened.
                            try {
                                fos = new FileOutputStream(downFile);
                            } catch (FileNotFoundException ex) {
                                is.close();
                                conn.disconnect();
                                throw ex;
                            }
                            try {
                                int count = 0;
                                byte[] buf = new byte[1024];
                                do {
                                    int numread = is.read(buf);
                                    count += numread;
                                    // Percentage of bytes read so far, e.g. 512 of 2048 gives 25;
                                    // the update is sent before the end check, so the bar also
                                    // gets a message for the final read.
                                    progress = (int) (((float) count / length) * 100);
                                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                                    // A read of zero or -1 ends the copy and closes the dialog
                                    // through DOWN_OVER; a cancel instead ends the loop after a
                                    // write without sending DOWN_OVER.
                                    if (numread <= 0) {
                                        mHandler.sendEmptyMessage(DOWN_OVER);
                                        break;
                                    }
                                    fos.write(buf, 0, numread);
                                } while (!interceptFlag);
                            } finally {
                                fos.close();
                                is.close();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            option.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (downloadDialog.isShowing()) {
                                        downloadDialog.dismiss();
                                    }
                                    interceptFlag = true;
                                    option.callback_onDownloadExption(e);
                                }
                            });
                            return;
                        }
                        // Cancel path: only when the partial file exists is it deleted and
                        // callback_onInterceptDownload called, and that call runs on this worker
                        // thread.
                        if (interceptFlag) {
                            if (downFile != null && downFile.exists()) {
                                downFile.delete();
                                downFile = null;
                                interceptFlag = false;
                                option.callback_onInterceptDownload();
                            }
                        } else {//下载成功
                            // Success is reported on the UI thread with the finished file.
                            option.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    option.callback_onSuccessDownload(downFile);
                                }
                            });

                        }

                    }
                }).start();//线程开始
            }
        });
    }

    /**
     * Closes the dialog if it is showing; a running worker thread is left as it is.
     */
    public void onDestory() {
        if (downloadDialog != null) {
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        }
    }


}
