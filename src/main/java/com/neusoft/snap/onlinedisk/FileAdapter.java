/*
 * Binds online-disk files and folders to list rows, reusing each inflated row through a ViewHolder
 * kept in its tag. getView fills the texts, then either picks a local icon or starts a remote
 * image load. It then sets view visibility in three passes: by disk type, by item type, then by
 * disk type again, so a later pass decides any view it touches. The disk type given at
 * construction selects personal, group or move behaviour. In group mode, the creator id and admin
 * list from the setters decide whether the more icon shows. Row taps and more-icon taps both go to
 * one optional listener, which gets the item and its position.
 */
package com.neusoft.snap.onlinedisk;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.onlinedisk.common.OnlineDiskConstant;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUtil;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.ImageLoaderUtils;
import com.neusoft.snap.vo.FileVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 描述：为文件列表item数据赋值
 */
public class FileAdapter extends BaseAdapter {

    /**
     * TYPE_PERSONAL and TYPE_GROUP hold the same strings as
     * OnlineDiskConstant.ONLINE_DISK_PERSONAL and ONLINE_DISK_GROUP, so either constant selects
     * the same branch in getView; a type string equal to none of these three matches no disk-type
     * branch.
     */
    public static final String TYPE_MOVE = "onlineDiskMove";
    public static final String TYPE_PERSONAL = "onlineDiskPersonal";
    public static final String TYPE_GROUP = "onlineDiskGroup";
    /**
     * Used as given: getCount and getItem read it directly, so it must be non-null before the
     * adapter is attached to a list.
     */
    private List<FileVO> mFileList;
    private String mType;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Ids of users who may act on any item of a group disk; stays null until setAdminList receives
     * a non-null list.
     */
    private List<String> mAdminList;
    /**
     * Group creator id; when it equals the current user id, every group-mode row shows the more
     * icon.
     */
    private String mCreatorId;

    public FileAdapter(List<FileVO> fileList, String type) {
        this.mFileList = fileList;
        this.mType = type;
    }

    /**
     * Ignores null so the adapter keeps its current list; it does not refresh rows, which
     * replaceData does after calling it.
     */
    private void setlist(List<FileVO> mList) {
        if (mList != null) {
            this.mFileList = mList;
        }
    }

    public void setmCreatorId(String creatorId) {
        this.mCreatorId = creatorId;
    }

    /**
     * A null argument leaves the previous list in place. Neither this nor setmCreatorId refreshes
     * rows, so call them before rows are bound or follow them with notifyDataSetChanged.
     */
    public void setAdminList(List<String> adminList) {
        if (adminList != null) {
            this.mAdminList = adminList;
        }
    }

    /**
     * A null list is ignored entirely, with no refresh.
     */
    public void replaceData(List<FileVO> fileList) {
        if (fileList != null) {
            setlist(fileList);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public FileVO getItem(int position) {
        return mFileList.get(position);
    }

    /**
     * Ids are positions, so they do not follow an item when replaceData changes its position.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Rows are recycled, so every view state that differs per item must be set on each call;
     * anything left unset keeps what the previous item had.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        FileVO file = getItem(position);
        // First use of this row: inflate it and cache its child views, so later binds of the
        // recycled row skip findViewById.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.online_disk_file_item, parent, false);
            mViewHolder.fileImg = (ImageView) convertView.findViewById(R.id.online_disk_file_iv);
            mViewHolder.folderName = (TextView) convertView
                    .findViewById(R.id.online_disk_folder_name_tv);
            mViewHolder.fileName = (TextView) convertView.findViewById(R.id.online_disk_file_name_tv);
            mViewHolder.fileDate = (TextView) convertView.findViewById(R.id.online_disk_file_date_tv);

            mViewHolder.fileSize = (TextView) convertView.findViewById(R.id.online_disk_file_size_tv);
            mViewHolder.fileCreator = (TextView) convertView.findViewById(R.id.online_disk_file_creator_tv);
            mViewHolder.fileMoreImg = (ImageView) convertView.findViewById(R.id.online_disk_file_more_iv);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // 文件夹名
        mViewHolder.folderName.setText(file.getName());
        // 文件名
        mViewHolder.fileName.setText(file.getName());
        // 文件上传时间
        mViewHolder.fileDate.setText(file.getUploadTime());
        // Size arrives as a byte count string. A null or non-numeric value throws, is caught, and
        // clears the size text.
        try {
            String sizeInKB = CommonUtils.getDataSize(Long.parseLong(file.getSizeInBytes()));
            mViewHolder.fileSize.setText(sizeInKB);
        } catch (Exception e) {
            // Clearing matters because a recycled row would otherwise keep the previous item's
            // size.
            mViewHolder.fileSize.setText("");
            e.printStackTrace();
        }
        // 加载图片
        if (TextUtils.equals(OnlineDiskConstant.DIR_TYPE, file.getFileType())) {

            // Cancelling any pending load for this ImageView stops an earlier load for a previous
            // item from later replacing the folder icon.
            ImageLoader.getInstance().cancelDisplayTask(mViewHolder.fileImg);
            mViewHolder.fileImg.setImageResource(R.drawable.pan_dir_icon);
        } else if (TextUtils.equals(OnlineDiskConstant.FILE_TYPE, file.getFileType())) {
            // 文件图标
            if (MyImageUtils.isImageMessageByExt(file.getType())) {
                // 图片显示
                String imageUrl = UrlConstant.getPanImageUrl(file.getUid());
                // 图片资源uid为文件的uid
                ImageLoaderUtils.displayFileImg(imageUrl, mViewHolder.fileImg);
            } else {
                // 文件类型图标
                ImageLoader.getInstance().cancelDisplayTask(mViewHolder.fileImg);
                mViewHolder.fileImg.setImageResource(OnlineDiskUtil.getFileIconId(file.getType()));
            }
        }
        //item显示
        if (TextUtils.equals(TYPE_PERSONAL, mType)) {

            //是否显示更多图标
            mViewHolder.fileImg.setVisibility(View.VISIBLE);
            // For folder and file items, the later passes reset every view set here except
            // fileImg, whose visibility is set only in this first pass.
            mViewHolder.fileMoreImg.setVisibility(View.VISIBLE);
            mViewHolder.folderName.setVisibility(View.INVISIBLE);
            mViewHolder.fileName.setVisibility(View.VISIBLE);
            mViewHolder.fileSize.setVisibility(View.VISIBLE);
            mViewHolder.fileDate.setVisibility(View.VISIBLE);
            mViewHolder.fileCreator.setVisibility(View.INVISIBLE);
        } else if (TextUtils.equals(TYPE_GROUP, mType)) {
            if (TextUtils.equals(OnlineDiskConstant.DIR_TYPE, file.getFileType())) {
                mViewHolder.fileImg.setVisibility(View.VISIBLE);
                mViewHolder.folderName.setVisibility(View.INVISIBLE);
                mViewHolder.fileName.setVisibility(View.VISIBLE);
                mViewHolder.fileSize.setVisibility(View.INVISIBLE);
                mViewHolder.fileDate.setVisibility(View.INVISIBLE);
                mViewHolder.fileCreator.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(OnlineDiskConstant.FILE_TYPE, file.getFileType())) {
                mViewHolder.fileImg.setVisibility(View.VISIBLE);
                mViewHolder.folderName.setVisibility(View.INVISIBLE);
                mViewHolder.fileName.setVisibility(View.VISIBLE);
                mViewHolder.fileSize.setVisibility(View.VISIBLE);
                mViewHolder.fileDate.setVisibility(View.VISIBLE);
                mViewHolder.fileCreator.setVisibility(View.INVISIBLE);
            }
            // The more icon shows when the current user is the item's creator, publisher name or
            // owner, is the group creator, or is in the admin list. Example: current user u1,
            // creator u2 and owner u1 gives VISIBLE. TextUtils.equals treats two nulls as equal,
            // so a null current user id matches any of these fields that is null.
            if (TextUtils.equals(file.getCreator(), UserProfileManager.getInstance().getCurrentUserId())
                    || TextUtils.equals(file.getPublisherName(), UserProfileManager.getInstance().getCurrentUserId())
                    || TextUtils.equals(file.getOwner(), UserProfileManager.getInstance().getCurrentUserId())
                    || TextUtils.equals(mCreatorId, UserProfileManager.getInstance().getCurrentUserId())
                    || (mAdminList != null && mAdminList.size() > 0 && mAdminList.contains(UserProfileManager.getInstance().getCurrentUserId()))) {
                mViewHolder.fileMoreImg.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.fileMoreImg.setVisibility(View.INVISIBLE);
            }
        } else if (TextUtils.equals(TYPE_MOVE, mType)) {
            // The item-type pass sets this back to VISIBLE for folders and files, and the final
            // move-mode branch then sets it GONE.
            mViewHolder.fileMoreImg.setVisibility(View.INVISIBLE);
            if (TextUtils.equals(OnlineDiskConstant.DIR_TYPE, file.getFileType())) {
                mViewHolder.fileImg.setVisibility(View.VISIBLE);
                mViewHolder.folderName.setVisibility(View.INVISIBLE);
                mViewHolder.fileName.setVisibility(View.VISIBLE);
                mViewHolder.fileSize.setVisibility(View.INVISIBLE);
                mViewHolder.fileDate.setVisibility(View.INVISIBLE);
                mViewHolder.fileCreator.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(OnlineDiskConstant.FILE_TYPE, file.getFileType())) {
                mViewHolder.fileImg.setVisibility(View.VISIBLE);
                mViewHolder.folderName.setVisibility(View.INVISIBLE);
                mViewHolder.fileName.setVisibility(View.VISIBLE);
                mViewHolder.fileSize.setVisibility(View.VISIBLE);
                mViewHolder.fileDate.setVisibility(View.VISIBLE);
                mViewHolder.fileCreator.setVisibility(View.INVISIBLE);
            }
        }
        //内容显示
        if (TextUtils.equals(OnlineDiskConstant.DIR_TYPE, file.getFileType())) {
            //如果是文件夹

            mViewHolder.fileMoreImg.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().cancelDisplayTask(mViewHolder.fileImg);
            mViewHolder.fileImg.setImageResource(R.drawable.pan_dir_icon);
            // Folders show their name in folderName and set the file name, size and date views to
            // GONE, so the row collapses to the folder layout.
            mViewHolder.folderName.setVisibility(View.VISIBLE);
            mViewHolder.fileName.setVisibility(View.GONE);
            mViewHolder.fileSize.setVisibility(View.GONE);
            mViewHolder.fileDate.setVisibility(View.GONE);
        } else if (TextUtils.equals(OnlineDiskConstant.FILE_TYPE, file.getFileType())) {
            // Files show the more icon here; in group mode the permission check below decides it
            // again, and in move mode it is removed.
            mViewHolder.fileMoreImg.setVisibility(View.VISIBLE);

            mViewHolder.folderName.setVisibility(View.GONE);
            mViewHolder.fileName.setVisibility(View.VISIBLE);
            mViewHolder.fileSize.setVisibility(View.VISIBLE);
            mViewHolder.fileDate.setVisibility(View.VISIBLE);
            if (MyImageUtils.isImageMessageByExt(file.getType())) {
                //图片显示
                String imageUrl = UrlConstant.getPanImageUrl(file.getUid());
                // 图片资源uid为文件的uid
                ImageLoaderUtils.displayFileImg(imageUrl, mViewHolder.fileImg);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(mViewHolder.fileImg);
                mViewHolder.fileImg.setImageResource(OnlineDiskUtil.getFileIconId(file.getType()));
            }
        }
        // Final pass: decides the creator view and, for group and move modes, the more icon,
        // overriding what the item-type pass set.
        if (TextUtils.equals(TYPE_PERSONAL, mType)) {
            //个人网盘主内容页面是否显示创建者
            mViewHolder.fileCreator.setVisibility(View.GONE);
        } else if (TextUtils.equals(TYPE_GROUP, mType)) {
            // Group rows always show the creator view; the permission check runs again because the
            // item-type pass set the more icon back to VISIBLE after the first check.
            mViewHolder.fileCreator.setVisibility(View.VISIBLE);
            //组盘主内容页面是否显示更多图标
            if (TextUtils.equals(file.getCreator(), UserProfileManager.getInstance().getCurrentUserId())
                    || TextUtils.equals(file.getPublisherName(), UserProfileManager.getInstance().getCurrentUserId())
                    || TextUtils.equals(file.getOwner(), UserProfileManager.getInstance().getCurrentUserId())
                    || TextUtils.equals(mCreatorId, UserProfileManager.getInstance().getCurrentUserId())
                    || (mAdminList != null && mAdminList.size() > 0 && mAdminList.contains(UserProfileManager.getInstance().getCurrentUserId()))) {
                mViewHolder.fileMoreImg.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.fileMoreImg.setVisibility(View.INVISIBLE);
            }
        } else if (TextUtils.equals(TYPE_MOVE, mType)) {
            // Move mode removes both the creator view and the more icon, so a move row has no
            // more-icon click target.
            mViewHolder.fileCreator.setVisibility(View.GONE);
            mViewHolder.fileMoreImg.setVisibility(View.GONE);
        }

        // Listeners are created on each bind so they capture this call's position; getItem runs at
        // click time, so it reads whichever list is current then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so setOnItemClickListener may be called after rows are
                // bound.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, getItem(position), position);
                }
            }
        });

        // The more icon has its own click listener, so taps on it reach onMoreImgClick instead of
        // the row's onItemClick.
        mViewHolder.fileMoreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onMoreImgClick(v, getItem(position), position);
                }
            }
        });
        return convertView;
    }

    /**
     * Callbacks for a row tap and a more-icon tap; both receive the tapped view, the item at that
     * position and the position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, FileVO file, int position);

        void onMoreImgClick(View view, FileVO file, int position);
    }

    /**
     * Child views of one row, created once per inflated row and reached again through the row's
     * tag.
     */
    private final class ViewHolder {
        ImageView    fileImg;
        ImageView    fileMoreImg;
        TextView     folderName;
        TextView     fileName;
        TextView     fileDate;
        TextView     fileSize;
        TextView     fileCreator;

    }
}
