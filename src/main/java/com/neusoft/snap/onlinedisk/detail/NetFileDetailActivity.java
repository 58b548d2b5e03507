/*
 * Shows one online-disk file and lets the user download it, cancel the download, open the local
 * copy or save it to their own files. It is started with string extras and builds a provisional
 * FileVO from them. It then asks the presenter whether a complete local copy exists and for the
 * server's file details, which replace the provisional object when they arrive. The presenter
 * reports back through the show callbacks, which toggle which action buttons, icon and progress
 * bar are visible. The visibility of the cancel button doubles as the marker that a download is
 * running.
 */
package com.neusoft.snap.onlinedisk.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.neusoft.snap.utils.PermissionUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.vo.FileVO;

/**
 * 文件详情界面
 */
public class NetFileDetailActivity extends SnapBaseMvpActivity<FileDetailContract.View, FileDetailPresenter> implements FileDetailContract.View, View.OnClickListener {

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
    private String mChatType;
    private String mCurrentUserId;
    private String mTargetUserId;
    private String mFileUid;
    private String mFileId;
    private String mFileSize;
    private String mFileName;

    /**
     * The file every action works on. It is built from the launch extras in initData and then
     * replaced by the server's object in showFileInfo, so clicks and progress after that point use
     * the server's id, name and size.
     */
    private FileVO mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_disk_file_detail_act);
        // initView must run first, because initListener and initData both use the views it looks
        // up.
        initView();
        initListener();
        initData(savedInstanceState);
    }

    /**
     * 初始化Presenter
     *
     * @return Presenter对象
     */
    @Override
    public FileDetailPresenter initPresenter() {
        return new FileDetailPresenter();
    }

    /**
     * 初始化数据
     * 调用时机：onCreate方法中
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // Every value arrives as a string extra from actionStartActivity. The size stays a string
        // and is parsed with NMafStringUtils.toLong wherever a number is needed.
        mChatType = getIntent().getStringExtra("chatType");
        mCurrentUserId = getIntent().getStringExtra("currentUserId");
        mTargetUserId = getIntent().getStringExtra("targetUserId");
        mFileUid = getIntent().getStringExtra("fileUid");
        mFileId = getIntent().getStringExtra("fileId");
        mFileSize = getIntent().getStringExtra("fileSize");
        mFileName = getIntent().getStringExtra("fileName");
        // Provisional file made only from the extras, so the screen can show name, size and local
        // state before the server answers.
        mFile = new FileVO();
        mFile.setId(mFileId);
        mFile.setUid(mFileUid);
        mFile.setSizeInBytes(mFileSize);
        mFile.setName(mFileName);
        initViewVisibility();
        mTitleBar.setTitle(mFileName);
        mFileNameTv.setText(mFileName);
        // The text after the last dot is taken as the extension: "report.v2.pdf" gives "pdf". For
        // a name with no dot, lastIndexOf returns -1, so the substring starts at 0 and the whole
        // name is used.
        String extension = mFileName.substring(mFileName.lastIndexOf(".") + 1);
        mFileImg.setBackgroundResource(OnlineDiskUtil.getFileIconId(extension));
        mFileSizeTv.setText("文件大小：" + Utils.bytes2kb(NMafStringUtils.toLong(mFileSize)));
        // 检查文件是否存在
        mPresenter.checkFileExist(mFile);
        // 获取文件详细信息
        mPresenter.getFileInfo(mFileUid, mChatType, mCurrentUserId, mTargetUserId);
    }

    /**
     * 初始化所有视图可见性
     */
    public void initViewVisibility() {
        // Idle layout before any answer arrives. Download and Open both stay hidden until the
        // existence check picks one, and creator and date stay gone until showFileInfo fills them.
        mFileImg.setVisibility(View.VISIBLE);
        mFileDownloadingImg.setVisibility(View.INVISIBLE);
        mFileNameTv.setVisibility(View.VISIBLE);
        mFileSizeTv.setVisibility(View.VISIBLE);
        mFileCreatorTv.setVisibility(View.GONE);
        mFileDateTv.setVisibility(View.GONE);
        mDownloadProgressBar.setVisibility(View.INVISIBLE);
        mDownloadLayout.setVisibility(View.INVISIBLE);
        mCancelDownloadLayout.setVisibility(View.INVISIBLE);
        mOpenFileLayout.setVisibility(View.INVISIBLE);
        mSaveFileLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化视图
     */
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

    /**
     * 初始化监听器
     */
    @Override
    public void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // All four action buttons share this activity's onClick, which tells them apart by view
        // id.
        mDownloadLayout.setOnClickListener(this);
        mCancelDownloadLayout.setOnClickListener(this);
        mOpenFileLayout.setOnClickListener(this);
        mSaveFileLayout.setOnClickListener(this);
    }

    /**
     * 显示文件详细信息
     *
     * @param file 文件vo对象
     */
    @Override
    public void showFileInfo(FileVO file) {
        if (null != file) {
            // From here on, downloads, progress and the local check use the server's values. The
            // check is rerun, unless a download is running, because the name or size may differ
            // from the extras.
            mFile = file;
            mTitleBar.setTitle(file.getName());
            mFileNameTv.setText(file.getName());
            // The icon is chosen here from the server's type field, whereas initData derived it
            // from the name's extension.
            mFileImg.setBackgroundResource(OnlineDiskUtil.getFileIconId(file.getType()));
            mFileCreatorTv.setText("创建者：" + file.getDescription());
            mFileSizeTv.setText("文件大小：" + Utils.bytes2kb(NMafStringUtils.toLong(file.getSizeInBytes())));
            mFileDateTv.setText("最后修改时间：" + file.getUploadTime());
            mFileCreatorTv.setVisibility(View.VISIBLE);
            mFileDateTv.setVisibility(View.VISIBLE);
            // The cancel button is visible only between showDownloadStartView and the success,
            // failure, cancel or permission views, so this test means no download is running.
            if (mCancelDownloadLayout.getVisibility() != View.VISIBLE) {
                mSaveFileLayout.setVisibility(View.VISIBLE);
                // 检查文件是否存在
                mPresenter.checkFileExist(mFile);
            }
        }
    }

    /**
     * 开始下载时调用
     */
    @Override
    public void showDownloadStartView() {
        // Glide plays the downloading drawable in a separate image view, which takes the place of
        // the file icon until the download ends.
        Glide.with(this).load(R.drawable.downloading).into(mFileDownloadingImg);
        mFileImg.setVisibility(View.INVISIBLE);
        mFileDownloadingImg.setVisibility(View.VISIBLE);
        mDownloadProgressBar.setVisibility(View.VISIBLE);
        mDownloadLayout.setVisibility(View.INVISIBLE);
        mCancelDownloadLayout.setVisibility(View.VISIBLE);
        mSaveFileLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 下载进度调用
     *
     * @param bytesWritten 已经下载的文件大小
     * @param totalSize    文件总大小
     */
    @Override
    public void showDownloadProgress(long bytesWritten, long totalSize) {
        // 进度按本地记录的文件大小计算
        long fileTotalSize = NMafStringUtils.toLong(mFile.getSizeInBytes());
        // Example: 512000 of "1024000" bytes gives 0.5 * 100 = 50; the cast truncates, so 333 of
        // 1000 gives 33. Multiplying by 1.0 first keeps the division in double, so progress does
        // not stay at 0 until the download completes.
        int progress = (int) (bytesWritten * 1.0 / fileTotalSize * 100);
        mDownloadProgressBar.setProgress(progress);
    }

    /**
     * 显示下载成功View
     */
    @Override
    public void showDownLoadSuccessView(String filePath) {
        // After success the Download button stays hidden and Open appears, the same end state the
        // existence check gives for a complete local copy.
        mFileImg.setVisibility(View.VISIBLE);
        mFileDownloadingImg.setVisibility(View.INVISIBLE);
        SnapToast.showToast(this, "文件下载成功");
        mDownloadLayout.setVisibility(View.INVISIBLE);
        mCancelDownloadLayout.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setVisibility(View.INVISIBLE);
        mSaveFileLayout.setVisibility(View.VISIBLE);
        mOpenFileLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示保存成功View
     *
     * @param msg 保存成功提示
     */
    @Override
    public void showSaveSuccessView(String msg) {
        SnapToast.showToast(this, msg);
    }

    /**
     * 显示保存失败View
     *
     * @param failedMsg 失败提示
     */
    @Override
    public void showSaveFailedView(String failedMsg) {
        SnapToast.showToast(this, failedMsg);
    }

    /**
     * 显示下载失败View
     */
    @Override
    public void showDownloadFailedView(String failedMsg) {
        SnapToast.showToast(this, failedMsg);
        // Failure, cancel and permission failure all return to the idle layout with Download shown
        // and the progress bar reset to 0, so a retry starts from an empty bar.
        mFileImg.setVisibility(View.VISIBLE);
        mFileDownloadingImg.setVisibility(View.INVISIBLE);
        mDownloadLayout.setVisibility(View.VISIBLE);
        mCancelDownloadLayout.setVisibility(View.INVISIBLE);
        mSaveFileLayout.setVisibility(View.VISIBLE);
        mDownloadProgressBar.setProgress(0);
        mDownloadProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showDownCancelView() {
        SnapToast.showToast(this, "已取消");
        mFileImg.setVisibility(View.VISIBLE);
        mFileDownloadingImg.setVisibility(View.INVISIBLE);
        mDownloadLayout.setVisibility(View.VISIBLE);
        mCancelDownloadLayout.setVisibility(View.INVISIBLE);
        mSaveFileLayout.setVisibility(View.VISIBLE);
        mDownloadProgressBar.setProgress(0);
        mDownloadProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示文件存在View
     */
    @Override
    public void showFileExistView() {
        // Only the Download and Open buttons change; the icon, progress bar and Save button are
        // left as they are.
        mDownloadLayout.setVisibility(View.INVISIBLE);
        mOpenFileLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示文件不存在View（未下载）
     */
    @Override
    public void showFileNotExistView() {
        mDownloadLayout.setVisibility(View.VISIBLE);
        mOpenFileLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示获取文件信息失败View
     */
    @Override
    public void showGetFileInfoFailedView(String failedMs) {
        SnapToast.showToast(this, failedMs);
    }

    /**
     * 显示权限验证失败View
     */
    @Override
    public void showPermissionFailedView() {
        mFileImg.setVisibility(View.VISIBLE);
        mFileDownloadingImg.setVisibility(View.INVISIBLE);
        mDownloadLayout.setVisibility(View.VISIBLE);
        mCancelDownloadLayout.setVisibility(View.INVISIBLE);
        mSaveFileLayout.setVisibility(View.VISIBLE);
        mDownloadProgressBar.setProgress(0);
        mDownloadProgressBar.setVisibility(View.INVISIBLE);
        // Once the idle layout is restored, the storage permission request is handed to
        // PermissionUtil. Nothing here restarts the download, so the user taps Download again
        // afterwards.
        PermissionUtil.checkStorage(this);
    }

    /**
     * 显示正在加载状态
     *
     * @param pullToRefresh 是否为下拉刷新
     */
    @Override
    public void showLoading(boolean pullToRefresh) {
        // Only the non-pull-to-refresh case shows the base activity's loading indicator. The
        // presenter always passes false, so true is never acted on.
        if (!pullToRefresh) {
            showLoading();
        }
    }

    /**
     * 隐藏正在加载状态
     *
     * @param pullToRefresh 是否为下拉刷新
     */
    @Override
    public void hideLoading(boolean pullToRefresh) {
        if (!pullToRefresh) {
            hideLoading();
        }
    }

    /**
     * view点击事件
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.file_detail_download_layout == id) {
            // Every download from this screen uses the "onlineDiskGroup" mode and an empty share
            // id.
            mPresenter.downLoadFile("onlineDiskGroup", mFile, "");
        } else if (R.id.file_detail_cancel_download_layout == id) {
            mPresenter.cancel();
        } else if (R.id.file_detail_open_layout == id) {
            mPresenter.openFile(mFile, NetFileDetailActivity.this);
        } else if (R.id.file_detail_save_personal_layout == id) {
            mPresenter.saveFile(mFile);
        }
    }

    /**
     * 启动文件详情界面
     *
     * @param context 上下文
     */
    public static void actionStartActivity(Context context, String fileUid, String fileId, String fileSize, String fileName, String chatType,
                                           String currentUserId, String targetUserId) {
        // A null context starts nothing. The extra keys must match those read in initData, because
        // a missing key makes that extra null there.
        if (null != context) {
            Intent intent = new Intent(context, NetFileDetailActivity.class);
            intent.putExtra("fileUid", fileUid);
            intent.putExtra("fileSize", fileSize);
            intent.putExtra("fileId", fileId);
            intent.putExtra("fileName", fileName);
            intent.putExtra("chatType", chatType);
            intent.putExtra("currentUserId", currentUserId);
            intent.putExtra("targetUserId", targetUserId);
            context.startActivity(intent);
        }
    }
}
