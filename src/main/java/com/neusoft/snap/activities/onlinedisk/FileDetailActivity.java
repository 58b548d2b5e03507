/*
 * Shows one personal-pan file's details and lets the user open, download or preview it, and in
 * share mode save it to their own pan. onCreate copies the FileVO and intent extras into the
 * current-file fields, then initView fills the labels and decides which buttons show. Whether a
 * local copy already exists in the download directory picks Download or Open. onClick routes each
 * button: a download streams into that same local file while a progress row replaces the bottom
 * bar, save posts a one-item batch request, and preview passes the pages endpoint name to
 * getFilePage.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.androidlib.util.FileUtil;
import com.neusoft.libuicustom.SnapLoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.FileAsyncHttpResponseHandler;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.vo.FileSaveParamsVO;
import com.neusoft.snap.vo.FileVO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 文件详情页面
 */
public class FileDetailActivity extends BaseFileDetailActivity implements View.OnClickListener {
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
    //保存按钮父容器
    private RelativeLayout rlSave;
    // 底部按钮
    private LinearLayout tabBottomLayout;
    private Button btnDownload, btnSave, btnOpen;
    //预览按钮父布局
    private RelativeLayout preViewLayout;
    //进度条
    private LinearLayout progressLayout;
    private ProgressBar progress;
    private TextView tvProgress;

    private Context mContext;

    /**
     * Rebuilt on every downloadFile call; saveToPersonalPan uses its own local instance instead.
     */
    private RequestParams params;
    private FileVO mFileVO;


    /**
     * Endpoint name handed to getFilePage when the preview area is tapped.
     */
    private String obtainFilePagesUrl = "obtainfilepages";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_detail);

        panType = PanUtils.PERSONAL_PAN;

        // The intent must carry a Serializable FileVO under "fileVO"; without it mFileVO is null
        // and the next line throws.
        mFileVO = (FileVO) getIntent().getSerializableExtra("fileVO");
        currentFileId = mFileVO.getId();
        currentFileName = mFileVO.getName();
        currentFileUid = mFileVO.getUid();
        currentFileSize = mFileVO.getSizeInBytes();
        // The creator name comes from a separate extra, not from the FileVO.
        currentFileCreator = getIntent().getStringExtra("ownerName");
        currentFileDate = mFileVO.getUploadTime();
        currentFileType = mFileVO.getType();
        mContext = this;

        // Defaults to false, which hides the save button; shareId is only sent with downloads in
        // share mode.
        isShareMode = getIntent().getBooleanExtra("share_mode", false);
        shareId = getIntent().getStringExtra("shareId");

        initView();
    }

    private void initView() {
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


        tvCreator.setText("创建者：" + currentFileCreator);
        // The size string is parsed to a long and formatted by bytes2kb before display.
        tvSize.setText("文件大小：" + Utils.bytes2kb(NMafStringUtils.toLong(currentFileSize)));
        tvDate.setText("最后修改时间：" + currentFileDate);

        preViewLayout = (RelativeLayout) findViewById(R.id.file_detail_priview);
        preViewLayout.setOnClickListener(this);
        fileName = (TextView) findViewById(R.id.file_detail_name);
        fileName.setText(currentFileName);
        rlFileHeader = (RelativeLayout) findViewById(R.id.file_detail_header);


        rlSave = (RelativeLayout) findViewById(R.id.btn_container_save);

        // Only a shared file can be saved into the user's own pan, so the save container is hidden
        // otherwise.
        if (isShareMode) {
            rlSave.setVisibility(View.VISIBLE);
        } else {
            rlSave.setVisibility(View.GONE);
        }

        btnDownload = (Button) findViewById(R.id.btn_download);
        btnOpen = (Button) findViewById(R.id.btn_open);
        btnOpen.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        progress = (ProgressBar) findViewById(R.id.down_progress);
        tabBottomLayout = (LinearLayout) findViewById(R.id.file_detail_bottom_tab);
        tabBottomLayout.setVisibility(View.VISIBLE);
        progressLayout = (LinearLayout) findViewById(R.id.file_detail_download);
        dlgLoading = new SnapLoadingDialog(this);

        // A local file of the same name in the download directory counts as already downloaded, so
        // Open replaces Download.
        File fileDir = getDownloadFile();
        if (fileDir.exists()) {
            btnDownload.setVisibility(Button.INVISIBLE);
            btnOpen.setVisibility(Button.VISIBLE);
        } else {
            btnDownload.setVisibility(Button.VISIBLE);
            btnOpen.setVisibility(Button.INVISIBLE);
        }

        // Preview is offered only for types PanUtils accepts; otherwise the "not previewable" hint
        // is shown in its place.
        if (PanUtils.isCanPreview(currentFileType)) {
            preViewLayout.setVisibility(View.VISIBLE);
        } else {
            preViewLayout.setVisibility(View.INVISIBLE);
            tvPriview.setVisibility(View.VISIBLE);
        }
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open:
                // 执行打开操作
                File fileDir = getDownloadFile();
                Intent intent = new Intent();
                // 加入Flag：FLAG_ACTIVITY_NEW_TASK，以及读写URI的授权
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // The MIME type is guessed from the file extension so the system can choose a
                // viewer app.
                String type = SnapUIUtils.getMIMEType(fileDir.getName());
                intent.setDataAndType(
                        FileUtil.getUriForFile(getActivity(), fileDir),
                        type);
                // The receiving app needs these grants to read the content URI returned by
                // getUriForFile.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mContext.startActivity(intent);

                break;

            case R.id.btn_download:
                // The bottom bar is swapped for the progress row before the request starts; the
                // download callbacks swap them back.
                tabBottomLayout.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                try {
                    downloadFile(downLoadUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Covers synchronous failures such as the invalid-name check in downloadFile,
                    // which happen before any callback could restore the layout.
                    tabBottomLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.INVISIBLE);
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

    //保存文件到我的网盘
    private void saveToPersonalPan() {

        // Without a network nothing is sent and only a toast is shown.
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(getActivity(), getResources().getString(R.string.network_error));
            return;
        }

        List<FileSaveParamsVO> paramVOList = new ArrayList<FileSaveParamsVO>();

        RequestParams params = new RequestParams();
        // Uses the FileVO's id, name and size; the request carries a one-element list serialized
        // to JSON under "params".
        FileSaveParamsVO paramVO = new FileSaveParamsVO(
                mFileVO.getId(),
                mFileVO.getName(),
                "0",
                mFileVO.getSizeInBytes(),
                "0");
        paramVOList.add(paramVO);
        params.put("params", MyJsonUtils.toJsonStr(paramVOList));

        SnapHttpClient.postDirect(UrlConstant.getPanSaveBatchUrl(),
                params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // A missing errcode reads as -1 and falls through to the generic
                            // failure toast.
                            int code = MyJsonUtils.getInt(response, "errcode", -1);
                            MyJsonUtils.getString(response, "errmsg");
                            if (code == 0) {
                                SnapToast.showToast(getActivity(), "成功保存到我的文件");
                            } else if (PanUtils.PanErrorCode.FILE_BEYOND_LIMIT == code) {
                                SnapToast.showToast(getActivity(), "超出网盘限制");
                            } else {
                                SnapToast.showToast(getActivity(), "保存到我的文件失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        SnapToast.showToast(getActivity(), "保存到我的文件失败");
                    }

                }
        );

    }

    public void downloadFile(String url) throws Exception {
        String[] allowedContentTypes = new String[]{".*"};
        params = new RequestParams();
        params.put("id", currentFileUid);
        if (isShareMode) {
            params.put("shareId", shareId);
        }
        final File file = getDownloadFile();
        // Rejects names whose resolved file escapes the download directory; for example a name of
        // ".." keeps ".." as its last segment, so the canonical file becomes the directory's
        // parent and its parent no longer matches, and an IOException is thrown.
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
        SnapHttpClient.getPan(url, params, new FileAsyncHttpResponseHandler(file, false, false) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // The partial file is removed so initView's exists() check won't offer Open on a
                // later visit.
                getDownloadFile().delete();
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
                tabBottomLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                tabBottomLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.INVISIBLE);
                // On success the layout is restored and Open replaces Download, matching what
                // initView shows for an existing file.
                Toast.makeText(mContext, "已下载到\n" + getFileDownLoadPath().getAbsolutePath(), Toast.LENGTH_LONG).show();
                btnDownload.setVisibility(Button.INVISIBLE);
                btnOpen.setVisibility(Button.VISIBLE);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Shows raw byte counts against the stored total, e.g. "524288/1048576", rather
                // than the totalSize argument.
                tvProgress.setText(bytesWritten + "/" + currentFileSize);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });


    }

}
