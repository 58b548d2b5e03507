/*
 * Backs a list of shared group files and folders: getView fills each row from a FileVO, highlights
 * the search match in the name, and sets a row click that opens a subfolder, an image viewer or a
 * file detail screen. Each row's more button is shown only to users with rights on that item;
 * clicking it stores the row in selectPosition and opens an operations dialog for a file or a
 * folder. Those dialogs, the shared confirm dialog and the delete request all read the item
 * through getSelectedFile, so selectPosition must be set before any of them runs. A successful
 * delete removes the item from the caller's list and refreshes the view.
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
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.onlinedisk.MoveFolderOrFileActivity;
import com.neusoft.snap.activities.onlinedisk.RenameFileActivity;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUtil;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.vo.FileVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupFileAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is held directly, not copied, so deletes made here also change the
     * caller's list, and changes the caller makes show up after notifyDataSetChanged.
     */
    private List<FileVO> mFileVOs = null;
    /**
     * Created once on first use and reused for every later delete; only its message text is
     * updated per item.
     */
    private SnapConfirmDialog confirmDeleteFileDialog = null;
    /**
     * Relative endpoint passed to SnapHttpClient.getPanGroup for deleting a single file by its
     * uid.
     */
    private String deleteFileUrl = "delete?";
    /**
     * Relative endpoint for deleting a folder by its path id.
     */
    private String deleteDirUrl = "deletedir?";
    private String downloadFileUrl = "filelist";
    private int mType = 0;
    /**
     * Index of the row whose more button was clicked last; every dialog and the delete request
     * read their item from this index.
     */
    private int selectPosition = 0;
    private String chatType;
    private String creatorId;
    private String personalId;
    private String targetUserId;
    private String groupId;
    /**
     * The constructor replaces this list with its argument, which may be null; the permission
     * check in getView tests for null before using it.
     */
    private List<String> adminsList = new ArrayList<>();
    private String mSearchStr;
    /**
     * When true, getView highlights mSearchStr inside each name; setSearchStr turns this on and
     * setSearchMode can turn it off again.
     */
    private boolean mSearchMode = false;
    
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options ;
    
    public GroupFileAdapter(Context ctx, List<FileVO> lst, String chatType, String personalId,
            String targetUserId, String groupId, String creatorId, List<String> adminsList) {

        this.mContext = ctx;
        this.mFileVOs = lst;
        this.chatType = chatType;
        this.creatorId = creatorId;
        this.personalId = personalId;
        this.targetUserId = targetUserId;
        this.groupId = groupId;
        this.adminsList = adminsList;
        // Image options are built once here and shared by every row's thumbnail load; RGB_565 uses
        // two bytes per pixel instead of four, which halves the memory for each decoded bitmap.
        options = new DisplayImageOptions.Builder() 
        .showStubImage(0)
        .showImageForEmptyUri(R.drawable.snap_pop)    // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.snap_pop)        // 设置图片加载/解码过程中错误时候显示的图片
        .cacheOnDisc()                        // 设置下载的图片是否缓存在SD卡中
        .imageScaleType(ImageScaleType.EXACTLY)    // 设置图片以如何的编码方式显示
        .bitmapConfig(Bitmap.Config.RGB_565)            // 设置图片的解码类型
        .build();
    }

    /**
     * Storing a search string also switches search mode on, so the next redraw highlights matches
     * without a separate setSearchMode call.
     */
    public void setSearchStr(String str) {
        mSearchMode = true;
        mSearchStr = str;
    }

    public void setSearchMode(boolean isSearch) {
        this.mSearchMode = isSearch;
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

        // The row index serves as the item id, so ids shift when an item is removed from the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final FileVO mFileVO = mFileVOs.get(position);
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
            mViewHolder.fileImg = (ImageView)convertView.findViewById(R.id.iv_fileimage);
            mViewHolder.folderName = (TextView)convertView.findViewById(R.id.tv_foldername);
            mViewHolder.fileName = (TextView)convertView.findViewById(R.id.tv_filename);
            mViewHolder.fileTime = (TextView)convertView.findViewById(R.id.tv_filedate);
            mViewHolder.fileSize = (TextView)convertView.findViewById(R.id.tv_filesize);
            mViewHolder.fileCreator = (TextView)convertView.findViewById(R.id.tv_filecreator);
            mViewHolder.more = (ImageView)convertView.findViewById(R.id.iv_filemore);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        // folderName receives the name as well, but both the dir and file branches below hide it,
        // and fileName is the label that stays visible.
        mViewHolder.folderName.setText(mFileVO.getName());
        
        
        // Matching ignores case because both sides are lowercased, but the highlight is placed on
        // the original name. For example, the name "Report.pdf" searched with "rep" gives index 0,
        // so characters 0 to 3 ("Rep") turn green.
        if(mSearchMode){
            try{
                int indexName = mFileVO.getName().toLowerCase().indexOf(mSearchStr.toLowerCase());
                
                if(indexName>-1){
                    SpannableStringBuilder builderName = new SpannableStringBuilder(mFileVO.getName());
                    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.GREEN);
                    builderName.setSpan(highlightSpan,indexName,indexName+mSearchStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mViewHolder.fileName.setText(builderName);
                    
                }else{
                    mViewHolder.fileName.setText(mFileVO.getName());
                }
            }catch(Exception e){
                mViewHolder.fileName.setText(mFileVO.getName());
                e.printStackTrace();
            }
        }else{
            mViewHolder.fileName.setText(mFileVO.getName());
        }
        
        
        mViewHolder.fileTime.setText(mFileVO.getUploadTime());
        mViewHolder.fileCreator.setText(mFileVO.getCreatorName());
        // Long.parseLong throws NumberFormatException if the size string is not a plain integer.
        // When the size is null, the size text is cleared.
        if(mFileVO.getSizeInBytes()!= null) {
        	String sizeInKB = Utils.bytes2kb(Long.parseLong(mFileVO.getSizeInBytes()));
        	mViewHolder.fileSize.setText(sizeInKB);
        } else {
        	mViewHolder.fileSize.setText("");
        }
       
        // A folder row draws a fixed icon and shows the creator in place of size and time; size
        // and time are set INVISIBLE rather than GONE, so they still take up their space in the
        // layout.
        if ("dir".equals(mFileVO.getFileType())) {
            // Cancelling a pending load is needed because a recycled view may still have a
            // thumbnail request running from an earlier image row; if it were left running, it
            // could replace the folder icon once it finished.
            imageLoader.cancelDisplayTask(mViewHolder.fileImg);
            mViewHolder.fileImg.setImageResource(R.drawable.pan_dir_icon);
            mViewHolder.folderName.setVisibility(View.GONE);
            mViewHolder.fileName.setVisibility(View.VISIBLE);
            mViewHolder.fileSize.setVisibility(View.INVISIBLE);
            mViewHolder.fileTime.setVisibility(View.INVISIBLE);
            mViewHolder.fileCreator.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setClass(mContext, GroupFileActivity.class);
                    intent.putExtra(PanUtils.CREATOR_ID, creatorId);
                    // The id and name are read from the list at click time through the captured
                    // position, not from the mFileVO variable bound when the row was drawn.
                    intent.putExtra(PanUtils.CURRENT_PATH_ID, mFileVOs.get(position).getId());
                    intent.putExtra(PanUtils.CURRENT_PATH_NAME, mFileVOs.get(position).getName());
                    
                    intent.putExtra(PanUtils.MESSAGE_TYPE, chatType);
                    // Group chats pass the group id and one-to-one chats pass both user ids; for
                    // any other chatType the folder screen gets neither.
                    if (chatType.equals("group")) {
                        intent.putExtra(PanUtils.GROUP_ID, groupId);
                    } else if (chatType.equals("user")) {
                        intent.putExtra(PanUtils.PERSONAL_ID, personalId);
                        intent.putExtra(PanUtils.TARGETUSER_ID, targetUserId);
                    }
                    mContext.startActivity(intent);
                }
            });
        }
        if ("file".equals(mFileVO.getFileType())) {
            mViewHolder.folderName.setVisibility(View.GONE);
            mViewHolder.fileName.setVisibility(View.VISIBLE);
            mViewHolder.fileSize.setVisibility(View.VISIBLE);
            mViewHolder.fileTime.setVisibility(View.VISIBLE);
            mViewHolder.fileCreator.setVisibility(View.GONE);
        	// Whether the file counts as an image is decided by its extension type. Image files
        	// load a thumbnail URL into the row and open a separate full-size URL in the pager
        	// when clicked.
        	if(MyImageUtils.isImageMessageByExt(mFileVO.getType())) {
            	String imageUrl = UrlConstant.getPanGroupImageUrl(mFileVOs.get(position).getUid());
            	imageLoader.displayImage(imageUrl, mViewHolder.fileImg,options);
            	convertView.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						List<String> imageList = new ArrayList<>();
						String imageUrl = UrlConstant.getPanGroupActualImageUrl(mFileVOs.get(position).getUid());
						imageList.add(imageUrl.toString());
						
						// This local position shadows the row position; it is the start index in a
						// one-element URL array, so it is always 0.
						int position = 0;
						String[] urls = imageList.toArray(new String[imageList.size()]);
						Intent intent = new Intent(mContext,ImagePagerActivity.class);
						intent.putExtra("image_urls", urls);
						intent.putExtra("position", position);
						mContext.startActivity(intent);
					}
            		
            	});
        	}else {
        		// Non-image files get a fixed icon chosen by type, with the same cancel as for
        		// folders so an earlier thumbnail load cannot overwrite it.
        		imageLoader.cancelDisplayTask(mViewHolder.fileImg);
        		mViewHolder.fileImg.setImageResource(OnlineDiskUtil.getFileIconId(mFileVO.getType()));
	            convertView.setOnClickListener(new View.OnClickListener() {
	
	                @Override
	                public void onClick(View v) {
	                	FileVO file = mFileVOs.get(position);
	                    // The item is read from the list when the click happens and is opened with
	                    // the "onlineDiskGroup" source tag and an empty last argument.
	                    FileDetailActivity.actionStartActivity("onlineDiskGroup", mContext,
	                    		file,"");
	                }
	            });
        	}
        }
        // Operations are available to the file's creator, publisher or owner, the group creator and admins
        String curUserId = UserProfileManager.getInstance().getCurrentUserId();
        // The more button is visible if the current user matches the file's creator, its publisher
        // name, its owner or the group creator, or if the user appears in a non-empty admin list.
        if (NMafStringUtils.equals(mFileVO.getCreator(), curUserId)
                || NMafStringUtils.equals(mFileVO.getPublisherName(), curUserId)
                || NMafStringUtils.equals(mFileVO.getOwner(), curUserId)
                || NMafStringUtils.equals(creatorId, curUserId)
                || (adminsList != null && adminsList.size() > 0 && adminsList.contains(curUserId))) {

            mViewHolder.more.setVisibility(View.VISIBLE);
        } else {

            mViewHolder.more.setVisibility(View.INVISIBLE);
        }

        // The listener is set whatever the visibility. It records this row in the shared
        // selectPosition before opening a dialog, which is why the dialogs and getSelectedFile can
        // use that index instead of taking a parameter.
        mViewHolder.more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectPosition = position;
                // A fileType other than "file" or "dir" opens no dialog; a null fileType would
                // throw here.
                if (mFileVOs.get(selectPosition).getFileType().equals("file")) {
                    showFileOperateDialog();
                } else if (mFileVOs.get(selectPosition).getFileType().equals("dir")) {
                    showDirOperateDialog();
                }
            }
        });

        return convertView;
    }

    /**
     * Uses the same layout as the file dialog but hides send and mail, so a folder only offers
     * delete, rename, move and cancel.
     */
    private void showDirOperateDialog() {
        final Dialog mDialog = new Dialog(mContext, R.style.TipDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_pan_file_operate);
        TextView dialogTitle = (TextView)mDialog.findViewById(R.id.pan_operate_title);
        RelativeLayout rl_delete = (RelativeLayout)mDialog.findViewById(R.id.pan_operate_delete);
        RelativeLayout rl_send = (RelativeLayout)mDialog.findViewById(R.id.pan_operate_send);
        RelativeLayout rl_mail = (RelativeLayout)mDialog.findViewById(R.id.pan_operate_mail);
        RelativeLayout rl_rename = (RelativeLayout)mDialog.findViewById(R.id.pan_operate_rename);
        RelativeLayout rl_move = (RelativeLayout)mDialog.findViewById(R.id.pan_operate_move);
        RelativeLayout rl_cancle = (RelativeLayout)mDialog.findViewById(R.id.pan_operate_cancle);

        rl_send.setVisibility(View.GONE);
        rl_mail.setVisibility(View.GONE);
        dialogTitle.setText(mFileVOs.get(selectPosition).getName());
        rl_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialog.dismiss();
                // The operations dialog is dismissed first and the shared confirm dialog is shown
                // next; its text is chosen from the item at selectPosition.
                getConfirmDeleteFileDialog().show();
            }
        });
        rl_rename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialog.dismiss();
                Intent intent = new Intent(mContext, RenameFileActivity.class);
                Bundle bundle = new Bundle();
                // The FileVO is passed as a Serializable extra, so the rename screen gets its own
                // copy rather than the instance held in this adapter's list.
                bundle.putSerializable("fileVO", getSelectedFile());
                intent.putExtras(bundle);
                intent.putExtra(PanUtils.PAN_TYPE, PanUtils.GROUP_PAN);
                mContext.startActivity(intent);
            }
        });
        rl_move.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialog.dismiss();

                // Move always sends a one-item list with MULTI_MODE false and starts the target
                // picker at root path "0", titled with the group share string.
                ArrayList<FileVO> fileList = new ArrayList<FileVO>();
                fileList.add(getSelectedFile());
                Intent intent = new Intent(mContext, MoveFolderOrFileActivity.class);
                intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
                intent.putExtra(PanUtils.CURRENT_PATH_NAME, mContext.getString(R.string.share_group_file));
                intent.putExtra(PanUtils.PAN_TYPE, PanUtils.GROUP_PAN);
                intent.putExtra(PanUtils.MOVE_FILE_LIST, fileList);

                intent.putExtra(PanUtils.MESSAGE_TYPE, chatType);
                intent.putExtra(PanUtils.GROUP_ID, groupId);
                // All three ids are sent whatever chatType holds, unlike the folder-open intent in
                // getView, which chooses ids by chat type.
                intent.putExtra(PanUtils.PERSONAL_ID, personalId);
                intent.putExtra(PanUtils.TARGETUSER_ID, targetUserId);
                intent.putExtra(PanUtils.MULTI_MODE, false);
                mContext.startActivity(intent);
            }
        });
        rl_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Differs from the folder dialog only in showing the send entry, which forwards the file as a
     * chat message; mail stays hidden here as well.
     */
    private void showFileOperateDialog() {
        final Dialog mDialog = new Dialog(mContext, R.style.TipDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_pan_file_operate);
        TextView dialogTitle = (TextView)mDialog.findViewById(R.id.pan_operate_title);
        RelativeLayout rl_delete = (RelativeLayout)mDialog.findViewById(R.id.pan_operate_delete);
        RelativeLayout rl_cancle = (RelativeLayout)mDialog.findViewById(R.id.pan_operate_cancle);
        RelativeLayout rl_send = (RelativeLayout)mDialog.findViewById(R.id.pan_operate_send);
        RelativeLayout rl_mail = (RelativeLayout)mDialog.findViewById(R.id.pan_operate_mail);
        RelativeLayout rl_rename = (RelativeLayout)mDialog.findViewById(R.id.pan_operate_rename);
        RelativeLayout rl_move = (RelativeLayout)mDialog.findViewById(R.id.pan_operate_move);

        rl_send.setVisibility(View.VISIBLE);
        rl_mail.setVisibility(View.GONE);
        rl_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mDialog.dismiss();
                // The item is fetched again from selectPosition when send is clicked, so it
                // reflects the list at that moment.
                FileVO selectfile = mFileVOs.get(selectPosition);

                if (null != selectfile) {
                    // Builds a pan-file message addressed to targetUserId with two empty string
                    // arguments, then opens the member picker to choose who receives it.
                    ReceivedMessageBodyBean mMessageBody = SnapChatManager.getInstance()
                            .createSendMsgOfPanFile(targetUserId, "", "", selectfile);
                    ContactUtils.goToSelectForwardMembers(mContext, null, null, mMessageBody);
                }
            }
        });
        dialogTitle.setText(mFileVOs.get(selectPosition).getName());
        rl_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialog.dismiss();
                getConfirmDeleteFileDialog().show();
            }
        });
        rl_rename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialog.dismiss();
                Intent intent = new Intent(mContext, RenameFileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("fileVO", getSelectedFile());
                intent.putExtras(bundle);
                intent.putExtra(PanUtils.PAN_TYPE, PanUtils.GROUP_PAN);
                mContext.startActivity(intent);
            }
        });
        rl_move.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialog.dismiss();

                ArrayList<FileVO> fileList = new ArrayList<FileVO>();
                fileList.add(getSelectedFile());
                Intent intent = new Intent(mContext, MoveFolderOrFileActivity.class);
                intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
                intent.putExtra(PanUtils.CURRENT_PATH_NAME, mContext.getString(R.string.share_group_file));
                intent.putExtra(PanUtils.PAN_TYPE, PanUtils.GROUP_PAN);
                intent.putExtra(PanUtils.MOVE_FILE_LIST, fileList);

                intent.putExtra(PanUtils.MESSAGE_TYPE, chatType);
                intent.putExtra(PanUtils.GROUP_ID, groupId);
                intent.putExtra(PanUtils.PERSONAL_ID, personalId);
                intent.putExtra(PanUtils.TARGETUSER_ID, targetUserId);
                intent.putExtra(PanUtils.MULTI_MODE, false);
                mContext.startActivity(intent);
            }
        });
        rl_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Reads the item from selectPosition when the request starts and sends it to the group pan.
     * Files are deleted by uid under "id", and folders by path id under "pathId".
     */
    private void deleteFileFromPan() {

        String url = null;
        final FileVO fileVO = getSelectedFile();

        if (fileVO != null) {
            // With no network, a toast is shown and no request is made, so the list stays as it
            // is.
            if (!CheckNetUtil.isNetworkAvailable()) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
                        .show();
            } else {
                RequestParams params = new RequestParams();

                if (fileVO.getFileType().equals("file")) {
                    url = deleteFileUrl;
                    String id = fileVO.getUid();
                    params.put("id", id);
                } else if (fileVO.getFileType().equals("dir")) {
                    url = deleteDirUrl;
                    String pathId = fileVO.getId();
                    params.put("pathId", pathId);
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
                            // The server reports success through errcode "0" inside the JSON body,
                            // not through the HTTP status alone; any other code shows the server's
                            // errmsg.
                            if ("0".equals(code)) {

                                // The row removed is the file that was selected when the request
                                // was sent, whatever is selected when the response arrives.
                                mFileVOs.remove(fileVO);
                                // Redraws the list so the removed row disappears; row indexes
                                // after it shift down by one.
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A response without errcode or errmsg ends here: nothing is removed
                            // and no message is shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Transport failures show a fixed failure message, and the list is left
                        // unchanged.
                        Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            }
        }
    }

    /**
     * Lazily creates one confirm dialog and sets its message for the current selection on each
     * call: the file message for "file" items and the folder message for "dir" items. Its OK
     * listener calls deleteFileFromPan, which reads the selection when clicked, so one instance
     * serves every row.
     */
    public SnapConfirmDialog getConfirmDeleteFileDialog() {
        if (confirmDeleteFileDialog == null) {
            confirmDeleteFileDialog = new SnapConfirmDialog(mContext);
            if (getSelectedFile().getFileType().equals("file")) {
                confirmDeleteFileDialog.setContent(R.string.confirm_delete_from_group_pan);
            } else if (getSelectedFile().getFileType().equals("dir")) {
                confirmDeleteFileDialog.setContent(R.string.confirm_delete_dir_from_pan);
            }
            confirmDeleteFileDialog.setTitle("提示");
            confirmDeleteFileDialog.setOkButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    deleteFileFromPan();
                }
            });
        } else {
            if (getSelectedFile().getFileType().equals("file")) {
                confirmDeleteFileDialog.setContent(R.string.confirm_delete_from_group_pan);
            } else if (getSelectedFile().getFileType().equals("dir")) {
                confirmDeleteFileDialog.setContent(R.string.confirm_delete_dir_from_pan);
            }
        }
        return confirmDeleteFileDialog;
    }

    /**
     * Returns the item at selectPosition. When the list is null or empty it returns a new blank
     * FileVO instead, so callers get an object rather than null; fields such as fileType on that
     * object are whatever FileVO's default constructor leaves.
     */
    public FileVO getSelectedFile() {

        FileVO fileVO = new FileVO();
        if (null == mFileVOs || mFileVOs.size() == 0) {
            return fileVO;
        } else {
            fileVO = mFileVOs.get(selectPosition);
            return fileVO;
        }
    }

    /**
     * Caches a row's child views in the row's tag, so getView looks them up only when it inflates
     * a new row.
     */
    private final class ViewHolder {

        ImageView fileImg;
        TextView folderName;
        TextView fileName;
        TextView fileTime;
        TextView fileSize;
        TextView fileCreator;
        ImageView more;
    }
}
