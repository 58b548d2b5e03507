/*
 * Lists the contents of one directory inside a share and lets the user copy chosen files into
 * their personal pan. The share and directory ids come from the launching intent, and getShareFile
 * loads and sorts the list into mFileList, which the inner adapter holds by reference, so a
 * refresh only needs notifyDataSetChanged. The adapter starts in single-select mode, where tapping
 * a row opens a subdirectory in a new instance of this activity, previews an image, or opens file
 * details. The title bar's right button switches to multi-select, where taps toggle files in
 * selectedFileList and updateSelect shows the save/cancel bar. Cancel, or a successful batch save,
 * clears the selection and returns the adapter to single-select.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUtil;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.reponse.CategoryResponse;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FileSaveParamsVO;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareFolderActivity extends NmafFragmentActivity implements View.OnClickListener{
	private SnapTitleBar mSnapTitleBar;
	private PullToRefreshListViewGai mListView;
	private LinearLayout mOperationLayout;
	private TextView mSavePanTV;
	private TextView mCancleTV;
	private String dirId;
	private String dirName;
	private String owner;
	private String ownerName;
	private String shareId;
	private ShareFileAdapter mAdapter;
	/**
	 * Shared by reference with the adapter; getShareFile clears and refills this same instance
	 * rather than replacing it, so the adapter sees the new contents.
	 */
	private List<FileVO> mFileList = new ArrayList<FileVO>();
	/**
	 * Files picked in multi-select mode; contains and remove use FileVO.equals, so toggling
	 * depends on that equality.
	 */
	private List<FileVO> selectedFileList = new ArrayList<FileVO>();
	/**
	 * Only read by the adapter to choose a thumbnail URL; nothing in this class reassigns it, so
	 * the personal-pan branch is the one taken.
	 */
	private String panType = PanUtils.PERSONAL_PAN;
	/**
	 * initView must run before initListener because the listeners attach to the views it finds;
	 * initData runs last because it starts the first load into the list view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_folder);
		initView();
		initListener();
		initData();
	}

	public void initView() {
		mSnapTitleBar=(SnapTitleBar)findViewById(R.id.title_bar);
		mListView=(PullToRefreshListViewGai)findViewById(R.id.mListView);
		mOperationLayout=(LinearLayout)findViewById(R.id.layout_share_folder_operation);
		mSavePanTV=(TextView)findViewById(R.id.share_folder_save_pan);
		mCancleTV=(TextView)findViewById(R.id.share_folder_cancle);
		mSavePanTV.setOnClickListener(this);
		mCancleTV.setOnClickListener(this);
	}

	public void initListener() {
		mSnapTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Switches rows to checkbox mode; a tap before the first load has created the adapter does
		// nothing.
		mSnapTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mAdapter != null){
					mAdapter.setSingleSelectMode(false);
				}
			}
		});
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 取消拉到最底部的阴影
		// A pull-to-refresh reloads the same directory with flag false, so no loading dialog
		// appears and onFinish closes the refresh header.
		mListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getShareFile(dirId, false);
			}
		});
	}

	/**
	 * shareId and dirId drive every request; owner and ownerName are only passed on to child
	 * folders and to file details.
	 */
	public void initData() {
		shareId = getIntent().getStringExtra("shareId");
		dirId = getIntent().getStringExtra("dirId");
		dirName = getIntent().getStringExtra("dirName");
		owner = getIntent().getStringExtra("owner");
		ownerName = getIntent().getStringExtra("ownerName");
		mSnapTitleBar.setTitle(dirName);
		getShareFile(dirId,true);
	}

	/**
	 * flag true is the first load: it shows the loading dialog and always builds a new adapter.
	 * flag false is a pull-to-refresh: it reuses the adapter and must end the refresh animation.
	 * For example, offline during a refresh calls onRefreshComplete then toasts, while offline on
	 * first load only toasts.
	 */
	private void getShareFile(String dirId,final boolean flag) {
		if (!CheckNetUtil.isNetworkAvailable()) {
			if (!flag) {
				mListView.onRefreshComplete();
			}
			Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}else{
			RequestParams params = new RequestParams();
			params.put("shareId", shareId);
			params.put("dirId", dirId);
			String url = UrlConstant.getPanBaseUrl() + "fileDirShare/getShare";
			SnapHttpClient.getDirect(url, params, new JsonHttpResponseHandler(){
				@Override
				public void onStart() {
					if (flag) {
						showLoading();
					}
				}
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					String code, msg;
					try{
						code = MyJsonUtils.getString(response,"errcode");
						msg = MyJsonUtils.getString(response,"errmsg");
						// errcode is compared as the string "0"; any other value shows errmsg and
						// leaves the current list as it was.
						if (TextUtils.equals("0", code)) {
							CategoryResponse categoryResponse = new CategoryResponse();
							categoryResponse.parseJson(response);
							// Clearing and refilling in place keeps the instance the adapter
							// already holds.
							mFileList.clear();
							mFileList.addAll(categoryResponse.getmFileVOs());
							// Uses FileVO's natural ordering, so FileVO must be Comparable.
							Collections.sort(mFileList);
							if (flag) {
								mAdapter = new ShareFileAdapter(getActivity(), mFileList);
								 mListView.setAdapter(mAdapter);
							}else{
								// A refresh that arrives before any load has succeeded has no
								// adapter yet, so one is created here.
								if(mAdapter == null){
									mAdapter = new ShareFileAdapter(getActivity(),mFileList);
									mListView.setAdapter(mAdapter);
								}else{
									mAdapter.notifyDataSetChanged();
								}
							}
						} else {
							SnapToast.showToast(getActivity(), msg);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onFinish() {
					hideLoading();
					if (!flag) {
						mListView.onRefreshComplete();
					}
				}
			});
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.share_folder_cancle:
			selectedFileList.clear();
			mOperationLayout.setVisibility(View.GONE);
			if (mAdapter != null) {
				mAdapter.setSingleSelectMode(true);
			}
			break;
		case R.id.share_folder_save_pan:
			saveToPersonalPan();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds one FileSaveParamsVO per selected file and sends them all as a single JSON array
	 * string in the "params" field of one batch POST.
	 */
	private void saveToPersonalPan(){

		if (selectedFileList != null) {
			if (selectedFileList.size() == 0) {
				SnapToast.showToast(getActivity(), "请选择文件");
			} else {
				if (!CheckNetUtil.isNetworkAvailable()) {
					SnapToast.showToast(getActivity(), getResources().getString(R.string.network_error));
				} else {
					List<FileSaveParamsVO> paramVOList = new ArrayList<FileSaveParamsVO>();
					RequestParams params = new RequestParams();
					FileSaveParamsVO paramVO = null;
					for (FileVO mFileVO : selectedFileList) {
						paramVO = new FileSaveParamsVO(mFileVO.getId(), mFileVO.getName(), "0", mFileVO.getSizeInBytes(),
								mFileVO.getIsImage());
						paramVOList.add(paramVO);
					}
					params.put("params", MyJsonUtils.toJsonStr(paramVOList));
					SnapHttpClient.postDirect(UrlConstant.getPanSaveBatchUrl(), params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							try {
								// A missing errcode defaults to -1 and is treated as failure.
								int code = MyJsonUtils.getInt(response, "errcode", -1);
								String msg = MyJsonUtils.getString(response, "errmsg");
								if (code == 0) {
									int successNum = 0;
									int failNum = 0;
									int codeTemp;
									JSONArray jsonArray = MyJsonUtils.getJSONArray(response, "data");
									// Overall success can still hold per-file failures; each data
									// entry carries its own errcode, and a missing one counts as
									// failed. For example, entries with errcodes 0, 0 and 5 give
									// successNum 2 and failNum 1, and the toast reports both
									// numbers.
									for (int i = 0; i < jsonArray.length(); i++) {
										codeTemp = MyJsonUtils.getInt(MyJsonUtils.getJSONObjectOfArray(jsonArray, i), "errcode", -1);
										if(codeTemp != 0){
											failNum++;
										}else{
											successNum++;
										}
									}
									if(failNum == 0){
										SnapToast.showToast(getActivity(), String.format("转存成功%d个文件!", successNum));
									}else{
										SnapToast.showToast(getActivity(), String.format("转存成功%d个文件!其中%d个失败", successNum, failNum));
									}
									 // Only an overall success clears the selection; on any error
									 // the selection stays so the user can retry.
									 selectedFileList.clear();
									 mOperationLayout.setVisibility(View.GONE);
									if (mAdapter != null) {
										mAdapter.setSingleSelectMode(true);
									}
								} else if (PanUtils.PanErrorCode.FILE_BEYOND_LIMIT == code) {
									SnapToast.showToast(getActivity(), "超出网盘限制");
								} else {
									SnapToast.showToast(getActivity(), "保存到我的文件失败");
								}
							} catch (Exception e) {
								SnapToast.showToast(getActivity(), "保存到我的文件失败");
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							SnapToast.showToast(getActivity(), "保存到我的文件失败");
						}
					});
				}
			}
		}
	
	}
	/**
	 * Called after each toggle; the save/cancel bar is visible exactly when at least one file is
	 * selected.
	 */
	private void updateSelect() {
		if (selectedFileList != null) {
			if (selectedFileList.size() == 0) {
				mOperationLayout.setVisibility(View.GONE);
			} else {
				mOperationLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Binds rows from the activity's mFileList and reads the activity's selectedFileList;
	 * singleSelectFlag decides which click listeners rows get.
	 */
	class ShareFileAdapter extends BaseAdapter{
		private Context mContext;

		private List<FileVO> mFileVOs = new ArrayList<FileVO>();

		private boolean singleSelectFlag = true;

		public ShareFileAdapter(Context context, List<FileVO> mFileVOs) {
			this.mContext = context;
			this.mFileVOs = mFileVOs;
		}

		/**
		 * Changing the mode rebinds all visible rows so their checkboxes and click listeners
		 * switch together.
		 */
		public void setSingleSelectMode(boolean singleFlag) {
			this.singleSelectFlag = singleFlag;
			notifyDataSetChanged();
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

		/**
		 * New rows inflate the layout and cache their child views in a ViewHolder on the default
		 * tag; recycled rows reuse it, so each branch below sets visibility explicitly instead of
		 * relying on defaults.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			FileVO mFileVO = mFileVOs.get(position);
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_category, null);
				mViewHolder.fileSelectedImg = (ImageView) convertView.findViewById(R.id.iv_file_select);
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
			mViewHolder.folderName.setText(mFileVO.getName());
			mViewHolder.fileName.setText(mFileVO.getName());
			mViewHolder.fileTime.setText(mFileVO.getUploadTime());
			mViewHolder.more.setVisibility(View.INVISIBLE);
			// The size is a byte count held as a string and parsed to long for formatting; a null
			// size shows empty text.
			if (mFileVO.getSizeInBytes() != null) {
				String sizeInKB = Utils.bytes2kb(Long.parseLong(mFileVO.getSizeInBytes()));
			  	mViewHolder.fileSize.setText(sizeInKB);
			} else {
				mViewHolder.fileSize.setText("");
			}

			// Directory rows show only the folder name; file rows show name, size and time
			// instead.
			if ("dir".equals(mFileVO.getFileType())) {
				mViewHolder.fileImg.setImageResource(R.drawable.pan_dir_icon);
				mViewHolder.folderName.setVisibility(View.VISIBLE);
				mViewHolder.fileName.setVisibility(View.GONE);
				mViewHolder.fileSize.setVisibility(View.GONE);
				mViewHolder.fileTime.setVisibility(View.GONE);
			}
			if ("file".equals(mFileVO.getFileType())) {
				mViewHolder.folderName.setVisibility(View.GONE);
				mViewHolder.fileName.setVisibility(View.VISIBLE);
				mViewHolder.fileSize.setVisibility(View.VISIBLE);
				mViewHolder.fileTime.setVisibility(View.VISIBLE);
				// Image files get a network thumbnail; other files get a local icon chosen by
				// extension.
				if (MyImageUtils.isImageMessageByExt(mFileVO.getType())) {
					String imageUrl = "";

					if (panType.equals(PanUtils.PERSONAL_PAN)) {
						imageUrl = UrlConstant.getPanShareImageUrl(mFileVOs.get(position).getUid(), shareId);
						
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
			// The FileVO is stored under tag_msg on both the checkbox and the row, so either click
			// target lets a listener find its file; the ViewHolder stays on the default tag.
			mViewHolder.fileSelectedImg.setTag(R.id.tag_msg, mFileVO);
			convertView.setTag(R.id.tag_msg, mFileVO);
			// Single-select: the whole row opens the item and the checkbox is hidden.
			if (singleSelectFlag == true) {
				convertView.setOnClickListener(getSingleSelectListener());
				mViewHolder.fileSelectedImg.setVisibility(View.GONE);
			} else {
				// Directories cannot be selected: INVISIBLE keeps the checkbox space so rows stay
				// aligned, and listeners are removed so taps do nothing.
				if ("dir".equals(mFileVO.getFileType())) {
					mViewHolder.fileSelectedImg.setVisibility(View.INVISIBLE);
					mViewHolder.fileSelectedImg.setOnClickListener(null);
					convertView.setOnClickListener(null);
				} else {
					mViewHolder.fileSelectedImg.setVisibility(View.VISIBLE);
					mViewHolder.fileSelectedImg.setOnClickListener(getMultiSelectListener());
					convertView.setOnClickListener(getMultiSelectListener());
				}
				// The checkbox background is reset from selectedFileList on every bind, so
				// recycled rows show the right state.
				if (selectedFileList.contains(mFileVO)) {
					mViewHolder.fileSelectedImg.setBackgroundResource(R.drawable.addmem_green);
				} else {
					mViewHolder.fileSelectedImg.setBackgroundResource(R.drawable.addmem_dark);
				}
			}

			return convertView;
		}

		class ViewHolder {
			ImageView fileSelectedImg;
			ImageView fileImg;
			TextView folderName;
			TextView fileName;
			TextView fileTime, fileSize;
			ImageView more;
		}
		MultiSelectedListener mMultiSelectListener;
		SingleSelectedListener mSingleSelectListener;
		/**
		 * Created lazily and shared by every row; the listener keeps no per-row state and reads
		 * the file from the clicked view's tag.
		 */
		MultiSelectedListener getMultiSelectListener(){
			if(mMultiSelectListener == null){
				mMultiSelectListener = new MultiSelectedListener();
			}
			return mMultiSelectListener;
		}
		
		SingleSelectedListener getSingleSelectListener(){
			if(mSingleSelectListener == null){
				mSingleSelectListener = new SingleSelectedListener();
			}
			return mSingleSelectListener;
		}
		/**
		 * The click may come from the checkbox or from the row; the checkbox view is resolved
		 * either way so its background updates at once without a full notifyDataSetChanged.
		 */
		private class MultiSelectedListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				FileVO mFileVO = (FileVO) v.getTag(R.id.tag_msg);
				ImageView ivFileSelect;

				if (v.getId() == R.id.iv_file_select) {
					ivFileSelect = (ImageView) v;
				} else {
					ivFileSelect = (ImageView) v.findViewById(R.id.iv_file_select);
				}

				// Tapping a selected file again deselects it; updateSelect then shows or hides the
				// bar.
				if (selectedFileList.contains(mFileVO)) {
					selectedFileList.remove(mFileVO);
				} else {
					selectedFileList.add(mFileVO);
				}
				updateSelect();
				if (selectedFileList.contains(mFileVO)) {
					ivFileSelect.setBackgroundResource(R.drawable.addmem_green);
				} else {
					ivFileSelect.setBackgroundResource(R.drawable.addmem_dark);
				}

			}
		}

		/**
		 * Opens a directory, an image or a file, depending on the tapped item's type.
		 */
		private class SingleSelectedListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				FileVO mFileVO = (FileVO) v.getTag(R.id.tag_msg);
				if (mFileVO != null) {
					if ("dir".equals(mFileVO.getFileType())) {
						// A subdirectory opens another instance of this activity with the same
						// shareId and the child's dirId, so going deeper builds the back stack.
						Intent intent = new Intent(mContext, ShareFolderActivity.class);
						intent.putExtra("shareId", shareId);
						intent.putExtra("dirId", mFileVO.getId());
						intent.putExtra("dirName", mFileVO.getName());
						intent.putExtra("owner", owner);
						intent.putExtra("ownerName", ownerName);
						mContext.startActivity(intent);
					}

					else if (MyImageUtils.isImageMessageByExt(mFileVO.getType())) {

						// Only one full-size URL is passed, at position 0, so the pager shows just
						// this image.
						List<String> imageList = new ArrayList<String>();
						StringBuffer actualImageUrl=new StringBuffer();
						actualImageUrl.append(UrlConstant.getPanShareActualImageUrl(mFileVO.getUid(), shareId));
						imageList.add(actualImageUrl.toString());
						int position = 0;
						String[] urls = imageList.toArray(new String[imageList.size()]);
						Intent intent = new Intent(mContext, ImagePagerActivity.class);
						intent.putExtra("image_urls", urls);
						intent.putExtra("position", position);
						mContext.startActivity(intent);
					}

					else {
						// Sets the description on the same FileVO held in mFileList before passing
						// it to the detail screen in share mode.
						mFileVO.setDescription(ownerName);
						FileDetailActivity.actionStartActivity("shareMode", mContext, mFileVO, shareId);
					}
				}

			}
		}
		
	}

}
