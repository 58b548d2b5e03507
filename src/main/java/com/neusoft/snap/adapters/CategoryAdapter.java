/*
 * Lists the files and folders of a personal online-disk directory and decides what each row does
 * when tapped. getView builds each row from a FileVO. Tapping a folder opens another
 * OnlineDiskActivity at that folder. Tapping an image opens a full-size pager, and tapping another
 * file opens FileDetailActivity; in send mode both are passed to PanUtils.invokeListener instead.
 * A row's "more" button stores its index in selectPosition and opens showDialog. The dialog's
 * rename, move and delete actions read that index back through getSelectedFile. Delete goes
 * through a reused confirm dialog to deleteFileFromPan, which sends an HTTP request and, on
 * success, removes the entry from the list and redraws.
 */
package com.neusoft.snap.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.onlinedisk.MoveFolderOrFileActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.onlinedisk.RenameFileActivity;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUtil;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.vo.FileVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends BaseAdapter {

    private Context mContext;

    private DisplayImageOptions options;

    /**
     * The constructor keeps the caller's list object, not a copy, so removals done by
     * deleteFileFromPan also shrink the caller's list.
     */
    private List<FileVO> mFileVOs = null;

    /**
     * Text highlighted in file names while search mode is on. setSearchStr sets it and turns
     * search mode on. setSearchMode can switch the mode without touching the string.
     */
    private String mSearchStr;

    /**
     * Built on the first delete and reused afterwards. getConfirmDeleteFileDialog resets its
     * message on each call to match the selected entry's type.
     */
    private SnapConfirmDialog confirmDeleteFileDialog = null;

    /**
     * Relative request paths given to SnapHttpClient.getPan. The file path is sent with an "id"
     * parameter and the folder path with a "pathId" parameter.
     */
    private String deleteFileUrl = "delete?";

    private String deleteDirUrl = "deletedir";

    /**
     * Row whose "more" button was tapped last. showDialog and getSelectedFile read the entry at
     * this index.
     */
    private int selectPosition = 0;

    private boolean mSearchMode = false;

    private String currentPathId;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * In send mode every row's "more" button is hidden, and tapping a file hands it to
     * PanUtils.invokeListener instead of opening it. Folders still open, and they pass the mode on
     * to the next screen.
     */
    private boolean isPanSendMode = false;

    /**
     * Child views of one row, cached in the row's tag so a recycled row skips findViewById.
     */
    private final class ViewHolder {

        ImageView fileImg;

        TextView fileName;

        TextView folderName;

        TextView fileSize;

        TextView fileTime;

        ImageView more;

    }

    public CategoryAdapter(Context context, List<FileVO> fileVOs, String pathId, boolean isPanSendMode) {
        this.mContext = context;
        this.mFileVOs = fileVOs;
        this.currentPathId = pathId;
        this.isPanSendMode = isPanSendMode;
        // Thumbnail options: no stub image, the snap_pop drawable for an empty URI or a failed
        // load, disk caching, exact scaling and RGB_565 bitmaps to halve memory per pixel.
        options = new DisplayImageOptions.Builder().showStubImage(0).showImageForEmptyUri(R.drawable.snap_pop)
                .showImageOnFail(R.drawable.snap_pop).cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setSearchStr(String searchStr) {
        mSearchMode = true;
        mSearchStr = searchStr;
    }

    public void setSearchMode(boolean mode) {
        mSearchMode = mode;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        final FileVO mFileVO = mFileVOs.get(position);
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
            mViewHolder.fileImg = (ImageView) convertView.findViewById(R.id.iv_fileimage);
            mViewHolder.folderName = (TextView) convertView.findViewById(R.id.tv_foldername);
            mViewHolder.fileName = (TextView) convertView.findViewById(R.id.tv_filename);
            mViewHolder.fileTime = (TextView) convertView.findViewById(R.id.tv_filedate);
            mViewHolder.fileSize = (TextView) convertView.findViewById(R.id.tv_filesize);
            mViewHolder.more = (ImageView) convertView.findViewById(R.id.iv_filemore);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // indexOf on lower-cased copies finds where the match starts. The span then colours
        // mSearchStr.length() characters of the original name from that point. Example: name
        // "Report.pdf" and search "port" give index 2, so characters 2 to 5 turn green. Any
        // exception, such as a null name or search string, falls back to the plain name.
        if (mSearchMode) {
            try {
                int indexName = mFileVO.getName().toLowerCase().indexOf(mSearchStr.toLowerCase());
                if (indexName > -1) {
                    SpannableStringBuilder builderName = new SpannableStringBuilder(mFileVO.getName());
                    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.GREEN);
                    builderName.setSpan(highlightSpan, indexName, indexName + mSearchStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mViewHolder.fileName.setText(builderName);
                } else {
                    mViewHolder.fileName.setText(mFileVO.getName());
                }
            } catch (Exception e) {
                mViewHolder.fileName.setText(mFileVO.getName());
                e.printStackTrace();
            }
        } else {
            mViewHolder.fileName.setText(mFileVO.getName());
        }
        // folderName always gets the plain name. The type checks below decide which of the two
        // name views is visible.
        mViewHolder.folderName.setText(mFileVO.getName());
        mViewHolder.fileTime.setText(mFileVO.getUploadTime());
        // The size comes as a decimal byte-count string, which Long.parseLong requires, and
        // Utils.bytes2kb formats it. A null size clears the field, so a recycled row doesn't keep
        // the previous entry's size.
        if (mFileVO.getSizeInBytes() != null) {
            String sizeInKB = Utils.bytes2kb(Long.parseLong(mFileVO.getSizeInBytes()));
            mViewHolder.fileSize.setText(sizeInKB);
        } else {
            mViewHolder.fileSize.setText("");
        }

        // Only "dir" and "file" entries get visibility and click setup. Each branch sets every
        // view it depends on because row views are reused across types.
        if ("dir".equals(mFileVO.getFileType())) {
            if (isPanSendMode) {
                mViewHolder.more.setVisibility(View.INVISIBLE);
            } else {
                mViewHolder.more.setVisibility(View.VISIBLE);
            }

            // 设置文件夹图标
            imageLoader.cancelDisplayTask(mViewHolder.fileImg);
            mViewHolder.fileImg.setImageResource(R.drawable.pan_dir_icon);
            mViewHolder.folderName.setVisibility(View.VISIBLE);
            mViewHolder.fileName.setVisibility(View.GONE);
            mViewHolder.fileSize.setVisibility(View.GONE);
            mViewHolder.fileTime.setVisibility(View.GONE);
            // The listener reads mFileVOs at the captured position when the click happens, and
            // opens that folder's id and name.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, OnlineDiskActivity.class);
                    intent.putExtra(PanUtils.PAN_SEND_MODE, isPanSendMode);
                    intent.putExtra(PanUtils.CURRENT_PATH_ID, mFileVOs.get(position).getId());
                    intent.putExtra(PanUtils.CURRENT_PATH_NAME, mFileVOs.get(position).getName());
                    mContext.startActivity(intent);
                }
            });
        }

        if ("file".equals(mFileVO.getFileType())) {
            // 设置文件操作按钮
            if (isPanSendMode) {
                mViewHolder.more.setVisibility(View.INVISIBLE);
            } else {
                mViewHolder.more.setVisibility(View.VISIBLE);
            }
            mViewHolder.folderName.setVisibility(View.GONE);
            mViewHolder.fileName.setVisibility(View.VISIBLE);
            mViewHolder.fileSize.setVisibility(View.VISIBLE);
            mViewHolder.fileTime.setVisibility(View.VISIBLE);

            // Image files show a thumbnail loaded by uid from UrlConstant.getPanImageUrl. Tapping
            // opens ImagePagerActivity with a one-element list holding the full-size URL, so the
            // start position is always 0.
            if (MyImageUtils.isImageMessageByExt(mFileVO.getType())) {
                String imageUrl = UrlConstant.getPanImageUrl(mFileVOs.get(position).getUid());
                imageLoader.displayImage(imageUrl, mViewHolder.fileImg, options);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isPanSendMode) {
                            PanUtils.invokeListener(mFileVO);
                        } else {
                            List<String> imageList = new ArrayList<String>();

                            String actualImageUrl = UrlConstant.getPanActualImageUrl(mFileVOs.get(position).getUid());
                            imageList.add(actualImageUrl.toString());

                            int imagePosition = 0;
                            String[] urls = imageList.toArray(new String[imageList.size()]);

                            Intent mIntent = new Intent(mContext, ImagePagerActivity.class);
                            // 图片路径列表
                            mIntent.putExtra("image_urls", urls);
                            // 用户点击ImageView在列表中的序号
                            mIntent.putExtra("position", imagePosition);
                            mContext.startActivity(mIntent);
                        }
                    }
                });
            } else {
                imageLoader.cancelDisplayTask(mViewHolder.fileImg);
                // Non-image files cancel any pending thumbnail load, for the same recycling reason
                // as folders, then show a static icon chosen from their type by
                // OnlineDiskUtil.getFileIconId.
                mViewHolder.fileImg.setImageResource(OnlineDiskUtil.getFileIconId(mFileVO.getType()));
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isPanSendMode) {
                            PanUtils.invokeListener(mFileVO);
                        } else {
                            FileVO file = mFileVOs.get(position);
                            // When a user is logged in, the entry's description is set to the
                            // current user's name before the details screen opens. This changes
                            // the list's own FileVO object.
                            if (UserProfileManager.getInstance().getCurrentUserInfo() != null) {
                                String currentFileCreator = UserProfileManager.getInstance().getCurrentUserInfo()
                                        .getUserName();
                                file.setDescription(currentFileCreator);
                            }
                            FileDetailActivity.actionStartActivity("onlineDiskPersonal", mContext, file, "");
                        }
                    }
                });
            }
        }

        // Set on every row regardless of type. The row index must be stored before showDialog
        // runs, because showDialog and getSelectedFile read selectPosition rather than taking a
        // parameter.
        mViewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition = position;
                showDialog();
            }
        });
        return convertView;
    }

    /*
     * 功能描述：选择文件操作Dialog
     */
    private void showDialog() {
        // With an empty list nothing is shown.
        if (mFileVOs.size() == 0 || mFileVOs == null) {
            return;
        }
        final FileVO mFileVO = mFileVOs.get(selectPosition);
        final Dialog mDialog = new Dialog(mContext, R.style.TipDialog);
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

        // Folders hide send and mail and show share, while files hide share. getFileType must not
        // be null here, since equals is called on it.
        if (mFileVO.getFileType().equals("dir")) {
            rl_send.setVisibility(View.GONE);
            rl_mail.setVisibility(View.GONE);
            rl_share.setVisibility(View.VISIBLE);
        } else {
            rl_share.setVisibility(View.GONE);
        }

        dialogTitle.setText(mFileVOs.get(selectPosition).getName());

        // This dialog is dismissed before the confirm dialog appears. Pressing OK there calls
        // deleteFileFromPan, which reads selectPosition again at that moment.
        rl_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                getConfirmDeleteFileDialog().show();
            }
        });

        rl_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // Send and mail only show the "developing" toast and leave the dialog open.
        rl_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnapToast.showToast(mContext, R.string.developing);
            }
        });

        rl_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnapToast.showToast(mContext, R.string.developing);
            }
        });

        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Share passes this dialog's own FileVO to
                // ContactUtils.goToSelectShareFolderMembers, with null for the other two
                // arguments.
                ContactUtils.goToSelectShareFolderMembers(mContext, null, null, mFileVO);
            }
        });

        rl_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Rename sends the selected FileVO serialized in a bundle under "fileVO", marked
                // as personal pan.
                Intent intent = new Intent(mContext, RenameFileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("fileVO", getSelectedFile());
                intent.putExtras(bundle);
                intent.putExtra(PanUtils.PAN_TYPE, PanUtils.PERSONAL_PAN);
                mContext.startActivity(intent);
            }
        });

        rl_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Move always starts the folder picker at path id "0", labelled with the
                // my_online_disk string. It passes a one-entry list with MULTI_MODE false.
                ArrayList<FileVO> fileList = new ArrayList<FileVO>();
                fileList.add(getSelectedFile());
                Intent intent = new Intent(mContext, MoveFolderOrFileActivity.class);
                intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
                intent.putExtra(PanUtils.CURRENT_PATH_NAME, mContext.getString(R.string.my_online_disk));
                intent.putExtra(PanUtils.PAN_TYPE, PanUtils.PERSONAL_PAN);
                intent.putExtra(PanUtils.MOVE_FILE_LIST, fileList);
                intent.putExtra(PanUtils.MULTI_MODE, false);
                mContext.startActivity(intent);
            }
        });

        mDialog.show();
    }

    /*
     * 从个人网盘删除选中的文件或文件夹
     */
    private void deleteFileFromPan() {
        String url = null;
        final FileVO fileVO = getSelectedFile();
        if (fileVO != null) {
            // Without a network only a toast appears, and no request is sent.
            if (!CheckNetUtil.isNetworkAvailable()) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
                        .show();
            } else {
                RequestParams params = new RequestParams();
                // Folders are deleted by their id, sent as pathId. Files are deleted by their uid,
                // sent as id, on a different path.
                if (fileVO.getFileType().equals("dir")) {
                    url = deleteDirUrl;
                    String pathId = fileVO.getId();
                    params.put("pathId", pathId);
                } else if (fileVO.getFileType().equals("file")) {
                    url = deleteFileUrl;
                    String id = fileVO.getUid();
                    params.put("id", id);
                }
                SnapHttpClient.getPan(url, params, new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // The loading indicator is shown here and hidden in both onSuccess and
                        // onFailure, but only when the context is an NmafFragmentActivity.
                        if (mContext instanceof NmafFragmentActivity) {
                            ((NmafFragmentActivity) mContext).showLoading();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (mContext instanceof NmafFragmentActivity) {
                            ((NmafFragmentActivity) mContext).hideLoading();
                        }
                        super.onSuccess(statusCode, response);
                        try {
                            String code = response.getString("errcode");
                            String msg = response.getString("errmsg");

                            // errcode "0" means the delete succeeded. The deleted entry
                            // is then removed, the list redrawn and
                            // PanUtils.sendDeleteFileSuccessMsg called. Any other code shows the
                            // server's errmsg. A missing errcode or errmsg raises JSONException,
                            // which is only printed.
                            if ("0".equals(code)) {
                                // List.remove(Object) finds the entry through equals rather than
                                // by index, so a change to selectPosition while the request ran
                                // does not change which entry goes.
                                mFileVOs.remove(fileVO);
                                notifyDataSetChanged();
                                PanUtils.sendDeleteFileSuccessMsg();
                            } else {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (mContext instanceof NmafFragmentActivity) {
                            ((NmafFragmentActivity) mContext).hideLoading();
                        }
                        // Any transport failure shows one fixed failure message, and the list is
                        // left unchanged.
                        Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Returns one shared confirm dialog, creating it and its OK listener on first use. Each call
     * resets the message to the file or folder wording for the entry now at selectPosition, so a
     * reused dialog matches the newly selected entry. An entry of any other type keeps the
     * previous message.
     */
    private SnapConfirmDialog getConfirmDeleteFileDialog() {
        if (confirmDeleteFileDialog == null) {
            confirmDeleteFileDialog = new SnapConfirmDialog(mContext);
            if (getSelectedFile().getFileType().equals("file")) {
                confirmDeleteFileDialog.setContent(R.string.confirm_delete_from_personal_pan);
            } else if (getSelectedFile().getFileType().equals("dir")) {
                confirmDeleteFileDialog.setContent(R.string.confirm_delete_dir_from_pan);
            }
            confirmDeleteFileDialog.setTitle(R.string.confirm_tip);
            confirmDeleteFileDialog.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFileFromPan();
                }
            });
        } else {
            if (getSelectedFile().getFileType().equals("file")) {
                confirmDeleteFileDialog.setContent(R.string.confirm_delete_from_personal_pan);
            } else if (getSelectedFile().getFileType().equals("dir")) {
                confirmDeleteFileDialog.setContent(R.string.confirm_delete_dir_from_pan);
            }
        }
        return confirmDeleteFileDialog;
    }

    /**
     * @return 选中的文件实例
     */
    private FileVO getSelectedFile() {
        // For an empty list a new, empty FileVO is returned instead of an entry. Otherwise
        // selectPosition must be a valid index into the current list.
        FileVO fileVO = new FileVO();
        if (mFileVOs.size() == 0 || mFileVOs == null) {
            return fileVO;
        }
        fileVO = mFileVOs.get(selectPosition);
        return fileVO;
    }

}
