/*
 * Screen that shows one online-disk file and lets the user download it, cancel the download, open
 * it, or save it. actionStartActivity packs the FileVO, a mode and a share id into the intent.
 * onCreate binds the views and listeners, then reads those extras and asks FileDetailPresenter
 * whether the file already exists locally. Clicks are routed to the presenter, and the
 * FileDetailContract.View callbacks implemented here move the screen between three states: idle
 * with a download button, downloading with an animated icon, a progress bar and a cancel button,
 * and done with an open button. The save button appears only in share or group mode.
 */
package com.neusoft.snap.onlinedisk.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUtil;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.PermissionUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.vo.FileVO;

/**
 * <p>Title:FileDetailActivity</p>
 * <p>Description: 文件预览页面 </p>
 */
public class FileDetailActivity extends SnapBaseMvpActivity<FileDetailContract.View, FileDetailPresenter> implements FileDetailContract.View, View.OnClickListener {

    //标示是来自于我的网盘（个人网盘），还是群组网盘（公共网盘）
    public static final String MODE_PERSONAL= "onlineDiskPersonal";
    /**
     * These constants are compared with the "fileDetailMode" extra. MODE_SHARE and MODE_GROUP make
     * the save layout visible, while MODE_PERSONAL or any other value, including null, leaves it
     * hidden.
     */
    public static final String MODE_GROUP= "onlineDiskGroup";
    public static final String MODE_SHARE= "shareMode";
    /**
     * Read from the intent in initData. When the extra is missing it stays null, no file info is
     * shown, and clicks pass null on to the presenter.
     */
    private FileVO mFile;

    private SnapTitleBar mTitleBar;
    private ImageView mFileImg;
    private ImageView mFileDownloadingImg;
    private TextView mFileNameTv;
    private TextView mFileCreatorTv;
    private TextView mFileSizeTv;
    private TextView mFileDateTv;

    private ProgressBar mDownloadProgressBar;
    private View mDownloadLayout;
    private View mCancelDownloadLayout;
    private View mOpenFileLayout;
    private View mSaveFileLayout;
    //从哪里（我的网盘，群组网盘，消息列表）跳转到文件预览界面
    private String mFileDetailMode;
    /**
     * The empty default is overwritten in initData by getStringExtra, which returns null when the
     * extra was not supplied.
     */
    private String mShareId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of the following calls matters. Listeners need the views bound by initView,
        // and initData calls showFileInfo and changes visibilities, so it must run after both.
        setContentView(R.layout.online_disk_file_detail_act);
        initView();
        initListener();
        initData(savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // These keys must match the ones written by actionStartActivity: "file", "shareId" and
        // "fileDetailMode".
        mFile = (FileVO) getIntent().getSerializableExtra("file");
        mShareId = this.getIntent().getStringExtra("shareId");
        mFileDetailMode = this.getIntent().getStringExtra("fileDetailMode");
        if (mFile != null) {
            showFileInfo(mFile);
            // The presenter answers through showFileExistView or showFileNotExistView, which
            // decide whether the download button or the open button is shown.
            mPresenter.checkFileExist(mFile);

            // TextUtils.equals tolerates a null mode and simply returns false, so a missing mode
            // keeps the save layout hidden.
            if(TextUtils.equals(MODE_SHARE,mFileDetailMode) || TextUtils.equals(MODE_GROUP,mFileDetailMode) ){
                mSaveFileLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mFileImg = (ImageView) findViewById(R.id.file_detail_iv);
        mFileDownloadingImg = (ImageView) findViewById(R.id.file_detail_downloading_iv);
        mFileNameTv = (TextView) findViewById(R.id.file_detail_name_tv);
        mFileCreatorTv = (TextView) findViewById(R.id.file_detail_creator_tv);
        mFileSizeTv = (TextView) findViewById(R.id.file_detail_size_tv);
        mFileDateTv = (TextView) findViewById(R.id.file_detail_date_tv);

        mDownloadProgressBar = (ProgressBar) findViewById(R.id.file_detail_progressbar);
        mDownloadLayout = findViewById(R.id.file_detail_download_layout);
        mCancelDownloadLayout = findViewById(R.id.file_detail_cancel_download_layout);
        mOpenFileLayout = findViewById(R.id.file_detail_open_layout);
        mSaveFileLayout = findViewById(R.id.file_detail_save_personal_layout);
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileDetailActivity.this.finish();
            }
        });
        mDownloadLayout.setOnClickListener(this);
        mCancelDownloadLayout.setOnClickListener(this);
        mOpenFileLayout.setOnClickListener(this);
        mSaveFileLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Each of the four action layouts maps to one presenter call. Only the download action
        // also passes the mode and share id, and it calls CIUtil.eventCustom with "DOWNLOAD_FILE".
        if (R.id.file_detail_download_layout == i) {
            mPresenter.downLoadFile(mFileDetailMode, mFile, mShareId);
            CIUtil.eventCustom("DOWNLOAD_FILE");

        } else if (R.id.file_detail_cancel_download_layout == i) {
            mPresenter.cancel();

        } else if (R.id.file_detail_open_layout == i) {
            mPresenter.openFile(mFile, FileDetailActivity.this);

        } else if(R.id.file_detail_save_personal_layout == i){
            mPresenter.saveFile(mFile);
        }
    }

    @Override
    public FileDetailPresenter initPresenter() {
        return new FileDetailPresenter();
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        // With pullToRefresh set to true, both loading methods do nothing, and only the base
        // class's plain showLoading and hideLoading are used.
        if (!pullToRefresh) {
            showLoading();
        }
    }

    @Override
    public void hideLoading(boolean pullToRefresh) {
        if (!pullToRefresh) {
            hideLoading();
        }
    }

    public static void actionStartActivity(String fileDetailMode,Context context, FileVO file,String shareId) {
        // Does nothing when context or file is null. The extras are read back under the same keys
        // in initData.
        if (context != null && file != null) {
            Intent intent = new Intent(context, FileDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("file", file);
            bundle.putString("fileDetailMode", fileDetailMode);
            bundle.putString("shareId", shareId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void showFileInfo(FileVO file) {
        if (file != null) {
            mTitleBar.setTitle(file.getName());
            mFileNameTv.setText(file.getName());
            // The icon comes from getFileIconId using the file's type, so unknown types get the
            // generic pan_file_icon.
            mFileImg.setBackgroundResource(OnlineDiskUtil.getFileIconId(mFile.getType()));
            mFileCreatorTv.setText("创建者：" + file.getDescription());
            // The size string is converted with NMafStringUtils.toLong and then formatted by
            // Utils.bytes2kb.
            mFileSizeTv.setText("文件大小：" + Utils.bytes2kb(NMafStringUtils.toLong(file.getSizeInBytes())));
            mFileDateTv.setText("最后修改时间：" + file.getUploadTime());
        }
    }

    @Override
    public void showDownloadStartView() {

        // Glide loads the downloading drawable into a separate overlay image, which is swapped in
        // for the normal file icon while the download runs.
        Glide.with(this).load(R.drawable.downloading).into(mFileDownloadingImg);

        mFileImg.setVisibility(View.INVISIBLE);
        mFileDownloadingImg.setVisibility(View.VISIBLE);
        //下载按钮、保存按钮隐藏
        mDownloadLayout.setVisibility(View.INVISIBLE);
        // The save button is hidden during the download. It is restored in share or group mode by
        // the success, failure, cancel and permission-denied views.
        mSaveFileLayout.setVisibility(View.INVISIBLE);
        //下载中 ,取消按钮设置为可点击
        mCancelDownloadLayout.setVisibility(View.VISIBLE);
        mDownloadProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDownloadProgress(long bytesWritten, long totalSize) {
        long fileTotalSize = NMafStringUtils.toLong(mFile.getSizeInBytes());
        // The percentage is computed from the size stored in mFile. For example, 512 bytes written
        // of a 2048-byte file gives 512 * 1.0 / 2048 * 100 = 25.
        int progress = (int) (bytesWritten * 1.0 / fileTotalSize * 100);
        mDownloadProgressBar.setProgress(progress);

    }

    @Override
    public void showDownLoadSuccessView(String filePath) {

        // On success the normal icon returns, every download control is hidden, and the open
        // button becomes visible.
        mFileImg.setVisibility(View.VISIBLE);
        mFileDownloadingImg.setVisibility(View.INVISIBLE);
        //下载成功，下载按钮隐藏，下载进度条隐藏，取消下载按钮隐藏，打开按钮可见
        SnapToast.showToast(FileDetailActivity.this, "文件下载成功");

        mDownloadLayout.setVisibility(View.INVISIBLE);
        mCancelDownloadLayout.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setVisibility(View.INVISIBLE);

        if (TextUtils.equals(MODE_SHARE,mFileDetailMode) || TextUtils.equals(MODE_GROUP,mFileDetailMode) ){
            mSaveFileLayout.setVisibility(View.VISIBLE);
        }
        mOpenFileLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void showDownloadFailedView(String failedMsg) {
        SnapToast.showToast(FileDetailActivity.this, failedMsg);

        // Failure, cancellation and permission denial all reset the screen to the idle state.
        // Setting the progress back to 0 means the next download starts from an empty bar.
        mFileImg.setVisibility(View.VISIBLE);
        mFileDownloadingImg.setVisibility(View.INVISIBLE);

        //下载失败则，下载按钮可点击，取消下载按钮不可点击，下载进度条进度为0
        mDownloadLayout.setVisibility(View.VISIBLE);
        mCancelDownloadLayout.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setProgress(0);
        mDownloadProgressBar.setVisibility(View.INVISIBLE);

        if (TextUtils.equals(MODE_SHARE,mFileDetailMode) || TextUtils.equals(MODE_GROUP,mFileDetailMode) ){
            mSaveFileLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showDownCancelView() {
        SnapToast.showToast(FileDetailActivity.this, "已取消");

        mFileImg.setVisibility(View.VISIBLE);
        mFileDownloadingImg.setVisibility(View.INVISIBLE);
        //若取消下载则，下载按钮可点击，取消下载按钮不可点击，下载进度条进度为0
        mDownloadLayout.setVisibility(View.VISIBLE);
        mCancelDownloadLayout.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setProgress(0);
        mDownloadProgressBar.setVisibility(View.INVISIBLE);

        if (TextUtils.equals(MODE_SHARE,mFileDetailMode) || TextUtils.equals(MODE_GROUP,mFileDetailMode) ){
            mSaveFileLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFileExistView() {
        //下载布局不可见，打开按钮可见
        mDownloadLayout.setVisibility(View.INVISIBLE);
        // Only the download and open buttons change here. The cancel button, progress bar and save
        // button keep whatever state they already had.
        mOpenFileLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFileNotExistView() {
        //打开布局不可见，下载按钮可见
        mDownloadLayout.setVisibility(View.VISIBLE);
        mOpenFileLayout.setVisibility(View.INVISIBLE);

    }

    @Override
    public void showGetFileInfoFailedView(String failedMsg) {

    }

    @Override
    public void showSaveSuccessView(String msg) {
        SnapToast.showToast(FileDetailActivity.this, msg);
    }

    @Override
    public void showSaveFailedView(String failedMsg) {
        SnapToast.showToast(FileDetailActivity.this, failedMsg);
    }

    /**
     * 存储权限被拒绝时执行的操作
     */
    @Override
    public void showPermissionFailedView() {

        // A denied storage permission resets the screen exactly like a failed download, and then
        // PermissionUtil.checkStorage is called with this activity.
        mFileImg.setVisibility(View.VISIBLE);
        mFileDownloadingImg.setVisibility(View.INVISIBLE);

        //下载按钮可点击，取消下载按钮不可点击，下载进度条进度为0
        mDownloadLayout.setVisibility(View.VISIBLE);
        mCancelDownloadLayout.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setProgress(0);
        mDownloadProgressBar.setVisibility(View.INVISIBLE);

        if (TextUtils.equals(MODE_SHARE,mFileDetailMode) || TextUtils.equals(MODE_GROUP,mFileDetailMode) ){
            mSaveFileLayout.setVisibility(View.VISIBLE);
        }
        PermissionUtil.checkStorage(FileDetailActivity.this);
    }

}
