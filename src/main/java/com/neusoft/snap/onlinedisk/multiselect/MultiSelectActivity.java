/*
 * Lets the user tick several online-disk files or folders and then sort, delete or move them. The
 * presenter owns both the file list and the selection: taps go to setSelect, and the presenter
 * answers with showFileList (full list plus selected list), the select-all or select-none title
 * and the enabled or disabled state of the delete and move buttons. Delete asks for confirmation
 * first and finishes the screen on success. Move opens MoveFileActivity at the root with the
 * selected files and registers this activity so a successful move can close it too.
 */
package com.neusoft.snap.onlinedisk.multiselect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.onlinedisk.base.BaseOnlineDiskActivity;
import com.neusoft.snap.onlinedisk.common.OnlineDiskConstant;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUtil;
import com.neusoft.snap.onlinedisk.move.MoveFileActivity;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.ImageLoaderUtils;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通文件页面批量操作界面
 */

public class MultiSelectActivity extends BaseOnlineDiskActivity<MultiSelectContract.View,MultiSelectPresenter>
implements MultiSelectContract.View,View.OnClickListener{

    private SnapTitleBar mTitleBar;
    private ImageView mSortIv;
    private PullToRefreshListViewGai mListView;
    private TextView mDeleteTv;
    private TextView mMoveTv;

    private MultiSelectAdapter mAdapter;
    /**
     * Starts as an empty list but is replaced in initData by the intent extra, which may be null.
     */
    private List<FileVO> mFileList = new ArrayList<>();
    /**
     * Created on first use and reused, so repeated delete taps show the same dialog.
     */
    private SnapConfirmDialog mConfirmDeleteDlg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_disk_multi_act);
        initView();
        initListener();
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OnlineDiskUtil.removeFromActivityStacks(getActivity());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mCurrentPathId = getIntent().getStringExtra("mCurrentPathId");
        mCurrentPathName = getIntent().getStringExtra("mCurrentPathName");
        mOnlineDiskType = getIntent().getStringExtra("onlineDiskType");
        mChatType = getIntent().getStringExtra("chatType");
        mGroupId = getIntent().getStringExtra("groupId");
        mCreatorId = getIntent().getStringExtra("creatorId");
        mCurrentUserId = getIntent().getStringExtra("currentUserId");
        mTargetUserId = getIntent().getStringExtra("targetUserId");
        mFileList = (ArrayList<FileVO>)getIntent().getSerializableExtra("fileList");

        if (mFileList != null) {
            // The presenter only gets the initial list when the extra is present; sorting,
            // selection and deletion work on the presenter's copy.
            mPresenter.setFileList(mFileList);
        }
        mTitleBar.setTitle(mCurrentPathName);

        // The selection starts empty, so the first render shows every row unticked.
        mAdapter = new MultiSelectAdapter(mFileList,new ArrayList<FileVO>(0),mOnItemClickListener);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mSortIv = (ImageView) findViewById(R.id.online_disk_sort_iv);
        mListView = (PullToRefreshListViewGai) findViewById(R.id.online_disk_file_list);
        mDeleteTv = (TextView) findViewById(R.id.online_disk_multi_delete_tv);
        mMoveTv = (TextView) findViewById(R.id.online_disk_multi_move_tv);

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void initListener() {
        // 返回
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 全选 | 全不选
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter decides whether to select or clear everything, and reports back
                // through showSelectAllView or showSelectNoneView.
                mPresenter.selectAllOrNone();
            }
        });

        mSortIv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        mMoveTv.setOnClickListener(this);
        // 下拉刷新
        mListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads with pullToRefresh true, so hideLoading later ends the refresh
                // header.
                mPresenter.loadFiles(mOnlineDiskType,mCurrentPathId,mChatType,mGroupId,mCurrentUserId,mTargetUserId,true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.online_disk_sort_iv:
                // 按时间升序||降序排序
                mPresenter.sortFiles(mPresenter.getFileList(),mSortType);
                mSortType = TextUtils.equals(OnlineDiskConstant.SORT_TIME_ASC,mSortType) ?
                        OnlineDiskConstant.SORT_TIME_DESC : OnlineDiskConstant.SORT_TIME_ASC;
                break;
            case R.id.online_disk_multi_delete_tv:
                // 多选文件夹删除
                showConfirmDeleteDialog();
                break;
            case R.id.online_disk_multi_move_tv:
                // 多选文件夹移动
                String titleName = TextUtils.equals("onlineDiskPersonal",mOnlineDiskType) ?
                        ResourcesUtil.getString(R.string.my_online_disk) : ResourcesUtil.getString(R.string.share_group_file);
                MoveFileActivity.actionStartActivity(getActivity(),mPresenter.getSelectedFileList(),OnlineDiskConstant.ROOT_ID,titleName,mOnlineDiskType,
                        mChatType,mGroupId,mCreatorId,mCurrentUserId,mTargetUserId);
                // This activity is added only once a move starts, so a successful move can finish
                // it along with the move screens; onDestroy removes it in every case.
                OnlineDiskUtil.addToActivityStacks(getActivity());
                break;
        }
    }

    private void showConfirmDeleteDialog(){
        if (mConfirmDeleteDlg == null){
            mConfirmDeleteDlg = new SnapConfirmDialog(getActivity());
            mConfirmDeleteDlg.setContent(R.string.confirm_multi_delete_dir_from_pan);
            mConfirmDeleteDlg.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion takes only the disk type; the presenter supplies the selected files
                    // itself.
                    mPresenter.deleteFiles(mOnlineDiskType);
                }
            });
        }
        mConfirmDeleteDlg.show();
    }

    @Override
    public MultiSelectPresenter initPresenter() {
        return new MultiSelectPresenter();
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        if (!pullToRefresh){
            showLoading();
        }
    }

    @Override
    public void hideLoading(boolean pullToRefresh) {
        if (!pullToRefresh){
            hideLoading();
        } else {
            // A pull-to-refresh load ends the list's refresh header instead of hiding the base
            // loading view.
            mListView.onRefreshComplete();
        }
    }

    /**
     * 静态启动Activity
     */
    public static void actionStartActivity(Context context, List<FileVO> fileList, String currentPathId,
                                           String currentPathName, String onlineDiskType, String chatType,
                                           String groupId, String creatorId, String currentUserId, String targetUserId){
        if (context != null){
            Intent intent = new Intent(context,MultiSelectActivity.class);
            intent.putExtra("fileList",(ArrayList<FileVO>) fileList);
            intent.putExtra("onlineDiskType",onlineDiskType);
            intent.putExtra("mCurrentPathId",currentPathId);
            intent.putExtra("mCurrentPathName",currentPathName);
            intent.putExtra("chatType",chatType);
            intent.putExtra("groupId",groupId);
            intent.putExtra("creatorId",creatorId);
            intent.putExtra("currentUserId",currentUserId);
            intent.putExtra("targetUserId",targetUserId);

            context.startActivity(intent);
        }
    }

    @Override
    public void showDeleteSuccess() {
        // A successful delete closes the screen instead of refreshing the list.
        finish();
    }

    @Override
    public void showDeleteFailed(String failedMsg) {
        SnapToast.showToast(getActivity(),failedMsg);
    }

    @Override
    public void showSelectAllView() {
        // When everything is selected, the title button offers "select none" (全不选).
        mTitleBar.setRightLayoutText("全不选");
    }

    @Override
    public void showSelectNoneView() {
        // When the selection is not complete, the title button offers "select all" (全选).
        mTitleBar.setRightLayoutText("全选");
    }

    @Override
    public void showDeleteMoveView() {
        // Called by the presenter when at least one item can be acted on; white text and enabled
        // buttons go together.
        mMoveTv.setTextColor(getResources().getColor(R.color.white));
        mDeleteTv.setTextColor(getResources().getColor(R.color.white));
        mMoveTv.setEnabled(true);
        mDeleteTv.setEnabled(true);
    }

    @Override
    public void hideDeleteMoveView() {
        // Grey text and disabled buttons keep delete and move from running with nothing to act on.
        mMoveTv.setTextColor(getResources().getColor(R.color.pan_unenable_gray));
        mDeleteTv.setTextColor(getResources().getColor(R.color.pan_unenable_gray));
        mMoveTv.setEnabled(false);
        mDeleteTv.setEnabled(false);
    }

    @Override
    public void showFileList(List<FileVO> fileList,List<FileVO> selectFileList) {
        // Both the rows and the tick state are replaced before the list redraws.
        mAdapter.replaceData(fileList,selectFileList);
    }

    /**
     * 多选界面适配器
     */
    private static class MultiSelectAdapter extends BaseAdapter{

        /**
         * Holds the list objects it is given, not copies, so they stay in step with whatever the
         * presenter passes in.
         */
        private List<FileVO> mFileList;
        private List<FileVO> mSelectFileList;
        private OnItemClickListener mOnItemClickListener;

        public MultiSelectAdapter(List<FileVO> fileList,List<FileVO> selectFileList,OnItemClickListener onItemClickListener){
            setList(fileList,selectFileList);
            mOnItemClickListener = onItemClickListener;
        }

        private void setList(List<FileVO> fileList,List<FileVO> selectFileList){
            // If either argument is null, the call leaves both lists as they were, so one
            // replaceData can never update just half the state.
            if (fileList != null && selectFileList != null){
                mFileList = fileList;
                mSelectFileList = selectFileList;
            }
        }

        private void replaceData(List<FileVO> fileList,List<FileVO> selectFileList){
            setList(fileList,selectFileList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFileList.size();
        }

        @Override
        public FileVO getItem(int i) {
            return mFileList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are stable only while the order stays the
            // same.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final FileVO file = getItem(position);
            ViewHolder mViewHolder;
            // Rows are inflated once and then recycled, keeping their child views in a ViewHolder
            // stored as the tag.
            if (convertView == null){
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_disk_file_item,parent,false);
                mViewHolder.fileSelectImg = (ImageView) convertView.findViewById(R.id.online_disk_file_select_iv);
                mViewHolder.fileImg = (ImageView) convertView.findViewById(R.id.online_disk_file_iv);
                mViewHolder.folderName = (TextView) convertView.findViewById(R.id.online_disk_folder_name_tv);
                mViewHolder.fileName = (TextView) convertView.findViewById(R.id.online_disk_file_name_tv);
                mViewHolder.fileDate = (TextView) convertView.findViewById(R.id.online_disk_file_date_tv);
                mViewHolder.fileSize = (TextView) convertView.findViewById(R.id.online_disk_file_size_tv);
                mViewHolder.fileMoreImg = (ImageView) convertView.findViewById(R.id.online_disk_file_more_iv);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // 数据赋值
            mViewHolder.folderName.setText(file.getName());
            mViewHolder.fileName.setText(file.getName());
            mViewHolder.fileDate.setText(file.getUploadTime());
            // A null or non-numeric size is caught and logged, and the size text is cleared.
            try {
                String sizeInKB = CommonUtils.getDataSize(Long.parseLong(file.getSizeInBytes()));
                mViewHolder.fileSize.setText(sizeInKB);
            } catch (Exception e){
                mViewHolder.fileSize.setText("");
                e.printStackTrace();
            }
            // 选择状态设置
            if (mSelectFileList != null && mSelectFileList.contains(file)){
                // 已选择
                mViewHolder.fileSelectImg.setBackgroundResource(R.drawable.addmem_green);
            } else {
                mViewHolder.fileSelectImg.setBackgroundResource(R.drawable.addmem_dark);
            }
            // 展示与更新
            mViewHolder.fileSelectImg.setVisibility(View.VISIBLE);
            mViewHolder.fileMoreImg.setVisibility(View.GONE);

            // Folders show only their name with a folder icon; date and size are hidden.
            if (TextUtils.equals("dir",file.getFileType())){
                mViewHolder.fileImg.setImageResource(R.drawable.pan_dir_icon);
                mViewHolder.folderName.setVisibility(View.VISIBLE);
                mViewHolder.fileName.setVisibility(View.GONE);
                mViewHolder.fileSize.setVisibility(View.GONE);
                mViewHolder.fileDate.setVisibility(View.GONE);
            } else if (TextUtils.equals("file",file.getFileType())){
                mViewHolder.folderName.setVisibility(View.GONE);
                mViewHolder.fileName.setVisibility(View.VISIBLE);
                mViewHolder.fileSize.setVisibility(View.VISIBLE);
                mViewHolder.fileDate.setVisibility(View.VISIBLE);

                // Image files get a thumbnail loaded from their uid; other files get an icon
                // chosen from their type.
                if (MyImageUtils.isImageMessageByExt(file.getType())){
                    String imageUrl = UrlConstant.getPanImageUrl(file.getUid());
                    ImageLoaderUtils.displayFileImg(imageUrl,mViewHolder.fileImg);
                } else {
                    mViewHolder.fileImg.setImageResource(OnlineDiskUtil.getFileIconId(file.getType()));
                }
            }

            // A new listener is set on every bind, so a recycled view reports the position it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null){
                        // Only the tapped FileVO is reported; the presenter works out the new
                        // selection and sends the lists back.
                        mOnItemClickListener.onItemClick(getItem(position));
                    }
                }
            });

            return convertView;
        }

        private final class ViewHolder{
            ImageView fileSelectImg;
            ImageView fileImg;
            TextView folderName;
            TextView fileName;
            TextView fileDate;
            TextView fileSize;
            ImageView fileMoreImg;
        }
    }

    /**
     * Reports a tapped row to the activity without passing the view or the position.
     */
    public interface OnItemClickListener{
        public void onItemClick(FileVO file);
    }

    // 多选界面
    OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(FileVO file) {
            // The presenter adds or removes the file from the selection, then updates the list,
            // the title and the buttons.
            mPresenter.setSelect(file);
        }
    };
}
