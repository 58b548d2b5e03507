/*
 * Shows one group-pan or chat file's details and lets the user open, download, preview or save it
 * to their own pan. onCreate reads the file fields and chat context from intent extras, builds the
 * views, then getFileInfo asks the server for type, uid, creator, size and date. Only a zero
 * errcode from that call shows the bottom bar and preview area, and it replaces currentFileUid,
 * which later downloads send. Downloads write into a file named after the current file in the
 * download directory and toggle the progress row; save sends the file's id, name and size as a GET
 * request.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapLoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.network.http.FileAsyncHttpResponseHandler;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.IntentUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 文件详情页面
 */
public class GroupFileDetailActivity extends BaseFileDetailActivity implements View.OnClickListener {
    // 标题栏
    private SnapTitleBar titleBar;
    // 文件名
    private TextView fileName;
    // 大小
    private TextView tvSize;
    // 创建者
    private TextView tvCreator;
    // 创建时间
    private TextView tvDate;
    // 不支持预览的提示
    private TextView tvPriview;
    // 文件头部布局
    private RelativeLayout rlFileHeader;
    //预览按钮父布局
    private RelativeLayout preViewLayout;
    // 底部按钮
    private LinearLayout tabBottomLayout;
    private Button btnDownload, btnSave, btnOpen;

    //进度条
    private LinearLayout progressLayout;
    private ProgressBar progress;
    private TextView tvProgress;

    /**
     * Endpoint name handed to getFilePage when the preview area is tapped.
     */
    private String obtainFilePagesUrl = "obtainfilepages";
    private String previewFileName;
    private Context mContext;


    // 重要参数
    private String currentFileType;
    /**
     * Sent as pathId when saving; it is never changed here.
     */
    private String currentFilePath = "0";

    /**
     * Endpoint name used by saveToPersonalPan.
     */
    private String saveUrl = "uploadfile";
    private String currentUserId;
    private String targetUserId;
    private String groupId;


    /**
     * Shared by getFileInfo and downloadFile; each call replaces it with a fresh instance.
     */
    private RequestParams params;
    /**
     * "user" means a one-to-one chat and sends both user ids; any other value sends the group id.
     */
    private String chatType;
    private boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_detail);

        panType = PanUtils.GROUP_PAN;


        // All values come from intent extras; chatType must be present because getFileInfo calls
        // equals on it.
        chatType = getIntent().getStringExtra("chatType");
        currentUserId = getIntent().getStringExtra("currentUserId");
        targetUserId = getIntent().getStringExtra("targetUserId");
        groupId = getIntent().getStringExtra("groupId");
        currentFileName = getIntent().getStringExtra("fileName");
        currentFileId = getIntent().getStringExtra("fileId");
        currentFileSize = getIntent().getStringExtra("totalSize");
        currentFileUid = getIntent().getStringExtra("fileuId");

        // Views are built before getFileInfo so its callbacks have labels and layouts to fill in.
        intiView();

        getFileInfo();
        mContext = this;
    }

    public void getFileInfo() {
        params = new RequestParams();
        params.put("id", currentFileUid);
        // Picks how the server scopes the lookup: a user pair for direct chat, the group id
        // otherwise.
        if (chatType.equals("user")) {
            params.put("user1", currentUserId);
            params.put("user2", targetUserId);
        } else {
            params.put("groupId", groupId);
        }

        SnapHttpClient.getPanGroup("fileInfo", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The loading dialog from intiView is shown here and hidden in onFinish.
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // Any missing key throws a JSONException, which is caught below, so the screen
                    // stays partly filled.
                    int code = response.getInt("errcode");
                    if (code == 0) {
                        // intiView never makes the bottom bar visible; only a successful lookup
                        // here does.
                        tabBottomLayout.setVisibility(View.VISIBLE);
                        JSONObject file = response.getJSONObject("file");
                        currentFileType = file.getString("type");
                        // The server's uid replaces the intent value, so a download after this
                        // point uses it.
                        currentFileUid = file.getString("uid");
                        // The creator label is filled from the server's "description" field.
                        tvCreator.setText("创建者：" + file.getString("description"));
                        String fileSize = Utils.bytes2kb(NMafStringUtils.toLong(file.getString("sizeInBytes")));
                        tvSize.setText("文件大小：" + fileSize);
                        String fileDate = file.getString("uploadTime");
                        tvDate.setText("最后修改时间：" + fileDate);

                        // Preview stays hidden until the type is known; then it shows, or the hint
                        // appears in its place.
                        if (PanUtils.isCanPreview(currentFileType)) {
                            preViewLayout.setVisibility(View.VISIBLE);
                        } else {
                            preViewLayout.setVisibility(View.INVISIBLE);
                            tvPriview.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The failure body is logged as text; String.valueOf turns a null body into
                // "null".
                Log.d("wm", String.valueOf(content));
                Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }


    private void intiView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);

        // 设置文件名
        titleBar.setTitle(currentFileName);


        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGoBack();
            }
        });

        tvCreator = (TextView) findViewById(R.id.file_detail_creator);
        tvSize = (TextView) findViewById(R.id.file_detail_size);
        tvDate = (TextView) findViewById(R.id.file_detail_date);
        tvPriview = (TextView) findViewById(R.id.file_detail_preview);


        preViewLayout = (RelativeLayout) findViewById(R.id.file_detail_priview);
        preViewLayout.setOnClickListener(this);
        fileName = (TextView) findViewById(R.id.file_detail_name);
        fileName.setText(currentFileName);
        rlFileHeader = (RelativeLayout) findViewById(R.id.file_detail_header);

        btnDownload = (Button) findViewById(R.id.btn_download);
        btnOpen = (Button) findViewById(R.id.btn_open);
        btnOpen.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        progress = (ProgressBar) findViewById(R.id.down_progress);
        tabBottomLayout = (LinearLayout) findViewById(R.id.file_detail_bottom_tab);
        progressLayout = (LinearLayout) findViewById(R.id.file_detail_download);

        dlgLoading = new SnapLoadingDialog(this);

        File fileDir = getDownloadFile();
        if (fileDir.exists()) {
            btnDownload.setVisibility(Button.INVISIBLE);
            btnOpen.setVisibility(Button.VISIBLE);
        } else {
            btnDownload.setVisibility(Button.VISIBLE);
            btnOpen.setVisibility(Button.INVISIBLE);
        }

        // Hidden until getFileInfo learns the file type.
        preViewLayout.setVisibility(View.INVISIBLE);
    }


    // --------------------------------------------------------------
    // 共用事件处理函数
    // --------------------------------------------------------------

    private void doGoBack() {
        finish();
    }

    // 下载目录中对应当前文件的本地文件，只取文件名部分
    private File getDownloadFile() {
        // Only the last name segment is kept, e.g. "docs/a/report.pdf" becomes "report.pdf" inside
        // the download directory.
        return new File(getFileDownLoadPath(), new File(currentFileName).getName());
    }

    //保存文件到我的网盘
    private void saveToPersonalPan() {

        // Local request, separate from the params field; all values come from the intent except
        // the path and image flag.
        RequestParams params = new RequestParams();
        params.put("id", currentFileId);
        // URLEncoder.encode without a charset uses the platform default encoding.
        params.put("filename", URLEncoder.encode(currentFileName));
        params.put("pathId", currentFilePath);
        params.put("sizeInBytes", currentFileSize);
        params.put("isImage", 0);
        // Sent as a GET through getPan to the upload endpoint, which here copies the file into the
        // user's pan.
        SnapHttpClient.getPan(saveUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {


                try {
                    int code = response.getInt("errcode");
                    String errorMsg = response.getString("errmsg");

                    if (code == 0) {
                        SnapToast.showToast(GroupFileDetailActivity.this, "成功保存到我的文件");
                    } else {
                        // Unlike the generic failure toast, any non-zero errcode shows the
                        // server's errmsg to the user.
                        SnapToast.showToast(GroupFileDetailActivity.this, "保存失败原因：" + errorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                SnapToast.showToast(GroupFileDetailActivity.this, "保存到我的文件失败");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open:
                // 执行打开操作
                File fileDir = getDownloadFile();
                // Opening the local copy, including choosing a viewer, is left to
                // IntentUtil.openFile.
                IntentUtil.openFile(mContext, fileDir);
                break;

            case R.id.btn_download:
                // The bottom bar is swapped for the progress row before the request starts; the
                // download callbacks swap them back.
                tabBottomLayout.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                try {
                    downloadFile(downLoadUrl);
                } catch (Exception e) {
                    // A synchronous failure such as the invalid-name check only prints the trace,
                    // so the progress row stays in place.
                    e.printStackTrace();
                }
                break;

            case R.id.file_detail_priview:
                try {
                    getFilePage(obtainFilePagesUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_save:

                saveToPersonalPan();

                break;

            default:
                break;
        }
    }

    /**
     * Called with the inherited download URL; only the uid is sent, so it should run after
     * getFileInfo has replaced it.
     */
    public void downloadFile(String url) throws Exception {
        String[] allowedContentTypes = new String[]{".*"};
        params = new RequestParams();
        params.put("id", currentFileUid);
        final File file = getDownloadFile();
        // Rejects names whose resolved file escapes the download directory; for example a name of
        // ".." resolves to the directory's parent, so the check fails and an IOException is
        // thrown.
        if (!getFileDownLoadPath().getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            throw new IOException("Invalid file name: " + currentFileName);
        }
        try {
            // Any earlier copy is removed and an empty file created, so the response starts from a
            // clean file.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Goes through getPanGroup, unlike the personal screen's getPan.
        SnapHttpClient.getPanGroup(url, params, new FileAsyncHttpResponseHandler(file, false, false) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Deletes the file the handler reports, if any, so intiView's exists() check won't
                // offer Open on a later visit.
                if (file != null) {
                    file.delete();
                }
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
                tabBottomLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                tabBottomLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.INVISIBLE);
                // On success the layout is restored and Open replaces Download, matching what
                // intiView shows for an existing file.
                Toast.makeText(mContext, "已下载到\n" + getFileDownLoadPath().getAbsolutePath(), Toast.LENGTH_LONG).show();
                btnDownload.setVisibility(Button.INVISIBLE);
                btnOpen.setVisibility(Button.VISIBLE);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Shows raw byte counts against the size from the intent, e.g. "524288/1048576",
                // rather than the totalSize argument.
                tvProgress.setText(bytesWritten + "/" + currentFileSize);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });


    }
}
