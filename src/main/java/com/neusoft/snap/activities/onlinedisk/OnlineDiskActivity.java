/*
 * Shows one folder of the personal online disk and lets the user sort, search, multi-select,
 * create folders and upload into it. onCreate reads the folder id, folder name and send-mode flag
 * from the launching intent, builds the views, attaches listeners and fetches the listing through
 * getAllCategory. A successful listing fills showFileVOs, which the adapter displays, and copies
 * it into mFileVOs, the full listing handed to the multi-select screen; typing a search replaces
 * showFileVOs with searchCategory results, and clearing the box restores it from mFileVOs. Files
 * from the file browser or album are posted by uploadFile, while images from the image selector
 * become queued upload tasks. Annotated UI event handlers reload the listing after folder, rename,
 * delete, move and upload events and keep the upload header list in step.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapExpandTabView;
import com.neusoft.libuicustom.SnapLoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.MyFileUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.adapters.CategoryAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.reponse.CategoryResponse;
import com.neusoft.snap.upload.UploadConstant;
import com.neusoft.snap.upload.UploadJobAdapter;
import com.neusoft.snap.upload.UploadManager;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.vo.FileVO;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on state kept by BaseFileListActivtiy: the current path id and name, sortType, the quota
 * values sizeLimit and totalUsed, the sort comparators and the sort views assigned in initView.
 */
public class OnlineDiskActivity extends BaseFileListActivtiy {

    /**
     * Request codes for startActivityForResult from showDialog, matched in onActivityResult; they
     * share one switch with ImageSelectorActivity.REQUEST_IMAGE, so they must not collide with it
     * or with each other.
     */
    public static final int ACTIVITY_RESULT_FILE = 1;
    public static final int ACTIVITY_RESULT_PHOTO_ALBUM = 2;

    /**
     * Endpoint passed to SnapHttpClient.getPan with a parentId parameter; the initial load,
     * pull-to-refresh and every event-driven reload all use it.
     */
    private String fileListUrl = "filelist"; // 获取目录下文件列表的接口

    private PullToRefreshListViewGai mListView;

    // 上传的Header
    private View mHeaderView;
    /**
     * Shows pending upload tasks through mUploadAdapter inside the header view, so the upload list
     * scrolls with the files; the header is removed while a search is active.
     */
    private NoScrollListView mListViewHeader;
    
    /**
     * Only a successful getAllCategory refills this list, so it keeps the unfiltered, sorted
     * folder listing while showFileVOs holds search results, and it is the source used to restore
     * the list when the search box is emptied.
     */
    private ArrayList<FileVO> mFileVOs = new ArrayList<>();// 用于主界面跳转到多选界面使用（源数据，供多选使用传值）

    private CategoryAdapter categoryAdapter;
    private Context mContext;
    private Dialog dlgLoading = null;

    /**
     * Shared by uploadFile, searchCategory and getAllCategory; each call assigns a new instance
     * before sending, so a later request does not alter the parameters of an earlier one.
     */
    private RequestParams params;
    private RequestHandle mRequestHandle;
    private CategoryResponse categoryResponse;

    // 适配器类型
    private int TYPE_CHAT = 1;
    private int TYPE_PAN = 0;
    /**
     * Set from the "from" intent extra in initView; when it equals TYPE_CHAT the upload button in
     * the title bar is hidden and is not shown again when a search is cleared.
     */
    private int adapterType = TYPE_PAN;

    private String uploadFileUrl = "simpleupload";

    private SnapExpandTabView expandTabView;
    private SnapTitleBar titleBar = null;
    private LinearLayout operateLayout;

    private SearchEditText onlineDiskSearchEdt;

    /**
     * True from uploadFile's onStart until onCancel, onSuccess or onFailure; while it is set, a
     * file returned by the file browser is ignored instead of starting a second upload.
     */
    private boolean uploadFlag = false;

    /**
     * In send mode the activity is registered with PanUtils' activity stack, the upload button and
     * operation bar stay hidden, and getAllCategory skips loading pending upload jobs.
     */
    boolean isPanSendMode = false;
    // 搜索接口
    private String searchFileListUrl = "search";
    /**
     * Latest text of the search box; searchCategory compares the query it was called with against
     * this field and drops replies that no longer match.
     */
    private String searchStr = "";
    /**
     * The list the CategoryAdapter is bound to; it is cleared and refilled in place, so an
     * existing adapter only needs notifyDataSetChanged to show new contents.
     */
    private ArrayList<FileVO> showFileVOs = new ArrayList<>();

    // 上传适配器
    private List<UploadTaskVO> mUploadJobList = new ArrayList<>();
    /**
     * Built over mUploadJobList in initView; getUploadJob later reassigns mUploadJobList to the
     * database result and passes each job to this adapter through addJob.
     */
    private UploadJobAdapter mUploadAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_disk);
        // This id is sent with every listing, upload and create-folder request made from this
        // screen and decides which upload events eventOnUploadMsg accepts.
        currentPathId = getIntent().getStringExtra(PanUtils.CURRENT_PATH_ID);// 当前文件夹的ID
        currentPathName = getIntent().getStringExtra(PanUtils.CURRENT_PATH_NAME);// 当前文件夹的名称
        isPanSendMode = getIntent().getBooleanExtra(PanUtils.PAN_SEND_MODE, false);

        // Only send-mode instances are recorded in PanUtils' activity stack.
        if (isPanSendMode) {
            PanUtils.addToActivityStacks(this);
        }

        // The order matters: initView creates dlgLoading, mListView and sortAnim, which
        // initListeners and the first getAllCategory call use; that first call passes true so the
        // loading dialog shows and a fresh adapter is bound.
        initView();
        initListeners();
        getAllCategory(fileListUrl, currentPathId, true);

    }

    private void initView() {
        mContext = this;

        // 1 when opened from the chat module, otherwise the default 0 for direct entry.
        adapterType = getIntent().getIntExtra("from", TYPE_PAN);// 从聊天模块跳转则为1，直接进入则为0

        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(currentPathName);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGoBack();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opens the image selector; the chosen paths come back in onActivityResult under
                // ImageSelectorActivity.REQUEST_IMAGE as the "outputList" extra, and the tap is
                // also recorded as an UPLOAD_FILE statistics event.
                ImageSelectorActivity.start(getActivity(), 9, 1, false, false, true,
                        false);

                // 上传文件统计
                CIUtil.eventCustom("UPLOAD_FILE");
            }
        });

        if (adapterType == TYPE_CHAT) {
            titleBar.hideRightLayout();
        }

        // One dialog reused by getAllCategory and searchCategory: shown in onStart only when their
        // flag is true and dismissed in onFinish.
        dlgLoading = new SnapLoadingDialog(this);

        onlineDiskSearchEdt = (SearchEditText) findViewById(R.id.onlineDiskSearchEdt);

        mListView = (PullToRefreshListViewGai) findViewById(R.id.mListView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mImgFileSort = (LinearLayout) findViewById(R.id.iv_file_sort);
        mImgSortArrowIV = (ImageView) findViewById(R.id.file_sort_icon);
        // The rotation plays on each tap of the sort button; the arrow drawable is swapped only
        // when it ends, after the click handler has already toggled sortType.
        sortAnim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);// 按时间排序，升降序动画效果
        // 匀速线性插值器
        LinearInterpolator lin = new LinearInterpolator();
        sortAnim.setInterpolator(lin);
        mImgFileMulti = (TextView) findViewById(R.id.iv_file_multi);
        mImgFileCreate = (TextView) findViewById(R.id.iv_file_create);
        operateLayout = (LinearLayout) findViewById(R.id.operate);

        if (isPanSendMode) {
            titleBar.hideRightLayout();
            operateLayout.setVisibility(View.GONE);
        }

        // 上传进度view
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_online_disk, mListView, false);
        // The header is inflated with mListView as parent but not attached, so the same view can
        // be added and removed as a list header as the search text changes.
        mListViewHeader = (NoScrollListView) mHeaderView.findViewById(R.id.list_header_upload);
        mUploadAdapter = new UploadJobAdapter(getActivity(), mUploadJobList);
        mListViewHeader.setAdapter(mUploadAdapter);
        mListView.addHeaderView(mHeaderView);
    }

    private void initListeners() {

        // Pull-to-refresh reloads with flag false: no loading dialog, the existing adapter is kept
        // when there is one, and onFinish ends the refresh animation.
        mListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getAllCategory(fileListUrl, currentPathId, false);

            }
        });

        mImgFileCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //传递跳转至创建文件夹页面的数据（当前路径）
                Intent intent = new Intent(OnlineDiskActivity.this, CreateFolderActivity.class);
                // The create-folder screen gets the current folder id and the personal disk type;
                // its success comes back as a CreateFolderSuccess event that reloads this listing.
                intent.putExtra(PanUtils.CURRENT_PATH_ID, currentPathId);
                intent.putExtra(PanUtils.PAN_TYPE, PanUtils.PERSONAL_PAN);
                startActivity(intent);
            }
        });

        // Opens the multi-select screen only when the folder listing is non-empty, and passes the
        // full mFileVOs rather than the possibly filtered showFileVOs.
        mImgFileMulti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFileVOs.size() != 0) {
                    Intent intent = new Intent(OnlineDiskActivity.this, MultiFileActivity.class);
                    intent.putExtra(PanUtils.MULTI_FILE_LIST, mFileVOs);
                    intent.putExtra(PanUtils.CURRENT_PATH_NAME, currentPathName);
                    intent.putExtra(PanUtils.PAN_TYPE, PanUtils.PERSONAL_PAN);
                    intent.putExtra(PanUtils.CURRENT_PATH_ID, currentPathId);
                    startActivity(intent);
                }
            }
        });

        sortAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // Runs after the click handler has flipped sortType, so descending order gets the up
            // arrow and ascending order the down arrow.
            @Override
            public void onAnimationEnd(Animation animation) {
                mImgSortArrowIV.clearAnimation();
                if (sortType.equals(PanUtils.SORT_TIME_DESC)) {// 降序，设置升序按钮
                    mImgSortArrowIV.setBackgroundResource(R.drawable.time_sort_up_arrow);
                } else if (sortType.equals(PanUtils.SORT_TIME_ASC)) {
                    mImgSortArrowIV.setBackgroundResource(R.drawable.time_sort_down_arrow);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starts the arrow animation, flips sortType between SORT_TIME_DESC and SORT_TIME_ASC,
        // then reorders the lists; a sortType holding any other value is left as it is and the
        // lists are sorted by it unchanged.
        mImgFileSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImgSortArrowIV.startAnimation(sortAnim);
                if (sortType.equals(PanUtils.SORT_TIME_DESC)) {// 降序，改为升序
                    sortType = PanUtils.SORT_TIME_ASC;
                } else if (sortType.equals(PanUtils.SORT_TIME_ASC)) {// 升序，改为降序
                    sortType = PanUtils.SORT_TIME_DESC;
                }
                sortFileList();
            }
        });

        onlineDiskSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit re-evaluates the text: non-empty text removes the upload header, hides the
            // upload button and operation bar and searches with the loading dialog; empty text
            // brings those back, except in send mode, and shows the full listing again.
            @Override
            public void afterTextChanged(Editable s) {
                searchStr = s.toString();
                if (!TextUtils.isEmpty(searchStr)) {
                    mListView.removeHeaderView(mHeaderView);
                    titleBar.hideRightLayout();
                    operateLayout.setVisibility(View.GONE);
                    searchCategory(searchFileListUrl, true, searchStr);
                } else {
                    // The header comes back before the list contents are restored, so the upload
                    // list reappears above the files.
                    if (mHeaderView != null) mListView.addHeaderView(mHeaderView);
                    if (!isPanSendMode) {
                        if (adapterType != TYPE_CHAT) titleBar.showRightLayout();
                        operateLayout.setVisibility(View.VISIBLE);
                    }
                    // Copying from mFileVOs restores the unfiltered, already sorted folder listing
                    // without a network request.
                    showFileVOs.clear();
                    showFileVOs.addAll(mFileVOs);
                    if (categoryAdapter == null) {
                        categoryAdapter = new CategoryAdapter(OnlineDiskActivity.this, showFileVOs, currentPathId,
                                isPanSendMode);
                        mListView.setAdapter(categoryAdapter);
                    } else {
                        // Search mode is switched off on the adapter before it redraws the
                        // restored listing.
                        categoryAdapter.setSearchMode(false);
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void doGoBack() {
        finish();
    }

    /**
     * Offers two upload sources; each choice dismisses the dialog first and then starts an
     * activity for result with its own request code.
     */
    private void showDialog() {
        final Dialog mDialog = new Dialog(this, R.style.TipDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_pan_upload);
        RelativeLayout rl_pic = (RelativeLayout) mDialog.findViewById(R.id.pan_upload_pic);
        RelativeLayout rl_file = (RelativeLayout) mDialog.findViewById(R.id.pan_upload_file);
        rl_file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                //上传文件
                Intent intent = new Intent();
                // The file browser opens at the external storage root, marked as root and named
                // "存储卡"; the chosen file's path comes back as the PanUtils.FILE_PATH extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("pathId", "0");
                intent.putExtra(PanUtils.FILE_PATH, Environment.getExternalStorageDirectory().getPath());
                intent.putExtra(PanUtils.FILE_NAME, "存储卡");
                intent.putExtra(PanUtils.IS_ROOT, true);
                intent.setClass(OnlineDiskActivity.this, UploadLocalFileActivity.class);
                startActivityForResult(intent, ACTIVITY_RESULT_FILE);
            }
        });
        rl_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent;
                if (Build.VERSION.SDK_INT < 19) {// 19在以上的SDK版本相册应用SQL语句更改为：Images.Media.EXTERNAL_CONTENT_URI
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                } else {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(intent, ACTIVITY_RESULT_PHOTO_ALBUM);
            }
        });
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker or selector does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case ACTIVITY_RESULT_FILE:
                if (data != null) {
                    String filePath = data.getStringExtra(PanUtils.FILE_PATH);
                    if (NMafStringUtils.isEmpty(filePath)) {
                        Toast.makeText(this, "找不到文件", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An upload started by uploadFile is still running, so this selection is
                    // dropped.
                    if (uploadFlag) return;

                    File file = new File(filePath);
                    // The file must fit into the remaining quota sizeLimit - totalUsed from the
                    // last listing; for example sizeLimit 1073741824 and totalUsed 1073741000
                    // leave 824 bytes, so a 1000-byte file is refused. With sizeLimit -1 this test
                    // is skipped and only the per-file maximum below applies.
                    if (file.length() > sizeLimit - totalUsed && sizeLimit != -1L) {// 剩余空间不够
                        SnapToast.showToast(this, getResources().getString(R.string.pan_out_of_limit));
                        return;
                    }
                    if (file.length() > PanUtils.UPLOAD_FILE_MAX_SIZE) {
                        SnapToast.showToast(this, getResources().getString(R.string.pan_file_size_out_of_limit_cannot_upload));
                        return;
                    }

                    uploadFile(uploadFileUrl, currentPathId, new File(filePath));
                }
                break;
            case ACTIVITY_RESULT_PHOTO_ALBUM:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    // MyFileUtils converts the picked Uri to a file path; an empty result stops
                    // here with a toast, before any file length is read.
                    String localSelectPath = MyFileUtils.getFilePathFromUri(selectedImage);

                    if (NMafStringUtils.isEmpty(localSelectPath)) {
                        Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    File file = new File(localSelectPath);
                    if (file.length() > sizeLimit - totalUsed && sizeLimit != -1L) {// 剩余空间不够
                        SnapToast.showToast(this, getResources().getString(R.string.pan_out_of_limit));
                        return;
                    } else if (file.length() > PanUtils.UPLOAD_FILE_MAX_SIZE) {
                        SnapToast.showToast(this, getResources().getString(R.string.pan_file_size_out_of_limit_cannot_upload));
                        return;
                    }

                    uploadFile(uploadFileUrl, currentPathId, new File(localSelectPath));
                }
                break;
            case ImageSelectorActivity.REQUEST_IMAGE:
                if (data != null) {
                    // Here each selected image is not posted directly: it becomes an UploadTaskVO
                    // that is added to UploadManager, stored through SnapDBManager and announced
                    // with an event, and the upload header shows its progress.
                    ArrayList<String> imageList = (ArrayList<String>) data.getSerializableExtra("outputList");

                    String myUserID = UserProfileManager.getInstance().getCurrentUserId();
                    // 循环上传
                    if (imageList != null && imageList.size() > 0) {
                        for (String localSelectPath : imageList) {
                            if (!TextUtils.isEmpty(localSelectPath)) {
                                // 数据非空，上传
                                RequestParams params = new RequestParams();
                                // A local RequestParams shadows the field, so each queued task
                                // keeps its own parameters.
                                File file = new File(localSelectPath);
                                params.put("pathId", currentPathId);
                                try {
                                    params.put("mfiles", file);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }

                                // The user id, the "psersonalPan" tag and currentPathId are the
                                // same keys getUploadJob uses to read unfinished jobs back from
                                // the database for this folder.
                                final UploadTaskVO uploadTask = new UploadTaskVO(myUserID, "psersonalPan",
                                        UrlConstant.getPanUploadUrl(), params, localSelectPath, file.getName(), currentPathId);
                                UploadManager.getInstance().addUploadTask(uploadTask);
                                SnapDBManager.getInstance(SnapApplication.getApplication()).insertUploadJob(uploadTask);

                                // 发送广播
                                UIEvent event = new UIEvent();
                                // uploadMsgType 6 reaches eventOnUploadMsg, which adds the task to
                                // the header list when its path matches the folder being shown.
                                event.setType(UIEventType.UploadMsg);
                                event.putData("uploadMsgType", 6);
                                event.putData("uploadJob", uploadTask);
                                UIEventManager.getInstance().broadcast(event);
                            }
                        }
                    }
                }
                break;

        default:
            break;
            }
        }
    }

    // 上传单个文件到指定目录
    private void uploadFile(String url, String pathId, File file) {
        // Posts one file as the multipart field "mfiles" with pathId to the simple-upload
        // endpoint; progress goes to the title bar and out as UploadProgressNotice events with
        // type 2, onFinish broadcasts type 3, and a reply with errcode "0" reloads the folder.
        if (!CheckNetUtil.isNetworkAvailable()) {
            Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            params = new RequestParams();
            params.put("pathId", pathId);
            try {
                params.put("mfiles", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The same event object is filled and broadcast for every progress step and for the
            // final finish notice.
            final UIEvent event = new UIEvent();
            event.setType(UIEventType.UploadProgressNotice);
            mRequestHandle = SnapHttpClient.postPan(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    uploadFlag = true;
                    titleBar.setRightLayoutText("取消");
                }

                @Override
                public void onCancel() {
                    uploadFlag = false;
                    titleBar.setTitle(currentPathName);
                    titleBar.setRightLayoutText("");
                    titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                    SnapToast.showToast(OnlineDiskActivity.this, "取消成功");
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    if (bytesWritten <= totalSize) {
                        // The percentage is truncated: 512 of 2048 bytes gives (512 * 1.0 / 2048)
                        // * 100 = 25, shown as "上传25%"; readings with bytesWritten above totalSize
                        // are skipped.
                        int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                        titleBar.setTitle("上传" + String.valueOf(count) + "%");
                        Log.e("wm_upload", bytesWritten + "/" + totalSize);
                        event.putData("type", 2);
                        event.putData("progressMsg", "上传" + String.valueOf(count) + "%");
                        UIEventManager.getInstance().broadcast(event);
                    }
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    try {
                        String code = response.getString("errcode");
                        String msg = response.getString("errmsg");

                        // 上传完成
                        uploadFlag = false;
                        // Upload state and the title bar are reset before errcode is checked, so
                        // they recover whether the server accepted the file or returned an error.
                        titleBar.setTitle(currentPathName);
                        titleBar.setRightLayoutText("");
                        titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                        titleBar.setRightLayoutEnabled(true);
                        if ("0".equals(code)) {
                            Toast.makeText(mContext, "文件上传保存成功", Toast.LENGTH_SHORT).show();
                            // 重新获取目录下的数据
                            getAllCategory(fileListUrl, currentPathId, true);
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    uploadFlag = false;
                    titleBar.setTitle(currentPathName);
                    titleBar.setRightLayoutText("");
                    titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                    titleBar.setRightLayoutEnabled(true);
                    Toast.makeText(mContext, "上传文件失败", Toast.LENGTH_SHORT).show();
                    Log.e("wm_upload", "/" + error);
                }

                @Override
                public void onFinish() {
                    event.putData("type", 3);
                    UIEventManager.getInstance().broadcast(event);
                }
            });
        }
    }

    // 最新上传文件，降序升序
    private void sortFileList() {
        // The full listing is always reordered; the displayed list is reordered only when it is
        // non-empty and an adapter exists to redraw it.
        sortBySortType(mFileVOs);
        if (showFileVOs.size() == 0) {
            return;
        }
        if (categoryAdapter != null) {
            sortBySortType(showFileVOs);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Queries the search endpoint with parameter "k"; flag true shows the loading dialog, flag
     * false ends the pull-to-refresh animation in onFinish. Results replace showFileVOs sorted by
     * the current sortType, while mFileVOs keeps the folder listing.
     */
    private void searchCategory(String url, final boolean flag, final String searchStr) {
        if (!CheckNetUtil.isNetworkAvailable()) {// 先判断网络
            if (!flag) mListView.onRefreshComplete();
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            params = new RequestParams();
            params.put("k", searchStr);
            SnapHttpClient.getPan(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (flag) dlgLoading.show();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    try {
                        String code = response.getString("errcode");
                        String msg = response.getString("errmsg");
                        // A reply for a query that no longer matches the search box is dropped, so
                        // after typing "a" then "ab" a late "a" reply cannot overwrite the "ab"
                        // results; onFinish still dismisses the dialog.
                        if (!TextUtils.equals(searchStr, OnlineDiskActivity.this.searchStr)) {
                            return;
                        }
                        if ("0".equals(code)) {
                            categoryResponse = new CategoryResponse();
                            categoryResponse.parseJson(response);

                            showFileVOs.clear();
                            showFileVOs.addAll(categoryResponse.getmFileVOs());
                            if (sortType.equals(PanUtils.SORT_TIME_DESC)) {// 进入页面前默认是按上传时间降序
                                Collections.sort(showFileVOs, new CompareByDesc());
                            } else {
                                Collections.sort(showFileVOs, new CompareByAsc());
                            }

                            if (categoryAdapter == null) {
                                categoryAdapter = new CategoryAdapter(OnlineDiskActivity.this, showFileVOs, currentPathId,
                                        isPanSendMode);
                                // The query is passed to the adapter whether it is created here or
                                // reused.
                                categoryAdapter.setSearchStr(searchStr);
                                mListView.setAdapter(categoryAdapter);
                            } else {
                                categoryAdapter.setSearchStr(searchStr);
                                categoryAdapter.notifyDataSetChanged();
                            }

                            if (showFileVOs == null || showFileVOs.size() == 0) {
                                SnapToast.showToast(OnlineDiskActivity.this, "暂无要显示的数据");
                            }
                        } else {
                            SnapToast.showToast(OnlineDiskActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(OnlineDiskActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    dlgLoading.dismiss();
                    if (!flag) mListView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * 获取当前文件夹下正在上传的内容
     */
    public void getUploadJob() {
        // Reads this user's unfinished "psersonalPan" jobs for the current folder from the
        // database and hands each to UploadManager and the header adapter; getAllCategory runs
        // this before every listing request outside send mode.
        String myUserId = UserProfileManager.getInstance().getCurrentUserId();
        mUploadJobList = SnapDBManager.getInstance(SnapApplication.getApplication()).obtainUnFinishedUploadJob(myUserId,
                "psersonalPan", currentPathId);
        if (null != mUploadJobList && mUploadAdapter != null) {
            for (UploadTaskVO uploadJob : mUploadJobList) {
                UploadManager.getInstance().addUploadTask(uploadJob);
                mUploadAdapter.addJob(uploadJob);
            }
        }
    }

    /**
     * Fetches the children of currentDirId. On errcode "0" it reads the quota, sets the title,
     * replaces and sorts showFileVOs and copies it into mFileVOs; flag true binds a fresh adapter,
     * while flag false reuses the existing one with search mode off, or creates one if none exists
     * yet.
     */
    private void getAllCategory(String url, String currentDirId, final boolean flag) {
        if (!isPanSendMode) {
            getUploadJob();
        }

        if (!CheckNetUtil.isNetworkAvailable()) {// 先判断网络
            if (!flag) mListView.onRefreshComplete();
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            params = new RequestParams();
            params.put("parentId", currentDirId);
            SnapHttpClient.getPan(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (flag) dlgLoading.show();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    try {
                        String code = response.getString("errcode");
                        String msg = response.getString("errmsg");
                        if ("0".equals(code)) {// 成功
                            sizeLimit = MyJsonUtils.getLong(response, "sizeLimit");
                            totalUsed = MyJsonUtils.getLong(response, "totalUsed");
                            // The limit is shown in gigabytes with one decimal: 5368709120 / 1024
                            // / 1024 / 1024 = 5.0, giving a title such as "name(used/5.0G)", where
                            // the used part comes from Utils.bytes2kbShort.
                            DecimalFormat formater = new DecimalFormat("###0.0");
                            float gbsize = sizeLimit / 1024F / 1024F / 1024F;
                            String strSizeLimit = formater.format(gbsize) + "G";
                            titleBar.setTitle(currentPathName + "(" + Utils.bytes2kbShort(totalUsed) + "/" + strSizeLimit + ")");
                            categoryResponse = new CategoryResponse();
                            categoryResponse.parseJson(response);

                            showFileVOs.clear();
                            showFileVOs.addAll(categoryResponse.getmFileVOs());
                            if (sortType.equals(PanUtils.SORT_TIME_DESC)) {// 进入页面前默认是按上传时间降序
                                Collections.sort(showFileVOs, new CompareByDesc());
                            } else {
                                Collections.sort(showFileVOs, new CompareByAsc());
                            }

                            // myfiles中用于跳转到多选界面的集合也将内容更新
                            mFileVOs.clear();
                            mFileVOs.addAll(showFileVOs);

                            // The initial load and every event-driven reload pass true, so they
                            // rebind a new adapter over showFileVOs; only pull-to-refresh passes
                            // false.
                            if (flag) {
                                categoryAdapter = new CategoryAdapter(OnlineDiskActivity.this, showFileVOs, currentPathId,
                                        isPanSendMode);
                                mListView.setAdapter(categoryAdapter);
                            } else if (categoryAdapter == null) {
                                categoryAdapter = new CategoryAdapter(OnlineDiskActivity.this, showFileVOs, currentPathId,
                                        isPanSendMode);
                                mListView.setAdapter(categoryAdapter);
                                categoryAdapter.notifyDataSetChanged();
                            } else {
                                categoryAdapter.setSearchMode(false);
                                categoryAdapter.notifyDataSetChanged();
                            }
                        } else {
                            SnapToast.showToast(OnlineDiskActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(OnlineDiskActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    dlgLoading.dismiss();
                    if (!flag) mListView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Success events from the create-folder, rename, delete, move and multi-delete screens each
     * trigger a full reload with the loading dialog.
     */
    @UIEventHandler(UIEventType.CreateFolderSuccess)
    public void eventOnCreateFolderSuccess(UIEvent uiEvent) {
        Log.e("wm_pan", "CreateFolderSuccess");
        getAllCategory(fileListUrl, currentPathId, true);
    }

    @UIEventHandler(UIEventType.RenameFileSuccess)
    public void eventOnRenameFileSuccess(UIEvent uiEvent) {
        Log.e("wm_pan", "RenameFolderSuccess");
        getAllCategory(fileListUrl, currentPathId, true);
    }

    @UIEventHandler(UIEventType.DeleteFileSuccess)
    public void eventOnDeleteFileSuccess(UIEvent uiEvent) {
        getAllCategory(fileListUrl, currentPathId, true);
    }

    // 移动成功响应
    @UIEventHandler(UIEventType.PanMoveSuccess)
    public void eventOnPanMoveSuccess(UIEvent uiEvent) {
        Log.e("wm_pan", "MoveSuccess");
        getAllCategory(fileListUrl, currentPathId, true);
    }

    @UIEventHandler(UIEventType.MultiDeleteFileSuccess)
    public void eventOnMultiDeleteFileSuccess(UIEvent uiEvent) {
        Log.e("wm_pan", "MultiDeleteFileSuccess");
        getAllCategory(fileListUrl, currentPathId, true);
    }

    /**
     * uploadMsgType picks the action: 6 adds a job that belongs to this folder, 2 updates a job's
     * progress, 4 marks a failure with its message, 3 removes the finished job, drops it from
     * UploadConstant.uploadRequestMap and reloads the folder, 5 redraws the header list; other
     * values are ignored.
     */
    @UIEventHandler(UIEventType.UploadMsg)
    public void eventOnUploadMsg(UIEvent uiEvent) {
        int uploadMsgType = uiEvent.getInt("uploadMsgType");// 数据类型
        if (6 == uploadMsgType) {
            // 重新加入上传队列
            final UploadTaskVO uploadJob = (UploadTaskVO) uiEvent.getData("uploadJob");
            if (uploadJob != null && mUploadAdapter != null
                    && TextUtils.equals(currentPathId, uploadJob.getUploadPathID())) {
                mUploadAdapter.addJob(uploadJob);
            }
        } else if (2 == uploadMsgType) {
            // 刷新进度条
            String uploadId = (String) uiEvent.getData("uploadId");
            int progress = (Integer) uiEvent.getData("uploadProgress");
            if (mUploadAdapter != null)
                mUploadAdapter.updateJob(2, uploadId, progress, "");
        } else if (4 == uploadMsgType) {
            // 失败,显示
            String uploadId = (String) uiEvent.getData("uploadId");
            String uploadMsg = (String) uiEvent.getData("uploadMsg");
            if (uploadId != null && mUploadAdapter != null)
                mUploadAdapter.updateJob(4, uploadId, 0, uploadMsg);
        } else if (3 == uploadMsgType) {
            // 结束
            String uploadId = (String) uiEvent.getData("uploadId");
            if (mUploadAdapter != null) mUploadAdapter.deleteJob(uploadId);
            // The finished job's entry in UploadConstant.uploadRequestMap is removed by its upload
            // id, then the folder is reloaded so the new file appears in the listing.
            UploadConstant.uploadRequestMap.remove(uploadId);
            getAllCategory(fileListUrl, currentPathId, true);
        } else if (5 == uploadMsgType) {
            // 刷新数据
            if (mUploadAdapter != null) mUploadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the progress and finish notices that uploadFile broadcasts; this screen takes no
     * action on them here.
     */
    @UIEventHandler(UIEventType.UploadProgressNotice)
    public void eventOnUploadProgress(UIEvent uiEvent) {

    }
}
