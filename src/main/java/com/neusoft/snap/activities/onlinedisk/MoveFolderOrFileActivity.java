/*
 * Lets the user browse folders of the personal or group cloud disk and move the items passed in
 * the intent into the folder being shown. onCreate reads the intent extras, initView wires the
 * list, title bar and buttons, and getAllCategory loads the listing of currentPathId into
 * mFileVOs, which MyAdapter displays. Tapping a folder row starts a new instance of this activity
 * for that folder with the same extras, so each level is its own activity registered in PanUtils'
 * activity stack. Confirming the move runs either one request per item or a folder batch request
 * followed by a file batch request. A success closes every stacked level and sends a success
 * message.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapLoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUtil;
import com.neusoft.snap.reponse.CategoryResponse;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveFolderOrFileActivity extends NmafFragmentActivity {

    /**
     * 页面
     */
    // 标题栏
    private SnapTitleBar titleBar = null;
    private PullToRefreshListViewGai mListView;
    // loading bar
    private Dialog dlgLoading = null;
    private TextView tvMove, tvCreate;
    /**
     * 适配器
     */
    private MyAdapter categoryAdapter;

    /**
     * 地址
     */
    // 文件列表地址
    private String fileListUrl = "filelist";
    // 移动文件
    private String moveUrl = "move";
    // 移动文件夹
    private String moveDirUrl = "movedir";
    // 批量移动文件
    private String multiMoveUrl = "mmove";
    // 批量移动文件夹
    private String multiMoveDirUrl = "mmovedir";

    /**
     * 数据
     */
    private CategoryResponse categoryResponse;
    /**
     * Cleared and refilled in place by getAllCategory, never reassigned. MyAdapter keeps this same
     * list reference, so notifyDataSetChanged is enough to show a refreshed listing.
     */
    private List<FileVO> mFileVOs = new ArrayList<FileVO>();
    private String uId;
    /**
     * Replaced in onCreate by the MOVE_FILE_LIST extra and handed unchanged to every nested
     * instance, so each level moves the same items.
     */
    private ArrayList<FileVO> moveFileList = new ArrayList<FileVO>();
    /**
     * Overwritten for each item inside the moveFolderOrFile loop and only read within that
     * iteration.
     */
    private String fileType;
    private SnapConfirmDialog confirmDialog;// 确认对话框
    /** 个人云盘/讨论组云盘标识 */
    private String panType;
    /**
     * Used only for the group pan: "group" sends groupId with the list request, and any other
     * value sends the personalId/targetUserId pair as user1/user2.
     */
    private String msgType;
    private String personalId;
    private String targetUserId;
    private String groupId;// 讨论组id
    /**
     * Chooses the path taken after the confirm dialog: true runs the batch requests in
     * multiMoveFolderOrFile, false sends one request per item in moveFolderOrFile.
     */
    private boolean multiFlag = false;// 批量移动标识
    /** 当前文件目录id */
    private String currentPathId = "0";
    /** 当前文件目录名称 */
    private String currentPathName;
    /** 移得目的id */
    private String targetPathId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_pan);
        // Registering each level lets a successful move call PanUtils.finishAllActivity and close
        // the whole chain of nested folder pages at once.
        PanUtils.addToActivityStacks(this);// 加入到Activity list中，记录打开的窗口
        currentPathId = getIntent().getStringExtra(PanUtils.CURRENT_PATH_ID);// 获得云盘目录结构信息的标识pathId
        currentPathName = getIntent().getStringExtra(PanUtils.CURRENT_PATH_NAME);// 用于展示标题
        moveFileList = (ArrayList<FileVO>) getIntent().getSerializableExtra(PanUtils.MOVE_FILE_LIST);// 获取要移的文件列表
        panType = getIntent().getStringExtra(PanUtils.PAN_TYPE);// 个人云盘/讨论组云盘标识
        msgType = getIntent().getStringExtra(PanUtils.MESSAGE_TYPE);// 聊天消息类型
        personalId = getIntent().getStringExtra(PanUtils.PERSONAL_ID);// 当前用户id
        targetUserId = getIntent().getStringExtra(PanUtils.TARGETUSER_ID);// 目标用户id
        groupId = getIntent().getStringExtra(PanUtils.GROUP_ID);// 讨论组id
        multiFlag = getIntent().getBooleanExtra(PanUtils.MULTI_MODE, false);
        // initView has to run before the first request, because the request callbacks use
        // dlgLoading, mListView and categoryAdapter.
        initView();
        // flag true marks the first load, which shows the loading dialog and always builds a new
        // adapter.
        getAllCategory(fileListUrl, currentPathId, true);
    }

    @Override
    protected void onDestroy() {
        // Takes this level off the stack, so a later finishAllActivity does not reach an activity
        // that is already destroyed.
        PanUtils.removeFromActivityStacks(this);// 从Activity list中移除
        super.onDestroy();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        dlgLoading = new SnapLoadingDialog(this);
        // 1.显示文件夹的ListView
        mListView = (PullToRefreshListViewGai) findViewById(R.id.mListView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Pull-to-refresh reloads the same folder with flag false: no loading dialog, the existing
        // adapter is reused, and the pull indicator is ended in onFinish.
        mListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllCategory(fileListUrl, currentPathId, false);
            }
        });
        // 2.标题栏的设置
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        // The title is the folder name passed by the parent level. It may be null for the first
        // level if the caller sets no name.
        titleBar.setTitle(currentPathName);
        // 回退键
        titleBar.setLeftLayoutClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doGoBack();
            }
        });
        // 移动到当前文件目录
        tvMove = (TextView) findViewById(R.id.tvMove);
        tvMove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认移动到该分类文件中
                showConfimDialog(getString(R.string.confirm_move_to_current_file));
            }
        });
        // 新建
        tvCreate = (TextView) findViewById(R.id.tvCreate);
        tvCreate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Builds a new confirm dialog on every tap. OK dismisses it first, then starts the move chosen
     * by multiFlag.
     */
    private void showConfimDialog(String confirm){
        confirmDialog = new SnapConfirmDialog(this);
        confirmDialog.setContent(confirm);
        confirmDialog.setTitle(R.string.confirm_tip);
        confirmDialog.setOkButtonClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (multiFlag) {// 执行批量移动请求
                    multiMoveFolderOrFile();
                } else {
                    moveFolderOrFile();
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * 多选文件或文件夹同时移动
     */
    private void multiMoveFolderOrFile() {
        // Splits the selection by type: folders contribute getId, files contribute getUid, and
        // items of any other type are skipped. Both lists are final so the nested callbacks can
        // read them.
        final ArrayList<String> dirIdList = new ArrayList<String>();// 存放要移动的文件夹id信息
        final ArrayList<String> fileIdList = new ArrayList<String>();   // 存放要移动的文件id信息
        // Without a network the user gets a toast and no request is sent.
        if (!CheckNetUtil.isNetworkAvailable()) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        } else {
            final RequestParams paramsDir = new RequestParams();
            final RequestParams paramsFile = new RequestParams();
                // For example, a selection of folder A with id "12", file B with uid "u7" and
                // folder C with id "15" gives dirIdList ["12","15"] and fileIdList ["u7"]. Each
                // list is then passed to NMafStringUtils.mergeStr with "," as separator.
                for (FileVO fileVO : moveFileList) {
                    if (fileVO.getFileType().equals("dir")) {
                        String pathId = fileVO.getId();
                        dirIdList.add(pathId);
                    } else if (fileVO.getFileType().equals("file")) {
                        String id = fileVO.getUid();
                        fileIdList.add(id);
                    }
                }

            // The folder batch request is always sent first, even when dirIdList is empty. The
            // file batch request is started only from its success callback with errcode "0", so
            // files move only after the folders have moved.
            if (panType.equals(PanUtils.PERSONAL_PAN)) {// 个人云盘请求
                paramsDir.put("pathIds", NMafStringUtils.mergeStr(dirIdList, ",", ""));// 文件夹id
                paramsDir.put("parentId", currentPathId);// 要移到的文件夹id
                SnapHttpClient.getPan(multiMoveDirUrl, paramsDir, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            if (!"0".equals(response.getString("errcode"))) {
                                Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // In the personal pan, a selection with no files ends here: every
                            // stacked level is closed and the success message is sent without a
                            // second request.
                            if (fileIdList != null && fileIdList.size()>0) {// 若要移动的文件不为空，才执行文件移动
                                    paramsFile.put("ids", NMafStringUtils.mergeStr(fileIdList, ",", ""));// 文件id
                                    paramsFile.put("pathId", currentPathId);// 要移到的文件夹id
                                    SnapHttpClient.getPan(multiMoveUrl, paramsFile, fileMoveHandler());
                            } else {// 只移动文件夹时直接完成
                                PanUtils.finishAllActivity(PanUtils.getActivityStacks());
                                PanUtils.sendPanMoveSuccessMsg();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), "移动失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (panType.equals(PanUtils.GROUP_PAN)) {// 讨论组云盘请求
                paramsDir.put("pathIds", NMafStringUtils.mergeStr(dirIdList, ",", ""));// 文件夹id
                paramsDir.put("parentId", currentPathId);// 要移到的文件夹id
                SnapHttpClient.getPanGroup(multiMoveDirUrl, paramsDir, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                                if (!"0".equals(response.getString("errcode"))) {
                                    Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Unlike the personal branch, the group branch always sends the
                                // file batch request after the folders succeed, even when
                                // fileIdList is empty. Completion is then decided by
                                // fileMoveHandler.
                                paramsFile.put("ids", NMafStringUtils.mergeStr(fileIdList, ",", ""));// 文件id
                                paramsFile.put("pathId", currentPathId);// 要移到的文件夹id
                                SnapHttpClient.getPanGroup(multiMoveUrl, paramsFile, fileMoveHandler());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), "移动失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * 批量移动中文件请求的应答：errcode为"0"时关闭所有云盘页面，否则提示
     */
    private JsonHttpResponseHandler fileMoveHandler() {
        // Shared by both pan types as the callback of the file batch request. It is the only place
        // where a batch move containing files finishes the activity stack.
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    if ("0".equals(response.getString("errcode"))) {
                        PanUtils.finishAllActivity(PanUtils.getActivityStacks());// 完成移动，关闭所有云盘页面
                        PanUtils.sendPanMoveSuccessMsg();
                    } else {
                        Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), "移动失败", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * 移动文件或文件夹
     */
    private void moveFolderOrFile() {
        // Sends one independent request per selected item without waiting for the previous one.
        // Each response with errcode "0" shows a toast, closes the stacked activities and sends
        // the success message. For example, three items mean three requests and up to three such
        // completions.
        for (FileVO fileVO : moveFileList) {
            if (panType.equals(PanUtils.PERSONAL_PAN)) {// 个人云盘请求
                final  RequestParams params = new  RequestParams();
                fileType = fileVO.getFileType();
                String url = "";
                // The parameter names differ by type. A file sends pathId as the destination and
                // id as its uid, while a folder sends pathId as its own id and parentId as the
                // destination. The url is set only for "file" and "dir".
                if (fileType.equals("file")) {// 移动文件
                    url = moveUrl;
                    params.put("pathId", currentPathId);// 要移到的文件夹id
                    params.put("id",fileVO.getUid() );// 文件id
                } else if (fileType.equals("dir")) {// 移动文件夹
                    params.put("pathId",  fileVO.getId());// 文件夹id
                    params.put("parentId", currentPathId);// 要移到的文件夹id
                    url = moveDirUrl;
                }
                // Personal pan items go through getPan with the relative endpoint name.
                SnapHttpClient.getPan(url, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            String code = response.getString("errcode");
                            String msg = response.getString("errmsg");
                            if("0".equals(code)){
                                Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), "移动成功", Toast.LENGTH_SHORT).show();
                                PanUtils.finishAllActivity(PanUtils.getActivityStacks());// 完成移动，关闭所有云盘页面
                                PanUtils.sendPanMoveSuccessMsg();
                            } else {
                                Toast.makeText(MoveFolderOrFileActivity.this.getActivity(),
                                        msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), "移动失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } else if (panType.equals(PanUtils.GROUP_PAN)) {// 讨论组云盘请求
                // Same parameters as the personal branch, sent to the group service through
                // getPanGroup.
                final RequestParams params = new RequestParams();
                fileType = fileVO.getFileType();
                String url = "";
                if (fileType.equals("file")) {// 移动文件
                    url = moveUrl;
                    params.put("pathId", currentPathId);// 要移到的文件夹id
                    params.put("id",fileVO.getUid());// 文件id
                } else if (fileType.equals("dir")) {// 移动文件夹
                    params.put("pathId",  fileVO.getId());// 文件夹id
                    params.put("parentId", currentPathId);// 要移到的文件夹id
                    url = moveDirUrl;
                }
                SnapHttpClient.getPanGroup(url, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            String code = response.getString("errcode");
                            String msg = response.getString("errmsg");
                            if("0".equals(code)){
                                Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), "移动成功", Toast.LENGTH_SHORT).show();
                                PanUtils.finishAllActivity(PanUtils.getActivityStacks());// 完成移动，关闭所有云盘页面
                                PanUtils.sendPanMoveSuccessMsg();
                            } else {
                                Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), "移动失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        }
    }

    /**
     * 获取文件列表
     *
     * @param url
     * @param currentDirId
     * @param flag
     */
    private void getAllCategory(String url, String currentDirId, final boolean flag) {
        if (!CheckNetUtil.isNetworkAvailable()) {
            // When no request is sent, a refresh still has to be ended here, or the pull indicator
            // would keep spinning.
            if (!flag) {
                mListView.onRefreshComplete();
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        } else {
            final RequestParams params = new RequestParams();
            // This local shadows the field of the same name; the field's value arrives as url. It
            // stays empty if panType matches neither pan.
            String fileListUrl = "";
            if (panType.equals(PanUtils.PERSONAL_PAN)) {// 个人云盘请求
                params.put("parentId", currentDirId);
                fileListUrl = SnapHttpClient.getPanUrl(url);
            } else if (panType.equals(PanUtils.GROUP_PAN)) {// 讨论组云盘请求
                fileListUrl = SnapHttpClient.getPanGroupUrl(url);
                params.put("parentId", currentDirId);
                // In the group pan, msgType must be present because equals is called on it.
                if(msgType.equals("group")){
                    params.put("groupId", groupId);
                }else{
                    params.put("user1", personalId);
                    params.put("user2", targetUserId);
                }

            }
            SnapHttpClient.getDirect(fileListUrl, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            // Only the first load shows the blocking dialog; a refresh relies on
                            // the list's own indicator.
                            if (flag) {
                                dlgLoading.show();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                            try {
                                String code = response.getString("errcode");
                                String msg = response.getString("errmsg");
                                if("0".equals(code)){
                                    // A reply with errcode "0" is parsed into CategoryResponse.
                                    // Its items replace the contents of mFileVOs and are sorted by
                                    // FileVO's own ordering, so Collections.sort needs FileVO to
                                    // be Comparable.
                                    categoryResponse = new CategoryResponse();
                                    categoryResponse.parseJson(response);
                                    mFileVOs.clear();
                                    mFileVOs.addAll(categoryResponse.getmFileVOs());
                                    Collections.sort(mFileVOs);
                                    // 3.设置适配器
                                    if (flag) {
                                        categoryAdapter = new MyAdapter(mFileVOs);
                                        mListView.setAdapter(categoryAdapter);
                                    } else {
                                        if (categoryAdapter == null) {
                                            categoryAdapter = new MyAdapter(
                                                    mFileVOs);
                                            mListView.setAdapter(categoryAdapter);
                                            categoryAdapter.notifyDataSetChanged();
                                        } else {
                                            categoryAdapter.notifyDataSetChanged();
                                        }
                                    }

                                } else {
                                    // A nonzero errcode leaves the previous listing unchanged and
                                    // shows the server's errmsg.
                                    Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            Toast.makeText(MoveFolderOrFileActivity.this.getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            // Dismisses the loading dialog for both kinds of load, and ends the
                            // pull indicator only for refreshes, matching the flag check in
                            // onStart.
                            dlgLoading.dismiss();
                            if (!flag) {
                                mListView.onRefreshComplete();
                            }
                        }
                    });
        }
    }

    /**
     * 返回键事件
     */
    private void doGoBack() {
        // Finishes only this level, which returns to the parent folder's instance that is still
        // open below it.
        finish();
    }

    /**
     * 云盘目录结构listview适配器
     */
    class MyAdapter extends BaseAdapter {
        /**
         * Holds the activity's own mFileVOs reference rather than a copy, so in-place changes made
         * by getAllCategory show after notifyDataSetChanged.
         */
        private List<FileVO> mFileVOs = null;

        public MyAdapter(List<FileVO> mFileVOs) {
            this.mFileVOs = mFileVOs;
        }

        @Override
        public int getCount() {
            return mFileVOs.size();
        }

        @Override
        public Object getItem(int position) {
            return mFileVOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        /**
         * Recycled rows reuse the ViewHolder stored in the view's tag. The dir and file branches
         * each set every visibility their row type needs, because a recycled row may still carry
         * the state of the other type.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FileVO mFileVO = mFileVOs.get(position);
            ViewHolder mViewHolder ;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = View.inflate(
                        MoveFolderOrFileActivity.this.getActivity(),
                        R.layout.item_category, null);
                mViewHolder.fileImg = (ImageView) convertView
                        .findViewById(R.id.iv_fileimage);
                mViewHolder.fileName = (TextView) convertView
                        .findViewById(R.id.tv_filename);
                mViewHolder.fileTime = (TextView) convertView
                        .findViewById(R.id.tv_filedate);
                mViewHolder.folderName = (TextView) convertView
                        .findViewById(R.id.tv_foldername);
                mViewHolder.fileSize = (TextView) convertView
                        .findViewById(R.id.tv_filesize);
                mViewHolder.more = (ImageView) convertView
                        .findViewById(R.id.iv_filemore);
                mViewHolder.fileCreator = (TextView) convertView
                        .findViewById(R.id.tv_filecreator);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // 1.设置文件名、文件夹名，文件上传时间
            mViewHolder.fileName.setText(mFileVO.getName());
            mViewHolder.folderName.setText(mFileVO.getName());
            mViewHolder.fileTime.setText(mFileVO.getUploadTime());

            mViewHolder.fileCreator.setText(mFileVO.getCreatorName());

            // 2.不显示更多
            mViewHolder.more.setVisibility(View.INVISIBLE);
            // 2.设置文件大小KB
            if (mFileVO.getSizeInBytes() != null) {
                String sizeInKB = Utils.bytes2kb(Long.parseLong(mFileVO
                        .getSizeInBytes()));
                mViewHolder.fileSize.setText(sizeInKB);
            }
            // 3.添加文件/文件夹图标
            if ("dir".equals(mFileVO.getFileType())) {
                mViewHolder.fileImg.setImageResource(R.drawable.pan_dir_icon);
                // In the personal pan a folder shows its name in folderName and hides the creator.
                // In the group pan it shows fileName together with the creator.
                if (TextUtils.equals(panType, PanUtils.PERSONAL_PAN)) {
                    mViewHolder.folderName.setVisibility(View.VISIBLE);
                    mViewHolder.fileName.setVisibility(View.INVISIBLE);
                    mViewHolder.fileCreator.setVisibility(View.GONE);
                }else{
                    mViewHolder.folderName.setVisibility(View.INVISIBLE);
                    mViewHolder.fileName.setVisibility(View.VISIBLE);
                    mViewHolder.fileCreator.setVisibility(View.VISIBLE);
                }
                mViewHolder.fileSize.setVisibility(View.INVISIBLE);// 不显示大小
                mViewHolder.fileTime.setVisibility(View.INVISIBLE);// 不显示时间
                // Opening a folder starts a new instance with that folder's id and name as the new
                // destination. The move list, pan type, chat identifiers and multiFlag are carried
                // over unchanged, so the move can be confirmed at any depth.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(MoveFolderOrFileActivity.this.getActivity(),MoveFolderOrFileActivity.class);
                        intent.putExtra(PanUtils.CURRENT_PATH_ID, mFileVOs.get(position).getId());
                        intent.putExtra(PanUtils.CURRENT_PATH_NAME, mFileVOs.get(position).getName());
                        intent.putExtra(PanUtils.MOVE_FILE_LIST, moveFileList);
                        intent.putExtra(PanUtils.PAN_TYPE, panType);
                        intent.putExtra(PanUtils.MESSAGE_TYPE, msgType);
                        intent.putExtra(PanUtils.GROUP_ID, groupId);
                        intent.putExtra(PanUtils.PERSONAL_ID, personalId);
                        intent.putExtra(PanUtils.TARGETUSER_ID, targetUserId);
                        intent.putExtra(PanUtils.MULTI_MODE, multiFlag);
                        startActivity(intent);
                    }
                });
            }
            // File rows are shown only for context. This branch attaches no navigation listener to
            // them.
            if ("file".equals(mFileVO.getFileType())) {
                mViewHolder.folderName.setVisibility(View.GONE);
                mViewHolder.fileName.setVisibility(View.VISIBLE);
                mViewHolder.fileSize.setVisibility(View.VISIBLE);
                mViewHolder.fileTime.setVisibility(View.VISIBLE);
                mViewHolder.fileCreator.setVisibility(View.GONE);

                // 根据文件类型展示相对应图标
                if (MyImageUtils.isImageMessageByExt(mFileVO.getType())) {// 判断文件是否为图片
                    String imageUrl = "";
                    if (panType.equals(PanUtils.PERSONAL_PAN)) {
                        imageUrl = UrlConstant.getPanImageUrl(mFileVOs
                                .get(position).getUid());
                    } else if (panType.equals(PanUtils.GROUP_PAN)) {
                        imageUrl = UrlConstant.getPanGroupImageUrl(mFileVOs
                                .get(position).getUid());
                    }
                    // 展示图片
                    if (imageUrl != "") {
                        SnapUtils.showImageByUrl(imageUrl,
                                mViewHolder.fileImg);
                    }
                } else {// 根据文件类型展示图标
                    mViewHolder.fileImg.setImageResource(OnlineDiskUtil
                            .getFileIconId(mFileVO.getType()));
                }
                convertView.setClickable(false);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            TextView fileName;// 云盘上传文件名称
            TextView folderName;// 云盘文件夹名称
            TextView fileTime;// 文件上传的时间
            TextView fileSize;// 文件大小
            ImageView fileImg;// 文件/文件夹图片
            ImageView more;// 更多
            TextView fileCreator;// 创建者
        }
    }

}
