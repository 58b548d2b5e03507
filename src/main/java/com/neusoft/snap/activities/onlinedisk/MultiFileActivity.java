/*
 * Shows a list of online-disk entries handed over in the Intent as a multi-select screen, where
 * the user can pick entries and then move them or delete them on the personal or the group disk.
 * onCreate reads the folder, disk type, chat context and list from the Intent, then builds
 * MyAdapter over that same list object, so later sorting and refreshing change what the adapter
 * displays. Row clicks, the title bar's select-all toggle and the adapter all share
 * selectedFileList, and updateMoveDeleteButtons follows each change to it. An entry can be picked
 * only when its creator, publisher name or owner equals the current user id; other rows open a
 * no-permission alert. Delete sends a directory request first and sends the file request only
 * after that one succeeds, then broadcasts the result and closes the screen.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapLoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.UserProfileManager;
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

/**
 * The sort fields (sortType, mImgFileSort, mImgSortArrowIV, sortAnim) and sortBySortType are not
 * declared here, so they come from BaseFileListActivtiy; this class only wires them up in initView
 * and initListener.
 */
public class MultiFileActivity extends BaseFileListActivtiy {

    /******* 网络获取到的服务器数据 **********/
    private CategoryResponse categoryResponse;
    /**
     * The list that categoryAdapter reads. onCreate replaces it with the Intent's list, which may
     * be null, and a refresh clears and refills it in place so the adapter's reference stays
     * current.
     */
    private ArrayList<FileVO> mFileVOs = new ArrayList<FileVO>();
    /**
     * Entries picked for move or delete. Rows are matched with contains and remove, so FileVO
     * equality decides when two entries count as the same.
     */
    private ArrayList<FileVO> selectedFileList = new ArrayList<FileVO>();

    private SnapTitleBar titleBar = null;
    /**
     * True after the title bar's right button selected every owned entry; the next tap clears the
     * selection and resets the label.
     */
    private boolean allSelectFlag = false;
    private Dialog dlgLoading = null;
    /**
     * Folder id sent as parentId when the list is refreshed; onCreate overwrites this default with
     * the Intent value.
     */
    private String currentPathId = "0";
    private String currentPathName;
    /**
     * Compared with PanUtils.PERSONAL_PAN and PanUtils.GROUP_PAN to choose the endpoints, request
     * parameters, image URLs and folder row layout.
     */
    private String panType;
    private String uId;
    /**
     * Relative path that getAllCategory appends to the personal or group base URL.
     */
    private String fileListUrl = "filelist";
    private String moveUrl = "move";
    /**
     * For group-disk requests, msgType "group" means groupId is sent; any other value sends
     * personalId and targetUserId as user1 and user2.
     */
    private String msgType;// 消息类型
    private String personalId;// 个人账号
    private String targetUserId;// 目标用户id
    private String groupId;// 群组id
    private String targetPathId;
    private TextView tvDelete;
    private TextView tvMove;
    private SnapAlertDialog dlgAlert;

    /**
     * Endpoint names passed to SnapHttpClient for the bulk directory delete and the bulk file
     * delete, in that order.
     */
    private String mdeleteDirUrl = "mdeletedir";
    private String mdeleteUrl = "mdelete";

    private MyAdapter categoryAdapter;
    /**
     * Built on first use by getConfirmDeleteFileDialog and reused afterwards.
     */
    private SnapConfirmDialog confirmDeleteFileDialog = null;

    private PullToRefreshListViewGai mListView;// 分组列表项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_file);
        currentPathId = getIntent().getStringExtra(PanUtils.CURRENT_PATH_ID);
        currentPathName = getIntent().getStringExtra(PanUtils.CURRENT_PATH_NAME);
        panType = getIntent().getStringExtra(PanUtils.PAN_TYPE);
        mFileVOs = (ArrayList<FileVO>) getIntent().getSerializableExtra(PanUtils.MULTI_FILE_LIST);
        msgType = getIntent().getStringExtra(PanUtils.MESSAGE_TYPE);
        personalId = getIntent().getStringExtra(PanUtils.PERSONAL_ID);
        targetUserId = getIntent().getStringExtra(PanUtils.TARGETUSER_ID);
        groupId = getIntent().getStringExtra(PanUtils.GROUP_ID);
        // initView must run before initListener, because it finds the sort views and loads
        // sortAnim that initListener attaches listeners to; it also sets the title from
        // currentPathName, which is read just above.
        initView();
        initListener();
        // 初始化云盘列表数据
        if (mFileVOs != null) {
            categoryAdapter = new MyAdapter(mFileVOs);
            mListView.setAdapter(categoryAdapter);
        }
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void initView() {

        dlgLoading = new SnapLoadingDialog(this);
        mListView = (PullToRefreshListViewGai) this.findViewById(R.id.mListView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Pull-to-refresh reloads the current folder with flag false, so no loading dialog appears
        // and the list's refresh indicator is closed when the request ends.
        mListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            // 重写了方法
            @Override
            public void onRefresh() {
                //得到页面后,刷新数据
                getAllCategory(fileListUrl, currentPathId, false);
            }
        });
        titleBar = (SnapTitleBar) this.findViewById(R.id.title_bar);
        titleBar.setTitle(currentPathName);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGoBack();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with five entries of which two belong to the current user,
                // select-all leaves exactly those two selected and switches the label to 全不选. The
                // list is cleared first, so entries picked earlier by hand are not added twice.
                if (mFileVOs != null && mFileVOs.size() > 0) {
                    if (allSelectFlag) {
                        allSelectFlag = false;
                        titleBar.setRightLayoutText("全选");
                        selectedFileList.clear();
                        updateMoveDeleteButtons();
                        categoryAdapter.notifyDataSetChanged();
                    } else {
                        allSelectFlag = true;
                        titleBar.setRightLayoutText("全不选");
                        selectedFileList.clear();
                        for (FileVO fileVO : mFileVOs) {
                            // This is the same ownership test that getView uses to decide whether
                            // a row may be toggled.
                            if (NMafStringUtils.equals(fileVO.getCreator(), UserProfileManager.getInstance().getCurrentUserId()) ||
                                    NMafStringUtils.equals(fileVO.getPublisherName(), UserProfileManager.getInstance().getCurrentUserId()) ||
                                    NMafStringUtils.equals(fileVO.getOwner(), UserProfileManager.getInstance().getCurrentUserId())) {
                                selectedFileList.add(fileVO);
                            }
                        }
                        updateMoveDeleteButtons();
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        tvMove = (TextView) this.findViewById(R.id.tvMove);
        tvMove.setTextColor(getResources().getColor(R.color.pan_unenable_gray));
        tvMove.setEnabled(false);
        tvMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra receives a new list holding the current selection, separate from
                // selectedFileList.
                ArrayList<FileVO> fileList = new ArrayList<>();
                fileList.addAll(selectedFileList);
                Intent intent = new Intent(getActivity(), MoveFolderOrFileActivity.class);
                // The move picker always opens at the disk root "0", with a title that matches the
                // disk type; MULTI_MODE and the chat context ids are passed on unchanged.
                if (panType.equals(PanUtils.GROUP_PAN)) {
                    intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
                    intent.putExtra(PanUtils.CURRENT_PATH_NAME, getActivity().getString(R.string.share_group_file));
                } else if (panType.equals(PanUtils.PERSONAL_PAN)) {
                    intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
                    intent.putExtra(PanUtils.CURRENT_PATH_NAME, getActivity().getString(R.string.my_online_disk));
                }
                intent.putExtra(PanUtils.PAN_TYPE, panType);
                intent.putExtra(PanUtils.MOVE_FILE_LIST, fileList);

                intent.putExtra(PanUtils.MULTI_MODE, true);
                intent.putExtra(PanUtils.MESSAGE_TYPE, msgType);
                intent.putExtra(PanUtils.GROUP_ID, groupId);
                intent.putExtra(PanUtils.PERSONAL_ID, personalId);
                intent.putExtra(PanUtils.TARGETUSER_ID, targetUserId);
                // This screen is handed to PanUtils.addToActivityStacks before the picker is
                // started.
                PanUtils.addToActivityStacks(getActivity());
                startActivity(intent);
            }
        });

        tvDelete = (TextView) this.findViewById(R.id.tvDelete);
        // Both buttons start grey and disabled, because nothing is selected when the screen opens.
        tvDelete.setTextColor(getResources().getColor(R.color.pan_unenable_gray));
        tvDelete.setEnabled(false);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is deleted until the dialog's OK button is pressed.
                getConfirmDeleteFileDialog().show();
            }
        });

        mImgFileSort = (LinearLayout) this.findViewById(R.id.iv_file_sort);
        mImgSortArrowIV = (ImageView) findViewById(R.id.file_sort_icon);
        // A single rotation animation is reused for every sort tap; its end listener, set in
        // initListener, picks the arrow image.
        sortAnim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        sortAnim.setInterpolator(lin);
    }

    public void initListener() {

        // Each tap switches sortType between descending and ascending time and sorts again at
        // once; any other sortType value is left unchanged and the list is simply sorted again by
        // it.
        mImgFileSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mImgSortArrowIV.startAnimation(sortAnim);
                if (sortType.equals(PanUtils.SORT_TIME_DESC)) {
                    sortType = PanUtils.SORT_TIME_ASC;
                } else if (sortType.equals(PanUtils.SORT_TIME_ASC)) {
                    sortType = PanUtils.SORT_TIME_DESC;
                }
                sortFileList();
            }
        });

        sortAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared first, then the arrow is set to up for descending order
                // or down for ascending order.
                mImgSortArrowIV.clearAnimation();
                if (sortType.equals(PanUtils.SORT_TIME_DESC)) {
                    mImgSortArrowIV.setBackgroundResource(R.drawable.time_sort_up_arrow);
                } else if (sortType.equals(PanUtils.SORT_TIME_ASC)) {
                    mImgSortArrowIV.setBackgroundResource(R.drawable.time_sort_down_arrow);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public SnapConfirmDialog getConfirmDeleteFileDialog() {
        // OK deletes whatever is in selectedFileList at the moment it is pressed, not what was
        // selected when the dialog was built.
        if (confirmDeleteFileDialog == null) {
            confirmDeleteFileDialog = new SnapConfirmDialog(getActivity());
            confirmDeleteFileDialog.setContent(R.string.confirm_multi_delete_dir_from_pan);
            confirmDeleteFileDialog.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteFileFromPan();
                }
            });
        }
        return confirmDeleteFileDialog;
    }


    /**
     * 进行列表排序
     */
    private void sortFileList() {

        // An empty or missing list, or one without an adapter, has nothing to sort.
        if (mFileVOs == null || mFileVOs.size() == 0 || categoryAdapter == null) {
            // 没有数据
        } else {
            // Sorts the shared list in place; the adapter holds the same list, so a notify is all
            // it needs.
            sortBySortType(mFileVOs);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Move and delete are enabled only while at least one item is selected. This must run after
     * every change to selectedFileList.
     */
    private void updateMoveDeleteButtons() {
        if (selectedFileList != null) {
            if (selectedFileList.size() == 0) {
                tvMove.setTextColor(getResources().getColor(R.color.pan_unenable_gray));
                tvDelete.setTextColor(getResources().getColor(R.color.pan_unenable_gray));
                tvMove.setEnabled(false);
                tvDelete.setEnabled(false);
            } else {
                tvMove.setTextColor(getResources().getColor(R.color.white));
                tvDelete.setTextColor(getResources().getColor(R.color.white));
                tvMove.setEnabled(true);
                tvDelete.setEnabled(true);
            }
        }
    }

    /**
     * 从云盘中删除文件或文件夹
     */
    private void deleteFileFromPan() {
        String pathId = "";
        String id = "";
        final ArrayList<String> dirIdList = new ArrayList<String>();
        final ArrayList<String> fileIdList = new ArrayList<String>();
        if (!CheckNetUtil.isNetworkAvailable()) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            final RequestParams paramsDir = new RequestParams();
            final RequestParams paramsFile = new RequestParams();
            // Entries are split by fileType: "dir" entries contribute getId() to dirIdList and
            // "file" entries contribute getUid() to fileIdList, while any other type is left out.
            // For example, one folder with id 12 and two files with uids a and b give dirIdList
            // [12] and fileIdList [a, b], each merged with "," as the separator.
            for (FileVO fileVO : selectedFileList) {
                if (fileVO.getFileType().equals("dir")) {
                    pathId = fileVO.getId();
                    dirIdList.add(pathId);
                } else if (fileVO.getFileType().equals("file")) {
                    id = fileVO.getUid();
                    fileIdList.add(id);
                }
            }
            // The personal disk uses SnapHttpClient.getPan and the group disk uses getPanGroup;
            // apart from that the two branches are the same. The directory request is sent even
            // when no folder was selected.
            if (panType.equals(PanUtils.PERSONAL_PAN)) {
                paramsDir.put("pathIds", NMafStringUtils.mergeStr(dirIdList, ",", ""));
                SnapHttpClient.getPan(mdeleteDirUrl, paramsDir, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            // The file request starts only inside the directory request's success
                            // callback, so the two requests run one after the other, never at the
                            // same time.
                            paramsFile.put("ids", NMafStringUtils.mergeStr(fileIdList, ",", ""));
                            SnapHttpClient.getPan(mdeleteUrl, paramsFile, new JsonHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    super.onSuccess(statusCode, response);

                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                }

                                @Override
                                public void onFinish() {
                                    // The multi-delete message and closing the screen happen in
                                    // onFinish, not in onSuccess.
                                    PanUtils.sendMultiDeleteFileSuccessMsg();
                                    MultiFileActivity.this.finish();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // If the directory delete fails, the file request is never sent. A failure
                        // toast is shown and the screen stays open.
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });

            } else if (panType.equals(PanUtils.GROUP_PAN)) {
                // The same two-step sequence as the personal branch, sent to the group disk
                // endpoints.
                paramsDir.put("pathIds", NMafStringUtils.mergeStr(dirIdList, ",", ""));
                SnapHttpClient.getPanGroup(mdeleteDirUrl, paramsDir, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            paramsFile.put("ids", NMafStringUtils.mergeStr(fileIdList, ",", ""));
                            SnapHttpClient.getPanGroup(mdeleteUrl, paramsFile, new JsonHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    super.onSuccess(statusCode, response);

                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                }

                                @Override
                                public void onFinish() {
                                    // As in the personal branch, this runs in onFinish of the file
                                    // request.
                                    PanUtils.sendMultiDeleteFileSuccessMsg();
                                    MultiFileActivity.this.finish();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // As in the personal branch, a failed directory delete leaves the screen
                        // open and sends no file request.
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * flag true means a first load that shows the loading dialog and always builds a new adapter;
     * flag false means a pull-to-refresh that reuses the adapter and closes the refresh indicator.
     * This class only calls it with false.
     */
    private void getAllCategory(String url, String currentDirId, final boolean flag) {

        // Without a network no request runs and onFinish is never reached, so the refresh
        // indicator is closed here instead.
        if (!CheckNetUtil.isNetworkAvailable()) {
            if (!flag) {
                mListView.onRefreshComplete();
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            String fileListUrl = "";
            // Group-disk listings need the chat context: groupId for a "group" message type,
            // otherwise both user ids.
            if (panType.equals(PanUtils.GROUP_PAN)) {
                params.put("parentId", currentDirId);
                if (msgType.equals("group")) {
                    params.put("groupId", groupId);
                } else {
                    params.put("user1", personalId);
                    params.put("user2", targetUserId);
                }
                fileListUrl = UrlConstant.getPanGroupUrl() + url;
            } else if (panType.equals(PanUtils.PERSONAL_PAN)) {
                params.put("parentId", currentDirId);
                fileListUrl = UrlConstant.getPanUrl() + url;
            }
            // The full URL is built here, which is why getDirect is used rather than getPan or
            // getPanGroup.
            SnapHttpClient.getDirect(fileListUrl, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {

                    if (flag) {
                        dlgLoading.show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    super.onSuccess(statusCode, response);
                    try {
                        // errcode "0" means success, and any other code shows errmsg as a toast. A
                        // missing key throws JSONException, which is only printed, so the list
                        // stays as it was.
                        String code = response.getString("errcode");
                        String msg = response.getString("errmsg");

                        if ("0".equals(code)) {
                            categoryResponse = new CategoryResponse();
                            categoryResponse.parseJson(response);
                            if (mFileVOs == null) {
                                mFileVOs = new ArrayList<FileVO>();
                            }
                            // The list is cleared and refilled in place, so an existing adapter
                            // keeps pointing at the current data; selectedFileList is not changed
                            // by a refresh.
                            mFileVOs.clear();
                            mFileVOs.addAll(categoryResponse.getmFileVOs());
                            // This sorts by FileVO's own natural order, then by the current
                            // time sortType.
                            Collections.sort(mFileVOs);
                            sortBySortType(mFileVOs);
                            // With flag true a fresh adapter is always set; otherwise the existing
                            // adapter is notified, or one is created if onCreate had no list to
                            // start from.
                            if (flag) {
                                categoryAdapter = new MyAdapter(mFileVOs);
                                mListView.setAdapter(categoryAdapter);
                            } else {
                                if (categoryAdapter == null) {
                                    categoryAdapter = new MyAdapter(mFileVOs);
                                    mListView.setAdapter(categoryAdapter);
                                    categoryAdapter.notifyDataSetChanged();
                                } else {
                                    categoryAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error,
                                      String content) {

                    Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // Runs after every request here, closing the loading dialog and, for
                    // refreshes, the pull indicator.
                    dlgLoading.dismiss();
                    if (!flag) {
                        mListView.onRefreshComplete();
                    }
                }
            });
        }
    }

    private void doGoBack() {
        finish();
    }

    /**
     * Draws each entry of the activity's list, reading selectedFileList and the current user id to
     * set the selection mark and to choose each row's click listener.
     */
    class MyAdapter extends BaseAdapter {
        private List<FileVO> mFileVOs = new ArrayList<FileVO>();

        public MyAdapter(List<FileVO> mFileVOs) {
            // Stores the caller's list reference, not a copy, so changes the activity makes to
            // that list show after notifyDataSetChanged.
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
            // The position is used as the id, so an id is tied to a row only until the list is
            // sorted or refreshed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled through a ViewHolder kept in the view's tag, so each call has to
            // reset every visible part for the new entry.
            FileVO mFileVO = mFileVOs.get(position);

            ViewHolder mViewHolder = null;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(),
                        R.layout.item_category, null);
                mViewHolder.fileSelectedImg = (ImageView) convertView.findViewById(R.id.iv_file_select);
                mViewHolder.fileImg = (ImageView) convertView.findViewById(R.id.iv_fileimage);
                mViewHolder.folderName = (TextView) convertView.findViewById(R.id.tv_foldername);
                mViewHolder.folderCreator = (TextView) convertView.findViewById(R.id.tv_filecreator);
                mViewHolder.fileName = (TextView) convertView.findViewById(R.id.tv_filename);
                mViewHolder.fileTime = (TextView) convertView.findViewById(R.id.tv_filedate);
                mViewHolder.fileSize = (TextView) convertView.findViewById(R.id.tv_filesize);
                mViewHolder.more = (ImageView) convertView.findViewById(R.id.iv_filemore);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // Every row shows the selection mark, and the per-row more button is hidden on this
            // screen.
            mViewHolder.fileSelectedImg.setVisibility(View.VISIBLE);
            mViewHolder.folderName.setText(mFileVO.getName());
            mViewHolder.folderCreator.setText(mFileVO.getCreatorName());
            mViewHolder.fileName.setText(mFileVO.getName());
            mViewHolder.fileTime.setText(mFileVO.getUploadTime());
            mViewHolder.more.setVisibility(View.INVISIBLE);

            // sizeInBytes must be a decimal long, or parseLong throws NumberFormatException. A
            // null size clears the size text.
            if (mFileVO.getSizeInBytes() != null) {
                String sizeInKB = Utils.bytes2kb(Long.parseLong(mFileVO.getSizeInBytes()));
                mViewHolder.fileSize.setText(sizeInKB);
            } else {
                mViewHolder.fileSize.setText("");
            }

            // The mark is green only for an entry that is both selected and owned by the current
            // user; every other row shows the dark mark.
            if (selectedFileList.contains(mFileVO)) {
                if (NMafStringUtils.equals(mFileVO.getCreator(), UserProfileManager.getInstance().getCurrentUserId()) ||
                        NMafStringUtils.equals(mFileVO.getPublisherName(), UserProfileManager.getInstance().getCurrentUserId()) ||
                        NMafStringUtils.equals(mFileVO.getOwner(), UserProfileManager.getInstance().getCurrentUserId())) {
                    mViewHolder.fileSelectedImg.setBackgroundResource(R.drawable.addmem_green);
                } else {
                    mViewHolder.fileSelectedImg.setBackgroundResource(R.drawable.addmem_dark);
                }
            } else {
                mViewHolder.fileSelectedImg.setBackgroundResource(R.drawable.addmem_dark);
            }

            // For folders, the personal disk shows only folderName, while the group disk shows
            // fileName and the creator name; size and time are hidden for folders.
            if ("dir".equals(mFileVO.getFileType())) {
                // 如果是文件夹
                mViewHolder.fileImg.setImageResource(R.drawable.pan_dir_icon);
                if (TextUtils.equals(panType, PanUtils.PERSONAL_PAN)) {
                    mViewHolder.folderName.setVisibility(View.VISIBLE);
                    mViewHolder.fileName.setVisibility(View.GONE);
                    mViewHolder.folderCreator.setVisibility(View.GONE);
                } else {
                    mViewHolder.folderName.setVisibility(View.GONE);
                    mViewHolder.fileName.setVisibility(View.VISIBLE);
                    mViewHolder.folderCreator.setVisibility(View.VISIBLE);
                }
                mViewHolder.fileSize.setVisibility(View.INVISIBLE);
                mViewHolder.fileTime.setVisibility(View.INVISIBLE);

            }
            // For files, image types get a thumbnail loaded from a URL built from the uid for the
            // disk type, and other types get an icon chosen by OnlineDiskUtil from the file type.
            if ("file".equals(mFileVO.getFileType())) {
                mViewHolder.fileSize.setVisibility(View.VISIBLE);
                mViewHolder.fileTime.setVisibility(View.VISIBLE);
                mViewHolder.folderName.setVisibility(View.GONE);
                mViewHolder.fileName.setVisibility(View.VISIBLE);

                if (MyImageUtils.isImageMessageByExt(mFileVO.getType())) {
                    // 如果是图片
                    String imageUrl = "";
                    if (panType.equals(PanUtils.PERSONAL_PAN)) {
                        imageUrl = UrlConstant.getPanImageUrl(mFileVOs.get(position).getUid());
                    } else if (panType.equals(PanUtils.GROUP_PAN)) {
                        imageUrl = UrlConstant.getPanGroupImageUrl(mFileVOs.get(position).getUid());
                    }
                    if (imageUrl != "") {
                        SnapUtils.showImageByUrl(imageUrl, mViewHolder.fileImg);
                    }
                } else {
                    mViewHolder.fileImg.setImageResource(OnlineDiskUtil.getFileIconId(mFileVO.getType()));
                }
            }

            // The entry is tagged on both the mark and the row, so ToggleSelectViewListener can
            // read it from whichever view was clicked.
            mViewHolder.fileSelectedImg.setTag(R.id.tag_msg, mFileVO);
            convertView.setTag(R.id.tag_msg, mFileVO);
            // Owned entries toggle their selection on click; other entries get
            // NoAuthOrityListener, so a tap can never add them to selectedFileList.
            if (NMafStringUtils.equals(mFileVO.getCreator(), UserProfileManager.getInstance().getCurrentUserId()) ||
                    NMafStringUtils.equals(mFileVO.getPublisherName(), UserProfileManager.getInstance().getCurrentUserId()) ||
                    NMafStringUtils.equals(mFileVO.getOwner(), UserProfileManager.getInstance().getCurrentUserId())) {
                mViewHolder.fileSelectedImg.setOnClickListener(getToggleSelectViewListener());
                convertView.setOnClickListener(getToggleSelectViewListener());
            } else {
                mViewHolder.fileSelectedImg.setOnClickListener(new NoAuthOrityListener());
                convertView.setOnClickListener(new NoAuthOrityListener());
            }

            return convertView;
        }

        class ViewHolder {
            ImageView fileSelectedImg, fileImg, more;
            TextView folderName, folderCreator, fileName, fileTime, fileSize;
        }

        /**
         * One listener instance per adapter is shared by all rows; it keeps no per-row state
         * because the entry comes from the clicked view's tag.
         */
        ToggleSelectViewListener mToggleSelectViewListener;

        ToggleSelectViewListener getToggleSelectViewListener() {
            if (mToggleSelectViewListener == null)
                mToggleSelectViewListener = new ToggleSelectViewListener();
            return mToggleSelectViewListener;
        }

        private class ToggleSelectViewListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {

                FileVO item = (FileVO) view.getTag(R.id.tag_msg);
                ImageView ivFileSelect;

                // The clicked view is either the mark image itself or the whole row, in which case
                // the mark is looked up inside it.
                if (view.getId() == R.id.iv_file_select) {
                    ivFileSelect = (ImageView) view;
                } else {
                    ivFileSelect = (ImageView) view.findViewById(R.id.iv_file_select);
                }

                // A tap removes the entry if it is already selected and adds it otherwise; the
                // buttons are updated before the mark is redrawn.
                if (selectedFileList.contains(item)) {
                    selectedFileList.remove(item);
                } else {
                    selectedFileList.add(item);
                }
                updateMoveDeleteButtons();

                if (selectedFileList.contains(item)) {
                    ivFileSelect.setBackgroundResource(R.drawable.addmem_green);
                } else {
                    ivFileSelect.setBackgroundResource(R.drawable.addmem_dark);
                }
            }
        }

        private class NoAuthOrityListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {

                // The alert is created once and reused, with its text and OK listener set again on
                // each tap, and it is shown only if it is not already showing, so repeated taps do
                // not stack dialogs.
                if (dlgAlert == null) {
                    dlgAlert = new SnapAlertDialog(MultiFileActivity.this.getActivity());
                }
                dlgAlert.setContent(getString(R.string.no_authority_operate_file));
                dlgAlert.setCancelable(false);
                dlgAlert.setCanceledOnTouchOutside(false);
                dlgAlert.setOkButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlgAlert.dismiss();
                    }
                });
                if (!dlgAlert.isShowing()) {
                    dlgAlert.show();
                }
            }
        }
    }
}
