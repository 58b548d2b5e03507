/*
 * Shows a workspace of micro-apps for one selected organization: a banner carousel at the top, an
 * organization picker, and one icon grid per app category, refreshed by pull-down or on return
 * from the web app center. requestData fetches every organization with its app list and fills
 * mOrgList, titleList and microAppMap. refreshGridList then takes the selected organization's
 * cached apps, and initGridViewData groups them by category into mapGridItems. refresh or
 * refreshList then runs initTaskLayout on the UI thread to rebuild the views. selectedDept and
 * loadFlag are shared by the network callbacks, the picker and the pull-to-refresh handler, and
 * they decide whether a reload keeps the current selection or falls back to the first
 * organization.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.FeedbackActivity;
import com.neusoft.snap.adapters.TaskSpinnerAdapter;
import com.neusoft.snap.pingan.activity.ExpertActivity;
import com.neusoft.snap.pingan.activity.InviteCalenderActivity;
import com.neusoft.snap.pingan.activity.InviteListActivity;
import com.neusoft.snap.pingan.activity.PrefessionalBranchListActivity;
import com.neusoft.snap.pingan.activity.ProductListActivity;
import com.neusoft.snap.pingan.activity.ProjectListActivity;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.dialog.ErrorDialog;
import com.neusoft.snap.views.SpinnerPopupWindow;
import com.neusoft.snap.views.bannerview.ADInfo;
import com.neusoft.snap.views.bannerview.ImageCycleView;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PullToRefreshHeader;
import com.neusoft.snap.vo.DeptVO;
import com.neusoft.snap.vo.MicroAppVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, but only for the organization picker row; any other view id
 * routed here opens an error dialog.
 */
public class LiteraryFederationFragment extends NmafBaseFragment implements View.OnClickListener {

    private LinearLayout mainAppLayout;
    /**
     * The same list instance is handed to taskSpinnerAdapter, so clearing and refilling it in
     * onSuccess changes the picker's rows directly.
     */
    private ArrayList<DeptVO> mOrgList = new ArrayList<>();
    /**
     * Maps an organization id to its parsed apps, so switching organizations rebuilds the grid
     * from this cache without a network call.
     */
    private Map<String, ArrayList<MicroAppVO>> microAppMap = new HashMap<>();

    /**
     * Assigned on selection and on fallback, but otherwise only read for logging.
     */
    private String selectedOrganizationId;  // 当前选中的组织 ID

    private TextView orgNameTextView;
    private ImageView orgDropImageView;
    private RelativeLayout layoutOrg;
    private PtrFrameLayout mPtrFrame;
    private View mAddAppLayout;
    private ImageView mManageAppLayout;

    private TaskSpinnerAdapter taskSpinnerAdapter;
    private SpinnerPopupWindow spinnerPopupWindow;

    private TextView emptyTextView;

    /**
     * Starts as an empty DeptVO, so its id is null until the first successful load; the app-center
     * buttons check for that.
     */
    private DeptVO selectedDept = new DeptVO();
    /**
     * True once a response has reached onSuccess; pull-to-refresh reads it to decide whether to
     * reset the selection to the first organization.
     */
    private boolean loadFlag = false;
    private ImageCycleView mAdView;

    private ArrayList<ADInfo> mInfoList = new ArrayList<>();

    /**
     * initData replaces this array with the profile's slide URLs, and the lifecycle methods start
     * or pause the carousel only when it is non-empty.
     */
    private String imageUrls[] = new String[]{
            "http://203.0.113.10:8081/FileSvc/adv/adv_home_tmp0.png",
            "http://203.0.113.10:8081/FileSvc/adv/adv_home_tmp1.png",
            "http://203.0.113.10:8081/FileSvc/adv/adv_home_tmp21.png"
    };
    /**
     * Category name to grid items for the selected organization only; initGridViewData replaces it
     * with a new map on every call.
     */
    private Map<String, List<SnapIconTextGridView.MyItem>> mapGridItems = new HashMap<>();
    /**
     * Category names in first-seen order across all organizations, which is also the on-screen
     * order of the grids.
     */
    private List<String> titleList = new ArrayList<>();
    private SnapTitleBar mTitleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before initListener attaches handlers to them, and initData uses
        // both mAdView and the loading dialog.
        View view = inflater.inflate(R.layout.fragment_literary_federation, container, false);
        initViews(view);
        initListener();
        initData();
        return view;
    }

    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After a successful load, a pull keeps the current organization (firstLoadFlag
                // false); otherwise it reselects the first one. loadingFlag is true because the
                // pull header already shows progress, so no loading dialog appears.
                if (loadFlag) {
                    requestData(false, true);
                } else {
                    requestData(true, true);
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        layoutOrg.setOnClickListener(this);
        mAddAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first load the selected department has no id, so the tap is ignored
                // rather than building a URL with no root id.
                if (selectedDept != null && selectedDept.getDeptId() != null) {
                    // Opens the personal app center page for the current user, rooted at the
                    // selected organization; the manage button below differs only in the path
                    // segment and the title.
                    String url = UrlConstant.getImUrl() + "webim/mobile/personal/appcenter?username=" + UserProfileManager.getInstance().getCurrentUserId() + "&rootid=" + selectedDept.getDeptId().toString();
                    Intent data = new Intent();
                    data.putExtra("H5_URL", url);
                    data.putExtra("H5_TITLE", "应用中心");
                    data.putExtra("H5_TITLE_FIX_FLAG", true);
                    data.putExtra("H5_RETURN_REFRESH_FLAG", true);
                    data.putExtra("H5_COOKIEIM_FLAG", true);
                    ContactUtils.openH5Activity(getActivity(), data);
                }
            }
        });

        mManageAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard and extras as the add button, but it opens the administrator app
                // center, and that button is only visible when the selected organization's admin
                // flag is set.
                if (selectedDept != null && selectedDept.getDeptId() != null) {
                    String url = UrlConstant.getImUrl() + "webim/mobile/appcenter?username=" + UserProfileManager.getInstance().getCurrentUserId() + "&rootid=" + selectedDept.getDeptId();
                    Intent data = new Intent();
                    data.putExtra("H5_URL", url);
                    data.putExtra("H5_TITLE", "应用中心(管理员)");
                    data.putExtra("H5_TITLE_FIX_FLAG", true);
                    data.putExtra("H5_RETURN_REFRESH_FLAG", true);
                    data.putExtra("H5_COOKIEIM_FLAG", true);
                    ContactUtils.openH5Activity(getActivity(), data);
                }
            }
        });
    }

    private void initViews(View view) {
        mTitleBar = (SnapTitleBar) view.findViewById(R.id.task_fragment_title_bar);
        mTitleBar.setTitle(getActivity().getResources().getString(R.string.tab_network_wenlian));
        mainAppLayout = (LinearLayout) view.findViewById(R.id.layout_task);
        emptyTextView = (TextView) view.findViewById(R.id.no_data_text);
        mAdView = (ImageCycleView) view.findViewById(R.id.banner_view);
        orgNameTextView = (TextView) view.findViewById(R.id.orgNameTextView);
        orgDropImageView = (ImageView) view.findViewById(R.id.orgDropImageView);
        layoutOrg = (RelativeLayout) view.findViewById(R.id.layoutOrg);
        mPtrFrame = (PtrFrameLayout) view.findViewById(R.id.fragment_rotate_header_with_text_view_frame);
        final PullToRefreshHeader header = new PullToRefreshHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.autoRefresh();
        mAddAppLayout = view.findViewById(R.id.task_add_layout);
        mManageAppLayout = (ImageView) view.findViewById(R.id.task_manage_layout);
        // The adapter reads mOrgList directly, so its rows always reflect the most recent
        // response.
        taskSpinnerAdapter = new TaskSpinnerAdapter(getActivity(), mOrgList);
        taskSpinnerAdapter.setOrgSelectListener(new TaskSpinnerAdapter.OrgSelectListener() {
            @Override
            public void select(DeptVO deptVO) {
                // Picking an organization closes the popup, updates the label and selection,
                // rebuilds the grid data from the cached microAppMap, and redraws with
                // refresh(false) so the label just set is not overwritten with the first
                // organization's name.
                spinnerPopupWindow.dismissPopWindow();
                orgNameTextView.setText(deptVO.getDeptName());
                selectedOrganizationId = deptVO.getDeptId();
                selectedDept = deptVO;
                // 刷新Grid内容
                refreshGridList(selectedDept);
                refresh(false);
            }
        });
    }

    /**
     * Taps on banner images do nothing; image loading is delegated to the shared ImageLoader.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {

        }

        @Override
        public void displayImage(String imageURL, ImageView imageView, DisplayImageOptions options) {
            ImageLoader.getInstance().displayImage(imageURL, imageView, options);
        }

    };

    private void initData() {
        // One ADInfo is built per slide URL, with content tagged by its index (the second slide
        // gets "top-->1"); the carousel is configured only when at least one URL exists.
        imageUrls = UserProfileManager.getInstance().getSlidePictureUrls();
        if (imageUrls.length > 0) {
            for (int i = 0; i < imageUrls.length; i++) {
                ADInfo adInfo = new ADInfo();
                adInfo.setContent("top-->" + i);
                adInfo.setUrl(imageUrls[i]);
                mInfoList.add(adInfo);
            }
            mAdView.setImageResources(mInfoList, mAdCycleViewListener);
        }
        // First load: reset the selection to the first organization and show the loading dialog.
        requestData(true, false);
    }

    /**
     * Groups one organization's apps by typeName into grid items. For apps A("Office"), B("Tools")
     * and C("Office") the result is {"Office": [A, C], "Tools": [B]}, and each item keeps the
     * order of the input list.
     */
    private void initGridViewData(ArrayList<MicroAppVO> list) {
        List<SnapIconTextGridView.MyItem> typeItems;

        mapGridItems = new HashMap<>();

        for (final MicroAppVO m : list) {
            String title = m.getTypeName();
            if (mapGridItems.get(title) == null) {
                typeItems = new ArrayList<>();
            } else {
                typeItems = mapGridItems.get(title);
            }
            SnapIconTextGridView.MyItem myItem = new SnapIconTextGridView.MyItem();
            myItem.setCanRemove(true);
            myItem.setTitle(m.getName());
            myItem.setImg(m.getLogoUrl());
            myItem.setImgRoundRadius(0);
            myItem.setClickable(true);
            // Each item's click handler captures its own MicroAppVO and dispatches on the redirect
            // URI, whose {USERID} and {TOKEN} placeholders were already filled in during parsing.
            myItem.setOnItemClickListener(new SnapIconTextGridView.MyItem.OnItemClickListener() {
                @Override
                public void onClick(View view, SnapIconTextGridView.MyItem selectedItem) {
                    String rediretUrl = m.getRedirectUri();
                    // Fixed keywords open native screens, and the checks run in order; any value
                    // that matches no keyword is treated as a URL and opened in the H5 container.
                    if (rediretUrl.equals("shequ")) {
                        // 社区
                        Intent intent = new Intent(getActivity(), CommunityActivity.class);
                        startActivity(intent);
                    } else if (rediretUrl.equals("pan")) {
                        // 在线盘
                        Intent intent = new Intent();
                        // The online disk opens at path id "0", with the localized disk name as
                        // its title.
                        intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
                        intent.putExtra(PanUtils.CURRENT_PATH_NAME, getString(R.string.appname_pan));
                        intent.setClass(getActivity(), OnlineDiskActivity.class);
                        startActivity(intent);
                    } else if (rediretUrl.equals("mail")) {
                        if (getActivity() != null) {
                            // The mail entry only shows a toast saying the feature is not yet
                            // available, and only while the fragment is attached.
                            Toast.makeText(getActivity(), "功能暂未开放", Toast.LENGTH_LONG).show();
                        }
                    } else if(rediretUrl.equals("audio-conference")) {
                        Intent intent = new Intent();
                        // Voice and video conferences share one activity and are told apart by the
                        // "type" extra.
                        intent.putExtra("type", "voice");
                        intent.setClass(getActivity(), TeleconfrenceActivity.class);
                        startActivity(intent);
                    } else if(rediretUrl.equals("video-conference")) {
                        Intent intent = new Intent();
                        intent.putExtra("type", "video");
                        intent.setClass(getActivity(), TeleconfrenceActivity.class);
                        startActivity(intent);
                    } else if (rediretUrl.equals("creategroup")) {
                        ContactUtils.goToCreateTalkGroupAndAddMembers(getActivity(), null, null);
                    } else if (rediretUrl.equals("feedback")) {
                        Intent intent = new Intent(getActivity(),FeedbackActivity.class);
                        startActivity(intent);
                    } else if(rediretUrl.equals("invite")) {
                        startActivity(new Intent(getActivity(), InviteListActivity.class));
                    }
                    else if(rediretUrl.equals("project")) {
                        startActivity(new Intent(getActivity(), ProjectListActivity.class));
                    }
                    else if(rediretUrl.equals("calendar")) {
                        startActivity(new Intent(getActivity(), InviteCalenderActivity.class));
                    }
                    else if(rediretUrl.equals("profession_team")) {

                        startActivity(new Intent(getActivity(), PrefessionalBranchListActivity.class));
                    }else if(rediretUrl.equals("product")) {
                        startActivity(new Intent(getActivity(), ProductListActivity.class));
                    } else if(rediretUrl.equals("quickQA")) {
                        startActivity(new Intent(getActivity(), ExpertActivity.class));
                    }
                    else {
                        Intent data = new Intent();
                        data.putExtra("H5_URL", m.getRedirectUri());
                        ContactUtils.openH5Activity(getActivity(), data);
                    }
                }
            });
            typeItems.add(myItem);
            mapGridItems.put(title, typeItems);
        }
        // 确保每个分类标题都有对应的列表
        for (String title : titleList) {
            if (mapGridItems.get(title) == null) {
                typeItems = new ArrayList<>();
            } else {
                typeItems = mapGridItems.get(title);
            }
            mapGridItems.put(title, typeItems);
        }
    }

    /**
     * Returns null for a null or empty map; otherwise it returns a TreeMap copy whose comparator
     * gives plain String natural order, so keys are sorted by their UTF-16 code unit order.
     */
    private Map<String, List<SnapIconTextGridView.MyItem>> sortMapByKey(Map<String, List<SnapIconTextGridView.MyItem>> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        Map<String, List<SnapIconTextGridView.MyItem>> sortMap = new TreeMap<String, List<SnapIconTextGridView.MyItem>>(new Comparator<String>() {
            public int compare(String arg0, String arg1) {
                return arg0.compareTo(arg1);
            }
        });

        sortMap.putAll(map);

        return sortMap;
    }

    /**
     * Rebuilds the whole app area from titleList and mapGridItems, so it must run on the UI thread
     * after initGridViewData; both callers post it through runOnUiThread.
     */
    private void initTaskLayout() {
        if (mainAppLayout != null) mainAppLayout.removeAllViews();

        // With no categories at all, only the empty-state text is shown.
        if (titleList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            for (String title : titleList) {
                View titleView = null;
                SnapIconTextGridView titleGV = null;
                TextView titleTitle = null;
                // Inflating with a null parent discards the layout params of the item's root, so
                // addView below gives it the default LinearLayout params.
                titleView = getActivity().getLayoutInflater().inflate(R.layout.item_task_list, null);
                titleTitle = (TextView) titleView.findViewById(R.id.tv_item_task_list_title);
                titleGV = (SnapIconTextGridView) titleView.findViewById(R.id.sitgv_item_task_list);

                titleGV.setImageLoader(new SnapIconTextGridView.MyImageLoader() {

                    @Override
                    public void displayImage(String url, ImageView imageView) {
                        ImageLoader.getInstance().displayImage(url, imageView);
                    }

                    @Override
                    public void cancelDisplayTask(ImageView imageView) {
                        ImageLoader.getInstance().cancelDisplayTask(imageView);
                    }
                });

                titleTitle.setText(title);
                titleGV.clearData();
                // A category with no apps for this organization keeps its empty grid but hides its
                // title, so nothing visible appears for it.
                int size = mapGridItems.get(title).size();
                if (size == 0) {
                    titleTitle.setVisibility(View.GONE);
                }
                titleGV.addAllItems(mapGridItems.get(title));
                titleGV.notifyDataSetChanged();

                LinearLayout divider = new LinearLayout(getActivity());
                // Each grid is followed by a transparent spacer 5 px high with 10 px margins above
                // and below, which adds 25 px between sections.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        5);
                layoutParams.setMargins(0, 10, 0, 10);
                divider.setLayoutParams(layoutParams);
                divider.setBackgroundColor(Color.TRANSPARENT);

                mainAppLayout.addView(titleView);
                mainAppLayout.addView(divider);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The carousel only runs when slide URLs exist; it is paused again in onPause and
        // onDestroy.
        if (imageUrls.length > 0) {
            mAdView.startImageCycle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imageUrls.length > 0) {
            mAdView.pushImageCycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageUrls.length > 0) {
            mAdView.pushImageCycle();
        }
    }


    /**
     * 根据部门更新工作台的内容
     */
    private void refreshGridList(DeptVO deptVO) {
        if (deptVO != null) {
            String deptId = deptVO.getDeptId();
            boolean isAdminFlag = deptVO.isAdmin();
            boolean isPersionAppFlag = deptVO.isPersonalMicroApp();    //创建应用
            int addVisibleFlag = View.VISIBLE;
            int manageVisibleFlag = View.VISIBLE;
            if (isPersionAppFlag) {
                addVisibleFlag = View.VISIBLE;
            } else {
                addVisibleFlag = View.GONE;
            }
            if (isAdminFlag) {
                manageVisibleFlag = View.VISIBLE;
            } else {
                manageVisibleFlag = View.GONE;
            }
            mAddAppLayout.setVisibility(addVisibleFlag);
            mManageAppLayout.setVisibility(manageVisibleFlag);

            ArrayList<MicroAppVO> list = microAppMap.get(deptId);
            initGridViewData(list);
        }
    }

    /**
     * firstLoadFlag resets the selection to the first organization; loadingFlag means the caller
     * already shows progress, so the loading dialog is skipped here and in onFinish.
     */
    private void requestData(boolean firstLoadFlag, boolean loadingFlag) {
        String url = UrlConstant.getMainMobileUrls() + "microapp/list";
        if (!loadingFlag) {
            showLoading();
        }
        try {
            SnapHttpClient.getClient().get(getContext(), url, null, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String response) {
                    super.onFailure(e, response);
                    // On failure the previous data is redrawn unchanged and a failure toast is
                    // shown if the fragment is still attached.
                    loadFlag = false;
                    refreshList();
                    if (getActivity() != null)
                        SnapToast.showToast(getActivity(), R.string.getdataunsuccess);
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // Set before parsing; the catch block clears it again, but a non-"0" code
                    // leaves it true.
                    loadFlag = true;
                    super.onSuccess(statusCode, response);
                    Log.e("snap_im_test", "" + response);
                    try {
                        String code = MyJsonUtils.getString(response, "code");
                        // Code "0" marks success; all three collections are cleared before
                        // refilling so removed organizations and categories disappear.
                        if (NMafStringUtils.equals(code, "0")) {
                            mOrgList.clear();
                            titleList.clear();
                            microAppMap.clear();
                            String currentUserId = UserProfileManager.getInstance().getCurrentUserId();
                            JSONArray resultArray = response.getJSONArray("result");
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject orgObject = resultArray.getJSONObject(i);
                                String orgId = MyJsonUtils.getString(orgObject, "orgId");
                                String orgName = MyJsonUtils.getString(orgObject, "orgName");
                                boolean admin = MyJsonUtils.getBoolean(orgObject, "admin", false);
                                boolean personal = MyJsonUtils.getBoolean(orgObject, "personal", false);
                                DeptVO deptVO = new DeptVO(orgId, orgName);
                                deptVO.setIsAdmin(admin);
                                deptVO.setIsPersonalMicroApp(personal);
                                // Replaces the selection with the fresh object for the same
                                // organization, so its admin and personal flags reflect the new
                                // response.
                                if (NMafStringUtils.equals(selectedDept.getDeptId(), orgId))
                                    selectedDept = deptVO;
                                mOrgList.add(deptVO);


                                JSONArray appListArray = MyJsonUtils.getJSONArray(orgObject, "appList");
                                ArrayList<MicroAppVO> list = new ArrayList<>();
                                if (null != appListArray) {
                                    for (int j = 0; j < appListArray.length(); j++) {
                                        JSONObject appObj = appListArray.getJSONObject(j);
                                        String appId = MyJsonUtils.getString(appObj, "appId");
                                        String name = MyJsonUtils.getString(appObj, "name");
                                        String introduction = MyJsonUtils.getString(appObj, "introduction");
                                        String redirectUri = MyJsonUtils.getString(appObj, "redirectUri");
                                        String type = MyJsonUtils.getString(appObj, "typePriority");
                                        String typeName = MyJsonUtils.getString(appObj, "typeName");
                                        String ownState = MyJsonUtils.getString(appObj, "ownState");
                                        // The logo is derived from the app id alone: app "42" gets
                                        // the file URL followed by "avatar/user/42/middle".
                                        String logoUrl = UrlConstant.getFileUrl() + "avatar/user/" + appId + "/middle";
                                        // Substitutes the placeholders:
                                        // "page?u={USERID}&t={TOKEN}" for user "u1" and app "42"
                                        // becomes "page?u=u1&t=42".
                                        redirectUri = redirectUri.replace("{USERID}", currentUserId).replace("{TOKEN}", appId);
                                        MicroAppVO microAppVO = new MicroAppVO(appId, name, introduction, logoUrl, redirectUri, type, typeName, ownState);
                                        list.add(microAppVO);
                                        // Only apps with a non-empty typePriority add their
                                        // category, and a name already listed by any organization
                                        // is not added twice.
                                        if(!TextUtils.isEmpty(type) && !titleList.contains(typeName)){
                                            titleList.add(typeName);
                                        }
                                    }
                                }

                                // Every organization gets an entry, even with no appList (an empty
                                // list), which the fallback check below relies on.
                                microAppMap.put(orgId, list);
                            }
                            if (mOrgList.size() > 0) {
                                // The label is set from the kept selection first; on a first load
                                // refresh(true) then replaces it with the first organization's
                                // name.
                                orgNameTextView.setText(selectedDept.getDeptName());
                                if (firstLoadFlag) {
                                    selectedDept = mOrgList.get(0);
                                    refreshGridList(selectedDept);
                                    refresh(true);
                                } else {
                                    Log.e("wm_task", "" + selectedOrganizationId);
                                    // If the previously selected organization is no longer in the
                                    // response, the selection falls back to the first
                                    // organization.
                                    if (!microAppMap.containsKey(selectedDept.getDeptId())) {
                                        selectedDept = mOrgList.get(0);
                                        selectedOrganizationId = selectedDept.getDeptId();
                                        orgNameTextView.setText(selectedDept.getDeptName());
                                    }
                                    refreshGridList(selectedDept);
                                    refresh(false);
                                }
                            }
                        } else {
                            SnapToast.showToast(getActivity(), R.string.getdataunsuccess);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadFlag = false;
                        if (getActivity() != null)
                            SnapToast.showToast(getActivity(), R.string.getdataunsuccess);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Hides the dialog only if this request showed it, and always ends the
                    // pull-to-refresh animation whatever the outcome.
                    if (!loadingFlag) {
                        hideLoading();
                    }
                    mPtrFrame.refreshComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Redraws from the current state without changing the selection or the label; it is used after
     * a failed request.
     */
    private void refreshList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    initTaskLayout();
                }
            });
        }
    }

    /**
     * When isRreshSpinner is set, the label shows the first organization's name and the drop arrow
     * becomes visible before the grids are rebuilt.
     */
    private void refresh(final boolean isRreshSpinner) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRreshSpinner && mOrgList != null && mOrgList.size() > 0) {
                    orgNameTextView.setText(mOrgList.get(0).getDeptName());
                    orgDropImageView.setVisibility(View.VISIBLE);
                }
                initTaskLayout();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutOrg:
                int height;
                // The popup is 242 high for two or more organizations and 121 for one, and its
                // width is the row's width minus 80. It is rebuilt on every tap and shown only
                // when organizations exist.
                if (mOrgList.size() > 1) {
                    height = 242;
                } else {
                    height = 121;
                }
                spinnerPopupWindow = new SpinnerPopupWindow.Builder(getActivity())
                        .setmLayoutManager(null)
                        .setmAdapter(taskSpinnerAdapter)
                        .setmHeight(height)
                        .setmWidth(layoutOrg.getWidth() - 80)
                        .setOutsideTouchable(true)
                        .setmDrawable(new BitmapDrawable())
                        .setFocusable(true)
                        .build();
                if (mOrgList != null && mOrgList.size() > 0)
                    spinnerPopupWindow.showPopWindowCenter(layoutOrg);
                break;
            default:
                ErrorDialog.showErrorDialog(getActivity(), "任务模块正在努力开发中。。。");
        }
    }

    /**
     * Coming back from the H5 app center reloads the list, keeps the current organization, and
     * shows the loading dialog.
     */
    @UIEventHandler(UIEventType.ReturnFromH5Center)
    public void eventOnReturnFromH5CenterMsg(UIEvent uiEvent) {
        requestData(false, false);
    }

}
