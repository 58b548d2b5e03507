/*
 * Shows a grid of micro-app shortcuts for the organization chosen in a spinner, loaded from the
 * server's "microapp/list" endpoint. onCreateView calls initViews, which wires the title bar,
 * spinner, pull-to-refresh frame and grid, then starts the first load. A successful response
 * refills organizationlist and microAppMap in place. refreshGridList rebuilds gridItems for one
 * organization, and refresh pushes both lists to the spinner and grid on the UI thread. Choosing a
 * spinner entry, pulling down, or a ReturnFromH5Center event each leads back into the same load or
 * rebuild path.
 */
package com.neusoft.snap.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.FeedbackActivity;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.dialog.ErrorDialog;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PullToRefreshHeader;
import com.neusoft.snap.vo.DeptVO;
import com.neusoft.snap.vo.MicroAppVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description:任务首页（暂无任务，只是提供一个工作模块）
 * </p>
 */
public class TaskFragment extends NmafBaseFragment implements View.OnClickListener {

	/**
	 * Pull-to-refresh container; the request's onFinish calls refreshComplete on it, so each load
	 * closes the header.
	 */
	private PtrFrameLayout mPtrFrame;
	private RelativeLayout progressBar;

	public View mView;
	SnapIconTextGridView gridView;

	MainTabActivity mainTabActivity;

	private Spinner mSpinner;
	/**
	 * Shared by reference with MySpinnerAdapter, so it is cleared and refilled in place and the
	 * adapter only has to be notified.
	 */
	private ArrayList<DeptVO> organizationlist = new ArrayList<DeptVO>();
	/**
	 * Maps orgId to that organization's apps; each organization in a successful response gets an
	 * entry, possibly an empty list.
	 */
	private Map<String, ArrayList<MicroAppVO>> microAppMap = new HashMap<String, ArrayList<MicroAppVO>>();

	private MySpinnerAdapter mySpinnerAdapter;
	/**
	 * Written only by the spinner listener and read only for logging during a reload.
	 */
	private String selectedOrganizationId;

	private boolean selectedIsAdmin = false;
	/**
	 * Starts as an empty DeptVO so its id can be compared before any load; a reload swaps in the
	 * new object with the same id.
	 */
	private DeptVO selectedDept = new DeptVO();

	/**
	 * True after any successful HTTP response, false after a failure; a pull-to-refresh treats the
	 * load as a first load while this is false.
	 */
	private boolean loadFlag=false;

	/**
	 * Final list that accumulates grid entries; refreshGridList replaces its removable items, and
	 * refresh or refreshList copies it into the grid view.
	 */
	private final List<SnapIconTextGridView.MyItem> gridItems = new ArrayList<SnapIconTextGridView.MyItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_task, container, false);

		initViews(mView);
		return mView;
	}

	private void initViews(View view) {
		SnapTitleBar titleBar = (SnapTitleBar) mView.findViewById(R.id.title_bar);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity()!=null) {
					getActivity().onBackPressed();
				}
			}
		});

		mSpinner = (Spinner) mView.findViewById(R.id.spinner);

		UserProfileManager.getInstance().getCurrentUserInfo().getType();

		UserProfileManager.getInstance().getCurrentUserInfo().isHasOuters();

		// 创建适配器
		mySpinnerAdapter = new MySpinnerAdapter(getActivity(),
				organizationlist);
		// 适配器加载到下拉式列表中
		mSpinner.setAdapter(mySpinnerAdapter);
		// 监听器，选中时触发
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				Log.d("wm_task", pos + "");
				// pos indexes organizationlist directly, which is valid because the adapter
				// displays that same list.
				selectedOrganizationId = organizationlist.get(pos).getDeptId();
				selectedIsAdmin = organizationlist.get(pos).isAdmin();
				selectedDept = organizationlist.get(pos);
				// selectedDept is now the very object at pos, so refresh(false) finds it at pos
				// and does not call setSelection again, which avoids re-triggering this listener.
				refreshGridList(selectedDept);
				refresh(false);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// get the reference of PtrFrameLayout
		mPtrFrame = (PtrFrameLayout) mView.findViewById(R.id.fragment_rotate_header_with_text_view_frame);

		PullToRefreshHeader header = new PullToRefreshHeader(getActivity());
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(500);
		mPtrFrame.autoRefresh();
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Pull refreshes pass pullToRefreshFlag true, so no loading overlay is shown.
				// Until one load has succeeded, a pull behaves like a first load and resets the
				// selection to the first organization.
				if(loadFlag) {
					loadMicroappData(false, true);
				} else {
					loadMicroappData(true, true);
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		gridView = (SnapIconTextGridView) mView
				.findViewById(R.id.gridview_tasks);
		// Grid icons go through the Universal Image Loader singleton; cancelling lets a recycled
		// ImageView stop a pending load.
		gridView.setImageLoader(new SnapIconTextGridView.MyImageLoader() {

			@Override
			public void displayImage(String uri, ImageView imageView) {
				ImageLoader.getInstance()
						.displayImage(uri, imageView);
			}

			@Override
			public void cancelDisplayTask(ImageView imageView) {
				ImageLoader.getInstance().cancelDisplayTask(imageView);
			}
		});
		// Initial load with the overlay shown (pullToRefreshFlag false), selecting the first
		// organization.
		loadMicroappData(true, false);
	}

	/**
	 * Builds grid entries for deptVO: one per app, then "添加应用" when the organization is personal
	 * and "管理应用" when the user is admin. The organization's id must be a key of microAppMap,
	 * because the list it maps to is iterated directly. A null deptVO leaves gridItems unchanged.
	 */
	private void refreshGridList(DeptVO deptVO) {

		if(deptVO != null) {
			String organizationId = deptVO.getDeptId();
			boolean isAdmin = deptVO.isAdmin();
			boolean isPersonalMicroApp = deptVO.isPersonalMicroApp();

			final ArrayList<MicroAppVO> microAppVOs = microAppMap.get(organizationId);

			// 移除可移除的旧条目
			for (int j = gridItems.size() - 1; j >= 0; j--) {
				SnapIconTextGridView.MyItem item = gridItems.get(j);
				if (item.isCanRemove()) {
					gridItems.remove(j);
				}
			}

			for(final MicroAppVO microAppVO : microAppVOs) {

				SnapIconTextGridView.MyItem gridItem = new SnapIconTextGridView.MyItem();
				gridItem.setCanRemove(true);
				gridItem.setTitle(microAppVO.getName());
				gridItem.setImg(microAppVO.getLogoUrl());
				gridItem.setImgRoundRadius(0);
				gridItem.setClickable(true);
				gridItem.setOnItemClickListener(new SnapIconTextGridView.MyItem.OnItemClickListener() {
					@Override
					public void onClick(View v, SnapIconTextGridView.MyItem item) {
						// A few fixed keywords open native screens; any other value is treated as
						// a page address and opened in the H5 activity.
						String rediretUrl = microAppVO.getRedirectUri();
						if(rediretUrl.equals("shequ")){
							//跳转到 社区
							Intent intent = new Intent(getActivity(), CommunityActivity.class);
							startActivity(intent);
						}else if(rediretUrl.equals("pan")){ //网盘

							Intent intent = new Intent();
							// The online disk opens at path id "0" under the name "我的文件".
							intent.putExtra(PanUtils.CURRENT_PATH_ID,"0");
							intent.putExtra(PanUtils.CURRENT_PATH_NAME,"我的文件");
							intent.setClass(getActivity(), OnlineDiskActivity.class);
							startActivity(intent);

						}else if(rediretUrl.equals("audio-conference")){
							//语音会议
							Intent intent = new Intent();
							intent.putExtra("type", "voice");
							intent.setClass(getActivity(), TeleconfrenceActivity.class);
							startActivity(intent);
						}else if(rediretUrl.equals("video-conference")){
							//视频会议
							Intent intent = new Intent();
							intent.putExtra("type", "video");
							intent.setClass(getActivity(), TeleconfrenceActivity.class);
							startActivity(intent);
						}else if(rediretUrl.equals("creategroup")){
							//创建群组
							ContactUtils.goToCreateTalkGroupAndAddMembers(getActivity(), null, null);
						}else if(rediretUrl.equals("feedback")){
							//意见反馈
							Intent intent = new Intent(getActivity(), FeedbackActivity.class);
							startActivity(intent);
						} else{
							//打开h5页面
							Intent data = new Intent();
							data.putExtra("H5_URL", microAppVO.getRedirectUri());
							ContactUtils.openH5Activity(getActivity(), data);
						}
					}
				});
				gridItems.add(gridItem);
			}

			//添加应用
			if(isPersonalMicroApp) {
				SnapIconTextGridView.MyItem gridItem = new SnapIconTextGridView.MyItem();
				gridItem.setTitle("添加应用");
				gridItem.setImg(new Integer(R.drawable.micro_app_add));
				gridItem.setCanRemove(true);
				gridItem.setImgRoundRadius(0);
				gridItem.setClickable(true);
				gridItem.setOnItemClickListener(new SnapIconTextGridView.MyItem.OnItemClickListener() {
					@Override
					public void onClick(View v, SnapIconTextGridView.MyItem item) {

						// Reads selectedDept when clicked rather than the deptVO the grid was
						// built from; both come from the same selection in the load and spinner
						// paths.
						String url = UrlConstant.getImUrl() + "webim/mobile/personal/appcenter?username=" + UserProfileManager.getInstance().getCurrentUserId()
								+ "&rootid=" + selectedDept.getDeptId().toString();
						Intent data = new Intent();
						data.putExtra("H5_URL", url);
						data.putExtra("H5_TITLE_FIX_FLAG", false);
						data.putExtra("H5_RETURN_REFRESH_FLAG", true);
						data.putExtra("H5_COOKIEIM_FLAG", true);
						ContactUtils.openH5Activity(getActivity(), data);
					}
				});
				gridItems.add(gridItem);
			}

			//管理应用
			if(isAdmin) {
				SnapIconTextGridView.MyItem gridItem = new SnapIconTextGridView.MyItem();
				gridItem.setTitle("管理应用");
				gridItem.setImg(new Integer(R.drawable.micro_app_add));
				gridItem.setCanRemove(true);
				gridItem.setImgRoundRadius(0);
				gridItem.setClickable(true);
				gridItem.setOnItemClickListener(new SnapIconTextGridView.MyItem.OnItemClickListener() {
					@Override
					public void onClick(View v, SnapIconTextGridView.MyItem item) {

						// The admin page gets a fixed title, whereas the personal page above sets
						// its title flag to false and supplies no title.
						String url = UrlConstant.getImUrl() + "webim/mobile/appcenter?username=" + UserProfileManager.getInstance().getCurrentUserId()
								+ "&rootid=" + selectedDept.getDeptId().toString();
						Intent data = new Intent();
						data.putExtra("H5_URL", url);
						data.putExtra("H5_TITLE", "应用中心(管理员)");
						data.putExtra("H5_TITLE_FIX_FLAG", true);
						data.putExtra("H5_RETURN_REFRESH_FLAG", true);
						data.putExtra("H5_COOKIEIM_FLAG", true);
						ContactUtils.openH5Activity(getActivity(), data);
					}
				});
				gridItems.add(gridItem);
			}
		}
	}

	/**
	 * firstLoadFlag makes a successful load select the first organization and reset the spinner to
	 * 0. pullToRefreshFlag suppresses the loading overlay because the refresh header is already
	 * showing.
	 */
	private void loadMicroappData(final boolean firstLoadFlag, final boolean pullToRefreshFlag) {
		try {
			String url = UrlConstant.getMainMobileUrls() + "microapp/list";
			if (!pullToRefreshFlag) {
				showLoading();
			}
			try {
				SnapHttpClient.getClient().get(getContext(), url, null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {

						// Set for any successful response, even when the returned code is not "0".
						loadFlag=true;

						super.onSuccess(statusCode, response);
						Log.d("snap_im_test", response + "");
						String code;
						try {
							code = MyJsonUtils.getString(response, "code");
							// Only code "0" replaces the data; any other code leaves the old lists
							// and shows a toast.
							if (NMafStringUtils.equals(code, "0")) {
								// Cleared rather than reassigned so the spinner adapter keeps
								// seeing the same list.
								organizationlist.clear();
								microAppMap.clear();

								String userId = UserProfileManager.getInstance().getCurrentUserId();

								JSONArray aryResult = response.getJSONArray("result");
								for (int i = 0; i < aryResult.length(); i++) {
									JSONObject jo = aryResult.getJSONObject(i);

									String deptId = MyJsonUtils.getString(jo, "orgId");
									String deptName = MyJsonUtils.getString(jo, "orgName");
									boolean isAdmin = MyJsonUtils.getBoolean(jo, "admin", false);
									boolean isPersonalMicroApp = MyJsonUtils.getBoolean(jo, "personal", false);
									DeptVO deptVO = new DeptVO(deptId, deptName);
									deptVO.setIsAdmin(isAdmin);
									deptVO.setIsPersonalMicroApp(isPersonalMicroApp);

									// Keeps the current selection across reloads, now backed by
									// the fresh object so its admin and personal flags are
									// current.
									if (NMafStringUtils.equals(selectedDept.getDeptId(), deptId)) {
										selectedDept = deptVO;
									}

									JSONArray aryAppList = MyJsonUtils.getJSONArray(jo, "appList");

									ArrayList<MicroAppVO> microAppVOList = new ArrayList<MicroAppVO>();
									if(aryAppList!=null) {
										for(int j=0; j<aryAppList.length(); j++) {
											JSONObject joApp = aryAppList.getJSONObject(j);

											String appId = MyJsonUtils.getString(joApp, "appId");
											String name = MyJsonUtils.getString(joApp, "name");
											String introduction = MyJsonUtils.getString(joApp, "introduction");
											MyJsonUtils.getString(joApp, "logo");
											// The logo address comes from appId and the tenant id,
											// not from the "logo" field. For example, appId "a1"
											// gives fileUrl + "avatar/user/a1/middle?tenantId=" +
											// tenant.
											String logoUrl = UrlConstant.getFileUrl() + "avatar/user/" + appId + "/middle?" + "tenantId" + "=" + SharePreUtil.getInstance().getTenantId();
											String redirectUri = MyJsonUtils.getString(joApp, "redirectUri");
											// Fills placeholders: with user "u7" and app "a1",
											// "page?u={USERID}&t={TOKEN}" becomes
											// "page?u=u7&t=a1".
											String url = redirectUri.replace("{USERID}", userId).replace("{TOKEN}", appId);

											MicroAppVO microAppVO = new MicroAppVO(appId, name, introduction, logoUrl, url);
											microAppVOList.add(microAppVO);
										}
									}
									// Stored even when appList is absent, so refreshGridList finds
									// a list for every listed organization.
									microAppMap.put(deptId, microAppVOList);
									organizationlist.add(deptVO);

								}

								//刷新 列表
								if (organizationlist.size() > 0) {

									// selectedDept falls back to the first organization on a first
									// load or when the selected one is no longer listed.
									if (firstLoadFlag || !microAppMap.containsKey(selectedDept.getDeptId())) {
										selectedDept = organizationlist.get(0);
									}

									// A first load builds from entry 0 and resets the spinner.
									// Otherwise the kept or fallback selectedDept is used, and the
									// spinner moves only if its position differs.
									if(firstLoadFlag) {
										organizationlist.get(0).getDeptId();
										organizationlist.get(0).isAdmin();

										refreshGridList(organizationlist.get(0));
										refresh(true);
									} else {
										Log.e("wm_task", "" + selectedOrganizationId);
										refreshGridList(selectedDept);
										refresh(false);
									}
								}
							} else {
								SnapToast.showToast(getActivity(), R.string.getdataunsuccess);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (organizationlist.size() > 0) {
								selectedDept = organizationlist.get(0);
								refreshGridList(selectedDept);
							}
							refresh(true);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Redraws the grid from the existing gridItems; the spinner and lists stay
						// as they were.
						loadFlag=false;
						refreshList();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络获取失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Hides the overlay only when this call showed it.
						if (!pullToRefreshFlag) {
							hideLoading();
						}

						mPtrFrame.refreshComplete();
					}
				});
			} catch (Exception e) {
				// Only errors raised while starting the request land here and are logged; the
				// outer catch rethrows anything else as unchecked.
				e.printStackTrace();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Grid-only redraw on the UI thread, skipped when the fragment is detached.
	 */
	private void refreshList() {
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					gridView.clearData();
					gridView.addAllItems(gridItems);
					gridView.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Called from HTTP callbacks and listeners, so the work is posted to the UI thread; nothing
	 * happens once the fragment has no activity.
	 */
	private void refresh(final boolean isRreshSpinner) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The adapter shares organizationlist, so it must be notified after that list
				// changes. The selection then goes back to the first entry, or follows
				// selectedDept when the spinner is not reset.
				mySpinnerAdapter.notifyDataSetChanged();
				if(isRreshSpinner) {
					mSpinner.setSelection(0);
				} else if (mSpinner.getSelectedItemPosition() != organizationlist.indexOf(selectedDept)) {
					mSpinner.setSelection(organizationlist.indexOf(selectedDept));
				}
				// Clearing first makes the grid mirror gridItems exactly instead of appending
				// duplicates.
				gridView.clearData();
				gridView.addAllItems(gridItems);
				gridView.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Every view id falls to the default branch and shows the "under development" dialog.
		switch (v.getId()) {
		default:
			ErrorDialog.showErrorDialog(getActivity(), "任务模块正在努力开发中。。。");
			break;
		}
	}

	/**
	 * Holds the list it was given rather than a copy, so the fragment's in-place changes to
	 * organizationlist appear after notifyDataSetChanged.
	 */
	class MySpinnerAdapter extends BaseAdapter {

		private List<DeptVO> mList;
		private Context mContext;

		public MySpinnerAdapter(Context context,List<DeptVO> list){
			this.mContext = context;
			this.mList = list;
		}
		
		public void addAll(List<DeptVO> list){
			mList.clear();
			mList.addAll(list);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids follow list order, not organization
			// identity.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// Inflates a row only when none is recycled; the holder caches the TextView so
			// recycled rows skip findViewById.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_spinner_dropdown, null);
				mViewHolder.tvOrganizationName = (TextView) convertView.findViewById(R.id.tv_organizationName);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.tvOrganizationName.setText(mList.get(position).getDeptName());

			return convertView;
		}

		class ViewHolder {
			TextView tvOrganizationName;
		}
		
	}

	@UIEventHandler(UIEventType.ReturnFromH5Center)
	public void eventOnReturnFromH5CenterMsg(UIEvent uiEvent) {
		// Reloads with the overlay and keeps the current selection (firstLoadFlag false), so apps
		// changed in the H5 center appear on return.
		loadMicroappData(false, false);
	}
}
