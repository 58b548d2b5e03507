/*
 * Shows one folder of an online disk (personal or group, chosen by the "onlineDiskType" extra) as
 * a pull-to-refresh file list, with a header list of upload jobs for that folder above the files.
 * onCreate builds views, wires listeners, then reads the launch extras and asks the presenter for
 * upload jobs and files; the presenter answers through the View callbacks such as showFileList and
 * showLoading/hideLoading. Opening a subfolder starts a new instance of this activity with the
 * same chat, group and user context, so each folder level sits on the back stack. Upload progress
 * arrives as UploadMsg UI events and updates the header adapter; a finished upload reloads the
 * file list.
 */
package com.neusoft.snap.onlinedisk.personalonlinedisk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.onlinedisk.CreateFolderActivity;
import com.neusoft.snap.activities.onlinedisk.FileDetailActivity;
import com.neusoft.snap.activities.onlinedisk.MoveFolderOrFileActivity;
import com.neusoft.snap.onlinedisk.FileAdapter;
import com.neusoft.snap.onlinedisk.base.BaseOnlineDiskActivity;
import com.neusoft.snap.onlinedisk.common.OnlineDiskConstant;
import com.neusoft.snap.onlinedisk.multiselect.MultiSelectActivity;
import com.neusoft.snap.onlinedisk.rename.ReNameActivity;
import com.neusoft.snap.upload.UploadConstant;
import com.neusoft.snap.upload.UploadJobAdapter;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.vo.FileVO;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：个人网盘
 */
public class PersonalOnlineDiskActivity extends BaseOnlineDiskActivity<PersonalOnlineDiskContract.View, PersonalOnlineDiskPresenter> implements PersonalOnlineDiskContract.View, View.OnClickListener {

    /**
     * 是否可以选择文件夹
     */
    private boolean mSelectMode = false;

    /**
     * Title bar; its right layout starts the image picker, and showSearchView/hideSearchView hide
     * and show that right layout.
     */
    private SnapTitleBar mTitleBar;
    private SearchEditText mSarchEdt;
    private ImageView mSortIv;
    private ImageView mMultiIv;
    private ImageView mCreateIv;
    /**
     * Row holding the sort, multi-select and create icons; it is hidden during search and shown
     * again when the search text is cleared.
     */
    private View mOperateLayout;
    private PullToRefreshListViewGai mFileListView;
    /**
     * Header view that wraps mUploadListView; it is removed from mFileListView while searching and
     * added back when the search is cleared.
     */
    private View mUploadHeaderView;
    private UploadJobAdapter mUploadAdapter;
    private NoScrollListView mUploadListView;
    private FileAdapter mFileAdapter;
    /**
     * Created on the first delete request and then reused for every later one;
     * getConfirmDeleteFileDialog resets its text and OK action each time.
     */
    private SnapConfirmDialog mConfirmDeleteFileDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initView must run first because initListener and initData use
        // the views, and initData's presenter calls may reach showFileList, which needs
        // mFileListView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_disk_act);
        initView();
        initListener();
        initData(savedInstanceState);
    }

    /**
     * Reads every value from the launch Intent using the keys written by actionStartActivity. A
     * missing string extra gives null and a missing "selectMode" gives false. Both presenter
     * requests pass isRefresh false, so loading is shown through showLoading() rather than the
     * pull-to-refresh indicator.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // 获取要显示的文件夹ID
        mCurrentPathId = getIntent().getStringExtra("mCurrentPathId");
        // 获取要显示的文件夹名称
        mCurrentPathName = getIntent().getStringExtra("mCurrentPathName");
        // 是否可以选择文件夹
        mSelectMode = getIntent().getBooleanExtra("selectMode", false);
        // 网盘类型：个人网盘，群网盘，工作网盘
        mOnlineDiskType = getIntent().getStringExtra("onlineDiskType");
        // 群聊还是单聊
        mChatType = getIntent().getStringExtra("chatType");
        // 群ID
        mGroupId = getIntent().getStringExtra("groupId");
        // 群创建者
        mCreatorId = getIntent().getStringExtra("creatorId");
        // 当前用户ID
        mCurrentUserId = getIntent().getStringExtra("currentUserId");
        // 目标用户ID
        mTargetUserId = getIntent().getStringExtra("targetUserId");

        // 设置显示的文件夹名称
        mTitleBar.setTitle(mCurrentPathName);

        // 请求上传文件的任务
        mPresenter.getUploadJob(mOnlineDiskType, mCurrentPathId,
                mChatType, mGroupId, mCurrentUserId, mTargetUserId);

        // 请求文件列表
        mPresenter.loadFiles(mOnlineDiskType, mCurrentPathId,
                mChatType, mGroupId, mCurrentUserId, mTargetUserId, false);
    }

    @Override
    public void initView() {
        // Views are found by id in online_disk_act, so every id used here must exist in that
        // layout.
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mSarchEdt = (SearchEditText) findViewById(R.id.search_edt);
        mSortIv = (ImageView) findViewById(R.id.online_disk_sort_iv);
        mMultiIv = (ImageView) findViewById(R.id.online_disk_multi_iv);
        mCreateIv = (ImageView) findViewById(R.id.online_disk_create_iv);
        mFileListView = (PullToRefreshListViewGai) findViewById(R.id.online_disk_file_list);
        mFileListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mOperateLayout = findViewById(R.id.online_disk_operate_layout);
        // Inflating with the list as parent but attachToRoot false gives the header list-view
        // layout params without adding it; addHeaderView below does the attaching.
        mUploadHeaderView = LayoutInflater.from(getActivity()).
                inflate(R.layout.online_disk_upload_header, mFileListView, false);
        mUploadListView = (NoScrollListView) mUploadHeaderView.findViewById(R.id.online_disk_upload_listview);
        // Starts empty; jobs arrive through showAddUploadJobView or UPLOAD_WAITING events.
        mUploadAdapter = new UploadJobAdapter(getActivity(), new ArrayList<UploadTaskVO>(0));
        mUploadListView.setAdapter(mUploadAdapter);
        mFileListView.addHeaderView(mUploadHeaderView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalOnlineDiskActivity.this.finish();
            }
        });

        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the multiple-selection image picker with 9 as the maximum count; the
                // picker's result returns through onActivityResult to the presenter.
                ImageSelectorActivity.start(getActivity(), 9, ImageSelectorActivity.MODE_MULTIPLE,
                        false, false, true,false);
            }
        });

        mFileListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefresh true makes hideLoading(true) end the pull-to-refresh animation instead
                // of hiding the full loading view.
                mPresenter.loadFiles(mOnlineDiskType, mCurrentPathId,
                        mChatType, mGroupId, mCurrentUserId, mTargetUserId, true);
            }
        });

        mSortIv.setOnClickListener(this);
        mCreateIv.setOnClickListener(this);
        mMultiIv.setOnClickListener(this);

        mSarchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. Empty text restores the header and operate row and
                // redraws the list the presenter already holds, without a new request. Any other
                // text starts a search for the whole string on each keystroke.
                if (TextUtils.isEmpty(s)) {
                    hideSearchView();
                    showFileList(mPresenter.getFileList());
                } else {
                    showSearchView();
                    mPresenter.searchFile(mOnlineDiskType, s.toString(), mChatType, mGroupId, mCurrentUserId, mTargetUserId);
                }
            }
        });
    }

    @Override
    public PersonalOnlineDiskPresenter initPresenter() {
        // Supplies this screen's presenter instance.
        return new PersonalOnlineDiskPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.online_disk_create_iv:
                // 新建文件夹
                Intent createIntent = new Intent(getActivity(), CreateFolderActivity.class);
                createIntent.putExtra(PanUtils.CURRENT_PATH_ID, mCurrentPathId);
                // Only "onlineDiskGroup" maps to GROUP_PAN; any other disk type, including null,
                // is sent as PERSONAL_PAN.
                createIntent.putExtra(PanUtils.PAN_TYPE, TextUtils.equals("onlineDiskGroup", mOnlineDiskType)
                        ? PanUtils.GROUP_PAN : PanUtils.PERSONAL_PAN);
                createIntent.putExtra(PanUtils.MESSAGE_TYPE, mChatType);
                createIntent.putExtra(PanUtils.GROUP_ID, mGroupId);
                createIntent.putExtra(PanUtils.PERSONAL_ID, mCurrentUserId);
                createIntent.putExtra(PanUtils.TARGETUSER_ID, mTargetUserId);
                startActivity(createIntent);
                break;
            case R.id.online_disk_multi_iv:
                // 多选的时候
                if (mPresenter.getFileList() != null && !mPresenter.getFileList().isEmpty()) {
                    MultiSelectActivity.actionStartActivity(getActivity(), mPresenter.getFileList(),
                            mCurrentPathId, mCurrentPathName, mOnlineDiskType, mChatType, mGroupId, mCreatorId, mCurrentUserId, mTargetUserId);
                }
                break;
            case R.id.online_disk_sort_iv:
                // 排序，目前只是根据时间进行排序
                mPresenter.sortFiles(mSortType);
                // The presenter sorts with the current value, and only then is the value flipped,
                // so taps alternate. Example: if mSortType is SORT_TIME_ASC, this tap sorts
                // ascending and the next one sorts by SORT_TIME_DESC. Any value other than
                // SORT_TIME_ASC, including null, flips to SORT_TIME_ASC.
                mSortType = TextUtils.equals(OnlineDiskConstant.SORT_TIME_ASC, mSortType) ?
                        OnlineDiskConstant.SORT_TIME_DESC : OnlineDiskConstant.SORT_TIME_ASC;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, from any request code, is passed to the presenter together with this
        // folder's context so it can act on the current folder.
        mPresenter.result(requestCode, resultCode, data, mOnlineDiskType,
                mCurrentPathId, mChatType, mGroupId, mCurrentUserId, mTargetUserId);
    }

    /**
     * 根据事件触发更新UI界面
     */
    @UIEventHandler(UIEventType.UploadMsg)
    public void eventOnUploadMsg(UIEvent uiEvent) {

        // Receives UploadMsg events; the "uploadMsgType" int chooses the branch, and event types
        // that match none of the branches are ignored.
        int uploadMsgType = uiEvent.getInt("uploadMsgType");
        if (UploadConstant.UPLOAD_WAITING == uploadMsgType) {
            // 添加上传文件的任务
            UploadTaskVO uploadJob = (UploadTaskVO) uiEvent.getData("uploadJob");
            // A new job is shown only on the screen whose folder id equals the job's upload path,
            // so screens for other folders lower in the back stack skip it.
            if (uploadJob != null && mUploadAdapter != null &&
                    TextUtils.equals(mCurrentPathId, uploadJob.getUploadPathID())) {
                mUploadAdapter.addJob(uploadJob);
            }
        } else if (UploadConstant.UPLOAD_PROGRESSING == uploadMsgType) {
            // 更新上传文件的进度
            String uploadId = (String) uiEvent.getData("uploadId");
            // The progress value is cast to Integer and unboxed into an int.
            int uploadProgress = (Integer) uiEvent.getData("uploadProgress");
            if (mUploadAdapter != null) {
                // Progress updates match the job by uploadId and pass an empty message.
                mUploadAdapter.updateJob(UploadConstant.UPLOAD_PROGRESSING, uploadId, uploadProgress, "");
            }

        } else if (UploadConstant.UPLOAD_FAILED == uploadMsgType) {
            // 更新上传文件失败
            String uploadId = (String) uiEvent.getData("uploadId");
            String uploadMsg = (String) uiEvent.getData("uploadMsg");
            if (uploadId != null && mUploadAdapter != null) {
                // A failure is recorded with progress 0 and the event's message so the adapter can
                // show why it failed.
                mUploadAdapter.updateJob(UploadConstant.UPLOAD_FAILED, uploadId, 0, uploadMsg);
            }

        } else if (UploadConstant.UPLOAD_FINISH == uploadMsgType) {
            // 上传完成，移除任务并刷新文件列表
            String uploadId = (String) uiEvent.getData("uploadId");
            if (mUploadAdapter != null) {
                mUploadAdapter.deleteJob(uploadId);
            }
            // The request entry is removed from the shared static map even when no adapter exists,
            // and the list is then reloaded with isRefresh false so the uploaded file appears.
            UploadConstant.uploadRequestMap.remove(uploadId);
            mPresenter.loadFiles(mOnlineDiskType, mCurrentPathId, mChatType, mGroupId, mCurrentUserId, mTargetUserId, false);
        } else if (UploadConstant.UPLOAD_CANCEL == uploadMsgType) {
            if (mUploadAdapter != null) {
                // Cancel only redraws the upload list.
                mUploadAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 打开当前页面
     *
     * @param currentPathId   要显示的文件夹ID
     * @param currentPathName 要显示的文件夹名称
     * @param onlineDiskType  网盘类型：个人网盘，群网盘，工作网盘
     * @param selectMode      是否可选择文件夹
     * @param chatType        群聊还是单聊
     * @param groupId         群ID
     * @param creatorId       群创建者
     * @param currentUserId   当前用户ID
     * @param targetUserId    目标用户ID
     */
    public static void actionStartActivity(Context context, String currentPathId, String currentPathName, String onlineDiskType,
                                           boolean selectMode, String chatType, String groupId, String creatorId, String currentUserId, String targetUserId) {
        // A null context returns without starting anything.
        if (context == null) return;
        // The extra keys written here are exactly those initData reads back; renaming one on
        // either side breaks the hand-off.
        Intent intent = new Intent(context, PersonalOnlineDiskActivity.class);
        intent.putExtra("onlineDiskType", onlineDiskType);
        intent.putExtra("mCurrentPathId", currentPathId);
        intent.putExtra("mCurrentPathName", currentPathName);
        intent.putExtra("selectMode", selectMode);
        intent.putExtra("chatType", chatType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("creatorId", creatorId);
        intent.putExtra("currentUserId", currentUserId);
        intent.putExtra("targetUserId", targetUserId);
        context.startActivity(intent);
    }

    @Override
    public void showFileList(List<FileVO> fileList) {
        // A null list leaves the current adapter in place. Otherwise a new adapter replaces the
        // old one, so each call redraws the whole list.
        if (fileList != null) {
            mFileAdapter = new FileAdapter(fileList, mOnlineDiskType);
            // Only group disks get the creator id and the presenter's admin list.
            if (TextUtils.equals("onlineDiskGroup", mOnlineDiskType)) {
                mFileAdapter.setmCreatorId(mCreatorId);
                mFileAdapter.setAdminList(mPresenter.getmAdminList());
            }
            mFileAdapter.setOnItemClickListener(mOnItemClickListener);
            mFileListView.setAdapter(mFileAdapter);
        }
    }

    @Override
    public void showAddUploadJobView(UploadTaskVO uploadTask) {
        if (mUploadAdapter != null) {
            mUploadAdapter.addJob(uploadTask);
        }
    }

    @Override
    public void showSearchView() {
        mTitleBar.hideRightLayout();
        mOperateLayout.setVisibility(View.GONE);
        if (mUploadHeaderView != null) {
            mFileListView.removeHeaderView(mUploadHeaderView);
        }
    }

    @Override
    public void hideSearchView() {
        mTitleBar.showRightLayout();
        mOperateLayout.setVisibility(View.VISIBLE);
        if (mUploadHeaderView != null) {
            mFileListView.addHeaderView(mUploadHeaderView);
        }
    }

    @Override
    public void showFailedView(String failedMsg) {
        SnapToast.showToast(getActivity(), failedMsg);
    }

    /**
     * Handles taps on file rows: "dir" rows open a deeper folder screen, "file" rows open an image
     * viewer or the detail page, and other types do nothing.
     */
    private FileAdapter.OnItemClickListener mOnItemClickListener = new FileAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, FileVO file, int position) {
            // For a folder, a new screen opens for that folder, passing on the disk type, select
            // mode, chat and user context.
            if (file != null) {
                if (TextUtils.equals("dir", file.getFileType())) {
                    // 如果该文件是文件夹类型，则打开个人网盘
                    PersonalOnlineDiskActivity.actionStartActivity(getActivity(), file.getId(),
                            file.getName(), mOnlineDiskType, mSelectMode, mChatType, mGroupId, mCreatorId, mCurrentUserId, mTargetUserId);
                } else if (TextUtils.equals("file", file.getFileType())) {
                    // Images open in ImagePagerActivity as a one-element URL array at position 0,
                    // built from the file's uid.
                    if (MyImageUtils.isImageMessageByExt(file
                            .getType())) {
                        List<String> photoUrls = new ArrayList<String>();
                        // 获得图片云端地址
                        String url = UrlConstant.getPanActualImageUrl(file
                                .getUid());
                        photoUrls.add(url.toString());
                        int currentPosition = 0;
                        String[] urls = photoUrls.toArray(new String[photoUrls
                                .size()]);
                        Intent intent = new Intent(getActivity(),
                                ImagePagerActivity.class);
                        // 图片的地址
                        intent.putExtra("image_urls",
                                urls);
                        // 当前所点位置
                        intent.putExtra("position",
                                currentPosition);
                        startActivity(intent);
                    } else {
                        // Non-image files open FileDetailActivity with the FileVO serialized.
                        // "ownerName" is added only when a current user record exists, and it
                        // holds the current user's name.
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),
                                FileDetailActivity.class);
                        Bundle bundle = new Bundle();
                        if (UserProfileManager.getInstance().getCurrentUserInfo() != null) {
                            String currentFileCreator = UserProfileManager.getInstance()
                                    .getCurrentUserInfo().getUserName();
                            bundle.putString("ownerName", currentFileCreator);
                        }
                        bundle.putSerializable("fileVO", file);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        }

        @Override
        public void onMoreImgClick(View view, FileVO file, int position) {
            // The "more" icon opens the per-file operation dialog.
            if (file != null) {
                showFileOperatorDialog(file);
            }
        }
    };

    /**
     * Builds a fresh dialog on every call, so no state is carried between files.
     */
    private void showFileOperatorDialog(final FileVO file) {
        if (file == null) return;
        final Dialog mDialog = new Dialog(getActivity(), R.style.TipDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_pan_file_operate);
        TextView dialogTitle = (TextView) mDialog.findViewById(R.id.pan_operate_title);
        RelativeLayout rl_delete = (RelativeLayout) mDialog.findViewById(R.id.pan_operate_delete);
        RelativeLayout rl_send = (RelativeLayout) mDialog.findViewById(R.id.pan_operate_send);
        RelativeLayout rl_mail = (RelativeLayout) mDialog.findViewById(R.id.pan_operate_mail);
        RelativeLayout rl_rename = (RelativeLayout) mDialog.findViewById(R.id.pan_operate_rename);
        RelativeLayout rl_share = (RelativeLayout) mDialog.findViewById(R.id.pan_operate_share);
        RelativeLayout rl_move = (RelativeLayout) mDialog.findViewById(R.id.pan_operate_move);
        RelativeLayout rl_cancle = (RelativeLayout) mDialog.findViewById(R.id.pan_operate_cancle);
        // A view keeps one click listener at a time, so each row set to this activity here gets
        // replaced by its own listener below.
        rl_delete.setOnClickListener(PersonalOnlineDiskActivity.this);
        rl_send.setOnClickListener(PersonalOnlineDiskActivity.this);
        rl_mail.setOnClickListener(PersonalOnlineDiskActivity.this);
        rl_rename.setOnClickListener(PersonalOnlineDiskActivity.this);
        rl_share.setOnClickListener(PersonalOnlineDiskActivity.this);
        rl_move.setOnClickListener(PersonalOnlineDiskActivity.this);
        rl_cancle.setOnClickListener(PersonalOnlineDiskActivity.this);

        // 如果是文件夹，不显示发送给移动联络人和私密邮箱
        if (TextUtils.equals("dir", file.getFileType())) {
            rl_send.setVisibility(View.GONE);
            rl_mail.setVisibility(View.GONE);
            rl_share.setVisibility(View.VISIBLE);
        } else {
            rl_share.setVisibility(View.GONE);
        }

        dialogTitle.setText(file.getName());

        rl_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
                // The operation dialog closes before the shared confirm dialog opens; deletion
                // itself waits for the confirm dialog's OK button.
                getConfirmDeleteFileDialog(file).show();
            }
        });

        rl_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });


        rl_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Send and mail show a toast and leave the dialog open.
                SnapToast.showToast(getActivity(), R.string.developing);
            }
        });

        rl_mail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SnapToast.showToast(getActivity(), R.string.developing);
            }
        });

        // 给好友分享目录
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Opens contact selection for sharing this folder, passing null for the two other
                // arguments.
                ContactUtils.goToSelectShareFolderMembers(getActivity(),null,null,file);
            }
        });

        rl_rename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Rename sends "onlineDiskGroup" only when the current disk is a group disk; every
                // other type is sent as "onlineDiskPersonal".
                mDialog.dismiss();
                // The disk type passed follows the disk on screen, group or personal.
                ReNameActivity.actionStartActivity(getActivity(), file,
                        TextUtils.equals("onlineDiskGroup", mOnlineDiskType) ? "onlineDiskGroup" : "onlineDiskPersonal");
            }
        });
        rl_move.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
                // Wraps the single file in a list so the move screen can use the same
                // MOVE_FILE_LIST extra as multi-select, with MULTI_MODE false.
                ArrayList<FileVO> mMoveFileList = new ArrayList<FileVO>();
                mMoveFileList.add(file);
                Intent intent = new Intent(getActivity(), MoveFolderOrFileActivity.class);
                // The target picker always opens at folder id "0" of the personal disk, titled
                // with the my_online_disk string, whatever the current disk type.
                intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
                intent.putExtra(PanUtils.CURRENT_PATH_NAME, getActivity().getString(R.string.my_online_disk));
                intent.putExtra(PanUtils.PAN_TYPE, PanUtils.PERSONAL_PAN);
                //设置要移动的文件
                intent.putExtra(PanUtils.MOVE_FILE_LIST, mMoveFileList);
                // 非多选模式
                intent.putExtra(PanUtils.MULTI_MODE, false);
                startActivity(intent);
            }
        });
        mDialog.show();

    }

    /**
     * 获取确认删除文件的弹出框
     */
    public SnapConfirmDialog getConfirmDeleteFileDialog(final FileVO file) {
        // file must not be null, since its type is read below. Content is set only for "file" and
        // "dir"; any other type keeps whatever text the reused dialog last showed.
        if (mConfirmDeleteFileDialog == null) {
            mConfirmDeleteFileDialog = new SnapConfirmDialog(getActivity());
        }
        if (TextUtils.equals("file", file.getFileType())) {
            mConfirmDeleteFileDialog.setContent(R.string.confirm_delete_from_personal_pan);
        } else if (TextUtils.equals("dir", file.getFileType())) {
            mConfirmDeleteFileDialog.setContent(R.string.confirm_delete_dir_from_pan);
        }
        mConfirmDeleteFileDialog.setTitle(R.string.confirm_tip);
        // The OK listener is replaced on every call, so it always deletes the file from the latest
        // request and not an earlier one.
        mConfirmDeleteFileDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mPresenter.deleteFile(mOnlineDiskType, file);
            }
        });
        return mConfirmDeleteFileDialog;
    }

    @Override
    public void showLoading(boolean isRefresh) {
        // 如果不是下拉刷新，则show loading页面
        if (!isRefresh) {
            // A pull-to-refresh already shows its own indicator, so the full loading view is used
            // only for ordinary loads.
            showLoading();
        }
    }

    /**
     * Must receive the same isRefresh value as the matching showLoading call; a refresh ends with
     * onRefreshComplete, so the pull indicator does not stay visible.
     */
    @Override
    public void hideLoading(boolean isRefresh) {
        // 如果不是下拉刷新，则隐藏loading页面，否则结束下拉刷新
        if (!isRefresh) {
            hideLoading();
        } else {
            mFileListView.onRefreshComplete();
        }
    }
}
