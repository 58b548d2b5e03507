/*
 * Shows one folder of a disk that is scoped either by a group id or by a pair of user ids. It
 * fetches the folder listing and quota from the server and shows them in a pull-to-refresh list,
 * with a header that lists pending upload jobs. From there the user can sort, search, open
 * multi-select, create folders and upload files. Listing responses fill mFileVOs, kept in its
 * unsorted order, and showFileVOs, the list each adapter is built with; a search replaces
 * showFileVOs, and clearing the search copies mFileVOs back. Uploads either go straight through
 * uploadFile with a title-bar percentage, or are queued as UploadTaskVO jobs for UploadManager and
 * tracked through UploadMsg events. Events for folder creation, rename, delete, move, multi-delete
 * and removed upload jobs each trigger a fresh listing of the current folder.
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

import com.neusoft.libuicustom.SnapLoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.MyFileUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.adapters.GroupFileAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sort state (sortType), quota (sizeLimit, totalUsed), currentPathName and the sort and create
 * views are not declared here and come from BaseFileListActivtiy; this class fills them in and
 * wires them to the disk requests.
 */
public class GroupFileActivity extends BaseFileListActivtiy{


    /**
     * Endpoint names passed to SnapHttpClient for listing a folder and for the direct upload;
     * searchFileListUrl further down names the search endpoint.
     */
    private String fileListUrl = "filelist";
    private String uploadFileUrl = "simpleupload";

    /**
     * Rebuilt by every request method before use, so it only ever holds the parameters of the most
     * recent request.
     */
    private RequestParams params;
    private Context mContext;
    /**
     * Id of the folder being shown. The "0" default is replaced in onCreate by the intent extra,
     * which is null when that extra is absent. Listing, uploads, folder creation and upload-job
     * filtering all use it.
     */
    private String currentPathId = "0";
    /**
     * The folder listing as it was before sorting, kept so that clearing the search text can
     * restore it into showFileVOs without sending a new request.
     */
    private ArrayList<FileVO> mFileVOs = new ArrayList<>();

    private String personalId;
    private String targetUserId;
    private String groupId;
    private String creatorId;

    private String msgType;
    private Dialog dlgLoading = null;
    /**
     * Admin ids from the latest listing or search response; it is cleared and refilled in place
     * and passed to every GroupFileAdapter this class creates.
     */
    private List<String> adminsList = new ArrayList<>();
    private PullToRefreshListViewGai mListView;
    private GroupFileAdapter categoryAdapter;

    /**
     * Static, so it is shared by all instances of this activity. It is true from onStart of
     * uploadFile's request until cancel, failure or a parsed success response; while it is true,
     * results from the local-file picker are dropped without any message.
     */
    private static boolean uploadFlag = false;
    private CategoryResponse categoryResponse;

    private SearchEditText groupFileSearchEdt;

    SnapTitleBar titleBar = null;

    private String searchFileListUrl = "search";//搜索
    private String searchStr = "";
    /**
     * The list every adapter is built with and that sorting reorders: it holds the folder listing,
     * or the search results while search text is present.
     */
    private ArrayList<FileVO> showFileVOs = new ArrayList<>();

    /**
     * Header that holds the upload-job list; it is removed from the file list while searching and
     * added back when the search text becomes empty.
     */
    private View mHeaderView;
    private NoScrollListView mListViewHeader;
    private UploadJobAdapter mUploadAdapter;
    /**
     * Initial list given to mUploadAdapter. getUploadJob later points this field at a list loaded
     * from the database, which does not change the list the adapter received, so jobs reach the
     * adapter only through addJob.
     */
    private List<UploadTaskVO> mUploadJobList = new ArrayList<>();

    private LinearLayout operateLayout;

    /**
     * Reads the disk scope and folder from the intent, then builds views before listeners and
     * before the first request, because both use mListView, sortAnim, dlgLoading and mContext,
     * which initView sets. The first listing passes flag true, so the loading dialog shows and a
     * new adapter is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_disk);

        // Extras are read without defaults, so a missing one leaves its field null; msgType must
        // be present, because every request path calls msgType.equals on it.
        creatorId = getIntent().getStringExtra(PanUtils.CREATOR_ID);
        personalId = getIntent().getStringExtra(PanUtils.PERSONAL_ID);
        targetUserId = getIntent().getStringExtra(PanUtils.TARGETUSER_ID);
        groupId = getIntent().getStringExtra(PanUtils.GROUP_ID);
        msgType = getIntent().getStringExtra(PanUtils.MESSAGE_TYPE);
        currentPathId = getIntent().getStringExtra(PanUtils.CURRENT_PATH_ID);
        currentPathName = getIntent().getStringExtra(PanUtils.CURRENT_PATH_NAME);

        initView();
        initListeners();
        getAllCategory(fileListUrl,currentPathId,true);
    }

    /**
     * Finds the views and sets the title to the folder name, which a successful listing later
     * replaces with the name plus quota. It also attaches the upload header to the file list.
     */
    private void initView(){

        operateLayout = (LinearLayout) findViewById(R.id.operate);

        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(currentPathName);
        // 注册左侧菜单栏事件
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The right title-bar button opens the image selector; its selection comes back to
                // onActivityResult under ImageSelectorActivity.REQUEST_IMAGE, where each image
                // becomes a queued upload job.
                ImageSelectorActivity.start(GroupFileActivity.this.getActivity(), 9, 1, false, false, true, false);
                CIUtil.eventCustom("UPLOAD_FILE");
            }
        });

        groupFileSearchEdt = (SearchEditText) findViewById(R.id.onlineDiskSearchEdt);
        // mContext is only set here, so the toasts and adapters that use it rely on initView
        // having run first.
        mContext = this;
        /** 加载框 */
        dlgLoading = new SnapLoadingDialog(this);
        mListView = (PullToRefreshListViewGai) findViewById(R.id.mListView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        /** 排序按钮 */
        mImgFileSort = (LinearLayout) findViewById(R.id.iv_file_sort);
        /** 排序箭头 */
        mImgSortArrowIV = (ImageView)findViewById(R.id.file_sort_icon);
        /** 多选按钮 */
        mImgFileMulti = (TextView) findViewById(R.id.iv_file_multi);
        /** 创建文件夹按钮 */
        mImgFileCreate = (TextView) findViewById(R.id.iv_file_create);

        // 初始化排序箭头动画
        sortAnim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        // A linear interpolator gives the sort arrow an even rotation speed.
        LinearInterpolator lin = new LinearInterpolator();
        sortAnim.setInterpolator(lin);


        // Inflated with mListView as the parent but not attached to it, so the header gets list
        // layout params; addHeaderView below adds it.
        mHeaderView = LayoutInflater.from(GroupFileActivity.this.getActivity()).inflate(R.layout.header_online_disk,mListView,false);

        mListViewHeader = (NoScrollListView) mHeaderView.findViewById(R.id.list_header_upload);
        mUploadAdapter = new UploadJobAdapter(
                GroupFileActivity.this.getActivity(), mUploadJobList);
        mListViewHeader.setAdapter(mUploadAdapter);

        // Added before any setAdapter call, which older ListView versions require for header
        // views.
        mListView.addHeaderView(mHeaderView);

    }

    /**
     * Wires up pull-to-refresh, folder creation, sorting, multi-select, the sort-arrow animation
     * and search. It must run after initView, because every listener targets views and the
     * sortAnim created there.
     */
    private void initListeners(){


        //刷新
        mListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes flag false: no loading dialog appears, the existing
                // adapter is reused, and onRefreshComplete ends the pull when the request finishes
                // or at once when there is no network.
                getAllCategory(fileListUrl,currentPathId,false);
            }
        });

        //创建文件夹
        mImgFileCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the current folder and the disk scope so that the new folder is created
                // in the place being shown.
                Intent intent = new Intent(GroupFileActivity.this.getActivity(),CreateFolderActivity.class);
                intent.putExtra(PanUtils.CURRENT_PATH_ID,currentPathId);
                intent.putExtra(PanUtils.PAN_TYPE,PanUtils.GROUP_PAN);

                intent.putExtra(PanUtils.MESSAGE_TYPE,msgType);
                intent.putExtra(PanUtils.GROUP_ID,groupId);
                intent.putExtra(PanUtils.PERSONAL_ID,personalId);
                intent.putExtra(PanUtils.TARGETUSER_ID,targetUserId);

                startActivity(intent);
            }
        });

        /**排序点击*/
        mImgFileSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two time orders; any other sortType value is left as it is.
                // The list is re-sorted at once, while the arrow icon only changes in
                // onAnimationEnd, after the rotation.
                mImgSortArrowIV.startAnimation(sortAnim);
                if(sortType.equals(PanUtils.SORT_TIME_DESC)){
                    sortType = PanUtils.SORT_TIME_ASC;

                }else if(sortType.equals(PanUtils.SORT_TIME_ASC)){
                    sortType = PanUtils.SORT_TIME_DESC;

                }
                sortFileList();

            }
        });
        /**多选按钮点击*/
        mImgFileMulti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list the tap does nothing. Otherwise the shown list, which may be
                // search results, goes to MultiFileActivity along with the folder and disk scope.
                if(showFileVOs.size() == 0){

                }else{

                    Intent intent = new Intent(GroupFileActivity.this, MultiFileActivity.class);
                    intent.putExtra(PanUtils.MULTI_FILE_LIST, showFileVOs);
                    intent.putExtra(PanUtils.CURRENT_PATH_NAME, currentPathName);
                    intent.putExtra(PanUtils.PAN_TYPE,PanUtils.GROUP_PAN);
                    intent.putExtra(PanUtils.CURRENT_PATH_ID, currentPathId);
                    intent.putExtra(PanUtils.MESSAGE_TYPE,msgType);
                    intent.putExtra(PanUtils.GROUP_ID,groupId);
                    intent.putExtra(PanUtils.PERSONAL_ID,personalId);
                    intent.putExtra(PanUtils.TARGETUSER_ID,targetUserId);
                    startActivity(intent);

                }
            }
        });

        sortAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // clearAnimation drops the rotation before the new background is set: descending
                // shows the up arrow, and ascending shows the down arrow.
                mImgSortArrowIV.clearAnimation();
                if(sortType.equals(PanUtils.SORT_TIME_DESC)){
                    mImgSortArrowIV.setBackgroundResource(R.drawable.time_sort_up_arrow);

                }else if(sortType.equals(PanUtils.SORT_TIME_ASC)){
                    mImgSortArrowIV.setBackgroundResource(R.drawable.time_sort_down_arrow);

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        groupFileSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke sends a search; searchCategory drops
                // responses whose text no longer matches this field.
                searchStr = s.toString();
                if(!TextUtils.isEmpty(searchStr)){
                    // While results are shown, search mode hides the upload header, the upload
                    // button and the operate bar.
                    mListView.removeHeaderView(mHeaderView);
                    titleBar.hideRightLayout();
                    operateLayout.setVisibility(View.GONE);
                    searchCategory(searchFileListUrl, true, searchStr);
                }else{
                    // Empty text always follows non-empty text, whose branch removed the header,
                    // so the header is added back here. The saved folder listing is then copied
                    // back in its unsorted order, without a new request.
                    if (mHeaderView!=null){
                        mListView.addHeaderView(mHeaderView);
                    }

                    titleBar.showRightLayout();
                    operateLayout.setVisibility(View.VISIBLE);
                    showFileVOs.clear();
                    showFileVOs.addAll(mFileVOs);
                    // If no listing or search has built an adapter yet, one is created now;
                    // otherwise search mode is turned off and the list is redrawn.
                    if(categoryAdapter == null){
                        categoryAdapter = new GroupFileAdapter(mContext,showFileVOs,msgType,personalId,targetUserId, groupId,creatorId,adminsList);
                        mListView.setAdapter(categoryAdapter);
                    }else{

                        categoryAdapter.setSearchMode(false);
                        categoryAdapter.notifyDataSetChanged();

                    }

                }

            }
        });

    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent uiEvent) {
        //收到群被解散信息
        String msg = (String) uiEvent.getData("group_exit_reason_msg");
        //判断所退出的是不是现在群组的消息
        String exitGroupId = (String) uiEvent.getData("groupId");
        // Only a notice for the group shown here opens the dialog, which receives the reason text.
        // TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(exitGroupId,groupId)){
            showGroupChangeInfoDialog(msg);
        }

    }




    /**
     * 排序
     */
    private void sortFileList() {
        // Sorting is skipped when nothing is shown or before any adapter exists. Otherwise
        // showFileVOs, the list the adapter was created with, is reordered in place, and
        // notifyDataSetChanged redraws it.
        if (showFileVOs.size() == 0) {
            return;
        }else{
            //如果没加载数据
            if (categoryAdapter == null) {
            } else {
                //看排序
                if(sortType.equals(PanUtils.SORT_TIME_DESC)){

                    Collections.sort(showFileVOs,new BaseFileListActivtiy.CompareByDesc());

                }else if(sortType.equals(PanUtils.SORT_TIME_ASC)){

                    Collections.sort(showFileVOs,new BaseFileListActivtiy.CompareByAsc());
                }
                categoryAdapter.notifyDataSetChanged();
            }
        }

    }

    //弹出上传框
    private void showUploadDialog() {
        // Builds a title-less dialog with a file option and a picture option; each option
        // dismisses the dialog before starting its picker.
        final Dialog dialog = new Dialog(this, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pan_upload);
        RelativeLayout rl_pic = (RelativeLayout) dialog.findViewById(R.id.pan_upload_pic);
        RelativeLayout rl_file = (RelativeLayout) dialog.findViewById(R.id.pan_upload_file);

        rl_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //进入文件选择器
                Intent intent = new Intent();
                // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing
                // UploadLocalFileActivity in the task are cleared, instead of another copy being
                // stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("pathId","0");//跟目录的pathid为0
                intent.putExtra(PanUtils.FILE_PATH, Environment.getExternalStorageDirectory().getPath());// 路径：手机内存路径
                intent.putExtra(PanUtils.FILE_NAME, "存储卡");//名称：存储卡
                intent.putExtra(PanUtils.IS_ROOT, true);//根目录
                intent.setClass(GroupFileActivity.this.getActivity(), UploadLocalFileActivity.class);
                // The result is handled in onActivityResult, and browsing starts at the root
                // of external storage.
                startActivityForResult(intent, Constant.ACTIVITY_RESULT_FILE);
            }
        });
        rl_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent;
                // Below KitKat a generic image picker is used. From KitKat on, the gallery is
                // picked through MediaStore. Both results arrive under the album request code, where the
                // Uri is turned into a file path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                } else {
                    //发起系统相册
                    intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(intent,Constant.ACTIVITY_RESULT_PHOTO_ALBUM);
            }
        });
        dialog.show();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick leaves everything unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.ACTIVITY_RESULT_FILE: {//选择本地文件返回
                    if (data != null) {
                        String filePath = data.getStringExtra("filePath");

                        if (NMafStringUtils.isEmpty(filePath)) {
                            Toast.makeText(this, "找不到文件", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if(!uploadFlag){//当前没有正在上传的文件
                            File file = new File(filePath);
                            // The quota is checked before the per-file cap, so a file over both
                            // limits gets the quota message. Example: sizeLimit 1073741824 and
                            // totalUsed 1073741000 leave 824 bytes, so a 1000-byte file is
                            // rejected. A sizeLimit of -1 skips the quota check entirely.
                            if(file.length() > (GroupFileActivity.this.sizeLimit - GroupFileActivity.this.totalUsed) && sizeLimit != -1){
                                SnapToast.showToast(GroupFileActivity.this,getResources().getString(R.string.pan_out_of_limit));
                                return;
                            }
                            // PanUtils.UPLOAD_FILE_MAX_SIZE caps a single file, whatever quota is
                            // left.
                            if(file.length() > PanUtils.UPLOAD_FILE_MAX_SIZE){
                                SnapToast.showToast(GroupFileActivity.this,getResources().getString(R.string.pan_file_size_out_of_limit_cannot_upload));
                                return;
                            }
                            // uploadFile still checks the network and shows its own error when
                            // offline.
                            uploadFile(uploadFileUrl,currentPathId, new File(filePath));
                        }


                    }

                    break;
                }

                case Constant.ACTIVITY_RESULT_PHOTO_ALBUM: {//相册返回
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        String localSelectPath = MyFileUtils.getFilePathFromUri(selectedImage);
                        // An empty path from the Uri conversion ends handling with a toast and
                        // nothing is uploaded.
                        if (NMafStringUtils.isEmpty(localSelectPath)) {
                            Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        File file = new File(localSelectPath);
                        // Same quota and size checks as the file case; this path does not consult
                        // uploadFlag before calling uploadFile.
                        if(file.length() > (GroupFileActivity.this.sizeLimit - GroupFileActivity.this.totalUsed) && sizeLimit != -1){
                            SnapToast.showToast(GroupFileActivity.this,getResources().getString(R.string.pan_out_of_limit));
                            return;
                        }
                        if(file.length() > PanUtils.UPLOAD_FILE_MAX_SIZE){
                            SnapToast.showToast(GroupFileActivity.this,getResources().getString(R.string.pan_file_size_out_of_limit_cannot_upload));
                            return;
                        }
                        uploadFile(uploadFileUrl,currentPathId,new File(localSelectPath));

                    }
                    break;
                }
                case ImageSelectorActivity.REQUEST_IMAGE: {//图片选择器返回
                    if (data != null) {
                        // Each selected image is queued as its own task, stored in the database
                        // and announced with uploadMsgType 6. eventOnUploadMsg then adds it to the
                        // header list. Unlike the file and album requests, this path makes no quota, size or
                        // network check.
                        ArrayList<String> imageList = (ArrayList<String>) data.getSerializableExtra("outputList");
                        // A missing or empty selection ends handling with nothing queued.
                        if (imageList == null || imageList.size() <= 0) {
                            return;
                        }
                        for (String localSelectPath : imageList) {
                            if (TextUtils.isEmpty(localSelectPath)) {
                                continue;
                            }
                            // Each image gets its own RequestParams object, which its task keeps.
                            RequestParams params = new RequestParams();
                            File file = new File(localSelectPath);
                            params.put("pathId",currentPathId);

                            try {

                                // If the file cannot be opened, the exception is only printed, and
                                // the loop still goes on to queue the task.
                                params.put("mfiles", file);

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();

                            }

                            //添加是否为个人网盘或是群网盘
                            if(msgType.equals("group")){

                                params.put("groupId",groupId);
                            }else{
                                params.put("user1",personalId);
                                params.put("user2",targetUserId);

                            }
                            // The job target is the other user's id only when msgType is exactly
                            // "user"; any other value uses groupId, while the params above send
                            // groupId only for "group". getUploadJob applies the same rule when it
                            // reads jobs back.
                            String uploadTargetId = targetUserId;
                            if (!TextUtils.equals("user", msgType)) {
                                uploadTargetId = groupId;
                            }
                            UploadTaskVO uploadTask = new UploadTaskVO(uploadTargetId,
                                    msgType, UrlConstant.getPanGroupUploadUrl(), params, localSelectPath, file.getName(), currentPathId);
                            // getInstance runs before the static addUploadTask, and the instance
                            // it returns is not used.
                            UploadManager.getInstance();
                            UploadManager.addUploadTask(uploadTask);
                            // The job is also stored through SnapDBManager; getUploadJob later
                            // reads unfinished jobs back by target, message type and folder.
                            SnapDBManager.getInstance(SnapApplication.getApplication()).insertUploadJob(uploadTask);
                            UIEvent event = new UIEvent();
                            event.setType(UIEventType.UploadMsg);
                            event.putData("uploadMsgType", 6);
                            event.putData("uploadJob", uploadTask);
                            UIEventManager.getInstance().broadcast(event);
                        }

                    }
                }

            }
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile(String url,String pathId, File file) {

        // Direct upload outside UploadManager. It posts the file to the given endpoint, shows
        // progress in the title bar, broadcasts progress as UploadProgressNotice and reloads the
        // folder on success. With no network nothing is sent, and only a toast appears.
        if (!CheckNetUtil.isNetworkAvailable()) {

            Toast.makeText(mContext,
                    getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
                    .show();
        } else {

            // The parameters match those of the queued-job path: the target folder as pathId, the
            // file under "mfiles", then groupId for "group" or the two user ids for any other
            // msgType.
            params = new RequestParams();
            params.put("pathId",pathId);
            try {
                params.put("mfiles", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            //添加是否为个人网盘或是群网盘
            if(msgType.equals("group")){
                params.put("groupId",groupId);
            }else{
                params.put("user1",personalId);
                params.put("user2",targetUserId);
            }
            // One event object is reused for every broadcast of this upload: type 2 carries the
            // progress text, and type 3 is set on it in onFinish.
            final UIEvent event = new UIEvent();
            event.setType(UIEventType.UploadProgressNotice);

            SnapHttpClient.postPanGruop(url, params,new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    // Marks a direct upload as running and changes the right title text. Cancel,
                    // failure and a parsed success response reset the flag and restore the title
                    // and upload icon.
                    uploadFlag = true;
                    titleBar.setRightLayoutText("取消");
                }

                @Override
                public void onCancel() {
                    uploadFlag = false;
                    titleBar.setTitle(currentPathName);
                    titleBar.setRightLayoutText("");
                    titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                    SnapToast.showToast(GroupFileActivity.this,"取消成功");

                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);

                    if (bytesWritten <= totalSize) {
                        // Example: 512 of 2048 bytes gives 0.25 * 100 = 25, so the title reads
                        // 上传25%. With both values at 0 the division yields NaN, which the int cast
                        // turns into 0. Calls where bytesWritten exceeds totalSize are skipped.
                        int count = (int)((bytesWritten * 1.0 / totalSize) * 100);
                        titleBar.setTitle("上传" + String.valueOf(count) + "%");
                        event.putData("type", 2);
                        event.putData("progressMsg", "上传" + String.valueOf(count) + "%");
                        UIEventManager.getInstance().broadcast(event);
                    }
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);

                    try {
                        //获取请求码
                        String code = response.getString("errcode");
                        String msg = response.getString("errmsg");
                        // The reset happens only after errcode and errmsg are read, so a response
                        // that lacks either one throws to the catch and leaves the flag and title
                        // as onStart set them.
                        uploadFlag = false;
                        titleBar.setTitle(currentPathName);
                        titleBar.setRightLayoutText("");
                        titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                        titleBar.setRightLayoutEnabled(true);


                        // Errcode "0" reloads the listing with the loading dialog and broadcasts
                        // UpdateTeamMainMsg; any other code shows the server's errmsg.
                        if ("0".equals(code)) {
                            Toast.makeText(mContext, "文件上传保存成功", Toast.LENGTH_SHORT).show();
                            getAllCategory(fileListUrl, currentPathId,true);
                            UIEvent eventMain = new UIEvent();
                            eventMain.setType(UIEventType.UpdateTeamMainMsg);
                            UIEventManager.getInstance().broadcast(eventMain);
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.i("tag",String.valueOf(content));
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
                    // Sets type 3 on the shared event and broadcasts it to mark the end of the
                    // upload; eventOnUploadProgress in this class does nothing with it.
                    event.putData("type", 3);
                    UIEventManager.getInstance().broadcast(event);
                }
            });
        }
    }

    /**
     * Sends searchStr as "k" together with the disk scope; no folder id is sent. The results
     * replace showFileVOs, while mFileVOs is left untouched so that clearing the search can
     * restore the folder. flag true shows the loading dialog, and flag false marks a
     * pull-to-refresh that has to be ended.
     */
    private void searchCategory(String url,final boolean flag,final String searchStr){

        if (!CheckNetUtil.isNetworkAvailable()) {
            if(!flag){
                mListView.onRefreshComplete();
            }

            Toast.makeText(mContext,
                    getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
                    .show();
        } else {
            params = new RequestParams();
            params.put("k", searchStr);
            //添加是否为个人网盘或是群网盘
            if(msgType.equals("group")){
                params.put("groupId",groupId);
            }else{
                params.put("user1",personalId);
                params.put("user2",targetUserId);
            }
            SnapHttpClient.getPanGroup(url, params,new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    if(flag){
                        dlgLoading.show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);

                    try {
                        //获取请求码
                        String code = response.getString("errcode");
                        String msg = response.getString("errmsg");
                        // getString throws when errcode, errmsg or admins is missing, and the
                        // catch then skips the whole response, leaving the list unchanged. The
                        // admin ids replace the contents of adminsList, the same list the adapter holds,
                        // so the adapter sees them without being rebuilt.
                        if (!TextUtils.equals(searchStr, GroupFileActivity.this.searchStr)) {
                            // A response for older text is dropped. For example, typing "re" then
                            // "rep" sends two searches; if the "re" response arrives after the
                            // field holds "rep", the captured text differs and the list is left
                            // alone.
                            return;
                        }
                        String admins = response.getString("admins");
                        adminsList.clear();
                        if(!TextUtils.isEmpty(admins)){
                            JSONArray adminArray = new JSONArray(admins);
                            for(int i = 0;i<adminArray.length();i++){
                                adminsList.add(adminArray.get(i).toString());
                            }
                        }
                        if ("0".equals(code)) {
                            categoryResponse = new CategoryResponse();
                            categoryResponse.parseJson(response);

                            showFileVOs.clear();
                            showFileVOs.addAll(categoryResponse.getmFileVOs());

                            // Results are sorted by FileVO's natural order, not by sortType, so
                            // the time-sort choice is not applied to a fresh result set.
                            Collections.sort(showFileVOs);

                            if(categoryAdapter == null)
                            {
                                categoryAdapter = new GroupFileAdapter(mContext,showFileVOs,msgType,personalId,targetUserId,groupId,creatorId,adminsList);
                                categoryAdapter.setSearchStr(searchStr);
                                mListView.setAdapter(categoryAdapter);
                            }
                            else
                            {
                                categoryAdapter.setSearchStr(searchStr);
                                categoryAdapter.notifyDataSetChanged();
                            }
                            //如果没有
                            if(showFileVOs == null || showFileVOs.size() == 0){
                                    SnapToast.showToast(GroupFileActivity.this, "暂无要显示的数据");
                            }
                        } else {
                            SnapToast.showToast(GroupFileActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }

                @Override
                public void onFailure(Throwable error, String content) {

                    Toast.makeText(mContext,"获取失败",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // The loading dialog is dismissed whether or not it was shown; a
                    // pull-to-refresh is ended only when flag is false.
                    dlgLoading.dismiss();
                    if(!flag){
                        mListView.onRefreshComplete();
                    }
                }
            });
        }


    }


    /**
     * Loads this folder's unfinished upload jobs from the database and hands each one to
     * UploadManager and to the header adapter. The target is targetUserId only for msgType "user"
     * and groupId otherwise, matching how onActivityResult builds jobs. It runs at the start of
     * every getAllCategory call, before the network check, so the same jobs are passed to
     * addUploadTask and addJob again on every reload.
     */
    public void getUploadJob() {
        String uploadTargetId = targetUserId;
        if (!TextUtils.equals("user", msgType)) {
            uploadTargetId = groupId;
        }
        mUploadJobList = SnapDBManager.getInstance(SnapApplication.getApplication()).obtainUnFinishedUploadJob(
                uploadTargetId, msgType,currentPathId);
        // A null query result or a null adapter skips the loop.
        if (mUploadJobList != null && mUploadAdapter != null) {
            for (UploadTaskVO uploadJob : mUploadJobList) {
                UploadManager.getInstance();
                UploadManager.addUploadTask(uploadJob);
                mUploadAdapter.addJob(uploadJob);
            }
        }
    }

    /**
     * Lists folder currentDirId, sent as "parentId". It stores the quota, the admins and both file
     * lists, and writes the usage into the title. flag true shows the loading dialog and always
     * builds a new adapter; flag false is pull-to-refresh, which reuses the adapter and ends the
     * refresh when done.
     */
    private void getAllCategory(String url,String currentDirId,final boolean flag){
        getUploadJob();


        if (!CheckNetUtil.isNetworkAvailable()) {
            if(!flag){
                mListView.onRefreshComplete();
            }

            Toast.makeText(mContext,
                    getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
                    .show();
        } else {
            params = new RequestParams();
            params.put("parentId",currentDirId);
            //添加是否为个人网盘或是群网盘
            if(msgType.equals("group")){
                params.put("groupId",groupId);
            }else{
                params.put("user1",personalId);
                params.put("user2",targetUserId);
            }

            SnapHttpClient.getPanGroup(url, params,new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    if(flag){
                        dlgLoading.show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);

                    try {
                        //获取请求码
                        String code = response.getString("errcode");
                        String msg = response.getString("errmsg");
                        String admins = response.getString("admins");
                        // Admins are cleared and refilled before errcode is checked, so an error
                        // response that carries admins still replaces them.
                        adminsList.clear();
                        if(!TextUtils.isEmpty(admins)){
                            JSONArray adminArray = new JSONArray(admins);
                            for(int i = 0;i<adminArray.length();i++){
                                adminsList.add(adminArray.get(i).toString());
                            }
                        }

                        if ("0".equals(code)) {

                            // These quota values feed the size checks in onActivityResult.
                            sizeLimit = MyJsonUtils.getLong(response,"sizeLimit");
                            totalUsed = MyJsonUtils.getLong(response,"totalUsed");

                            DecimalFormat formater = new DecimalFormat("###0.0"); // 格式化设置
                            // The cast binds to sizeLimit first, so the divisions run in float.
                            // For example, 1610612736 bytes / 1024^3 = 1.5, shown as 1.5G, and
                            // 5368709120 gives 5.0G, because the pattern always keeps one decimal.
                            float gbsize = (float)sizeLimit/1024/1024/1024;
                            String strSizeLimit = formater.format(gbsize) + "G";
                            titleBar.setTitle(currentPathName + "(" + Utils.bytes2kbShort(totalUsed) + "/" + strSizeLimit +")");

                            categoryResponse = new CategoryResponse();
                            categoryResponse.parseJson(response);

                            showFileVOs.clear();
                            showFileVOs.addAll(categoryResponse.getmFileVOs());
                            // mFileVOs is filled before the sort, so it keeps the unsorted order,
                            // while showFileVOs is sorted by FileVO's natural order; sortType is
                            // not applied here.
                            mFileVOs.clear();
                            mFileVOs.addAll(showFileVOs);
                            Collections.sort(showFileVOs);

                            // flag true replaces the adapter even when one exists, building a new
                            // GroupFileAdapter over the same lists.
                            if(flag)
                            {

                                categoryAdapter = new GroupFileAdapter(mContext,showFileVOs,msgType,personalId,targetUserId,groupId,creatorId,adminsList);

                                mListView.setAdapter(categoryAdapter);

                            }
                            else
                                {
                                if(categoryAdapter == null){

                                    categoryAdapter = new GroupFileAdapter(mContext,showFileVOs,msgType,personalId,targetUserId,groupId,creatorId,adminsList);
                                    mListView.setAdapter(categoryAdapter);
                                    categoryAdapter.notifyDataSetChanged();

                                }
                                else
                                {
                                    // The reused adapter has search mode turned off, because after
                                    // a refresh it shows the folder listing again.
                                    categoryAdapter.setSearchMode(false);
                                    categoryAdapter.notifyDataSetChanged();

                                }
                            }

                        } else {
                            SnapToast.showToast(GroupFileActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }

                @Override
                public void onFailure(Throwable error, String content) {

                    Toast.makeText(mContext,"获取失败",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    dlgLoading.dismiss();
                    if(!flag){
                        mListView.onRefreshComplete();
                    }
                }
            });
        }
    }

    /****************************UIEventManage 接收消息类型处理*******************************/
    /**
     * 操作广播类型处理
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.CreateFolderSuccess)
    public void eventOnCreateFolderSuccess(UIEvent uiEvent) {
        // Each of these operation events reloads the current folder with the loading dialog; none
        // of them checks which folder the event concerned.
        Log.e("wm_pan","CreateFolderSuccess");
        getAllCategory(fileListUrl,currentPathId, true);
    }

    @UIEventHandler(UIEventType.RenameFileSuccess)
    public void eventOnRenameFileSuccess(UIEvent uiEvent) {
        Log.e("wm_pan","RenameFolderSuccess");
        getAllCategory(fileListUrl,currentPathId, true);
    }

    @UIEventHandler(UIEventType.DeleteFileSuccess)
    public void eventOnDeleteFileSuccess(UIEvent uiEvent) {
        getAllCategory(fileListUrl,currentPathId, true);
    }

    @UIEventHandler(UIEventType.PanMoveSuccess)
    public void eventOnPanMoveSuccess(UIEvent uiEvent) {
        Log.e("wm_pan","MoveSuccess");
        getAllCategory(fileListUrl,currentPathId, true);
    }

    @UIEventHandler(UIEventType.MultiDeleteFileSuccess)
    public void eventOnMultiDeleteFileSuccess(UIEvent uiEvent) {
        Log.e("wm_pan","MultiDeleteFileSuccess");
        getAllCategory(fileListUrl,currentPathId, true);
    }

    /**
     * 群文件列表  上传下载通知消息接收
     * @param uiEvent UIEvent
     */
    @UIEventHandler(UIEventType.UploadProgressNotice)
    public void eventOnUploadProgress(UIEvent uiEvent) {

    }

    /**
     * Tracks queued jobs in the header list by uploadMsgType. 6 adds a job, 2 updates its
     * progress, and 4 updates it with a message and progress 0. 3 removes the job, drops its entry
     * from UploadConstant.uploadRequestMap and reloads the folder, and 5 only redraws. Any other
     * value is ignored.
     */
    @UIEventHandler(UIEventType.UploadMsg)
    public void eventOnUploadMsg(UIEvent uiEvent) {
        int uploadMsgType = uiEvent.getInt("uploadMsgType");
        if (6 == uploadMsgType) {
            UploadTaskVO uploadJob = (UploadTaskVO) uiEvent.getData("uploadJob");
            // Jobs queued for a different folder than currentPathId are not added to this header.
            if (uploadJob != null && mUploadAdapter != null && TextUtils.equals(currentPathId,uploadJob.getUploadPathID())) {
                mUploadAdapter.addJob(uploadJob);

            }
        } else if (2 == uploadMsgType) {
            String uploadId = (String) uiEvent.getData("uploadId");
            int progress = (Integer) uiEvent.getData("uploadProgress");
            if (mUploadAdapter != null) {
                mUploadAdapter.updateJob(2, uploadId, progress, "");
            }

        } else if (4 == uploadMsgType) {
            String uploadId = (String) uiEvent.getData("uploadId");
            String uploadMsg = (String) uiEvent.getData("uploadMsg");
            if (uploadId != null && mUploadAdapter != null) {
                mUploadAdapter.updateJob(4, uploadId, 0, uploadMsg);
            }
        } else if (3 == uploadMsgType) {
            String uploadId = (String) uiEvent.getData("uploadId");
            if (mUploadAdapter != null) {
                mUploadAdapter.deleteJob(uploadId);
            }
            // The map entry is removed even when the adapter is null; the folder is then listed
            // again with the loading dialog.
            UploadConstant.uploadRequestMap.remove(uploadId);
            getAllCategory(fileListUrl,currentPathId, true);
        } else if (5 == uploadMsgType) {
            if (mUploadAdapter != null) {

                mUploadAdapter.notifyDataSetChanged();
            }
        }
    }
}
