/*
 * Builds a home screen in which a pull-to-refresh layout holds an image carousel above a grid of
 * app tiles. Both lists are first read from UserProfileManager's stored config, and the built-in
 * arrays below fill in when that config is null or empty. Pulling down asks the server for fresh
 * config, and the GetConfigInfoSuccess handler then ends the refresh, swaps in new slides if any
 * arrived, and rebuilds the grid. A tile tap is routed by its web URL: two keywords open
 * login-gated screens and any other value opens a web page activity.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.adapters.HomeGridViewAdapter;
import com.neusoft.snap.views.bannerview.ADInfo;
import com.neusoft.snap.views.bannerview.ImageCycleView;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PullToRefreshHeader;
import com.neusoft.snap.vo.HomeAppVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yongchun.library.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 文联首页
 */
public class WenLianHomeFragment extends NmafBaseFragment {

    private ImageCycleView mBannerView;
    private PtrFrameLayout mPtrLayout;
    private ArrayList<ADInfo> mBannerInfoList = new ArrayList<>();
    private GridView mGridView;
    /**
     * Top offset of the grid's first child, captured once after the first layout; the scroll
     * listener compares against it to decide whether pulling down may refresh.
     */
    private int mGridViewTop;
    /**
     * Same list instance that is handed to the grid adapter, so the click handler can index it by
     * the clicked position.
     */
    private ArrayList<HomeAppVO> mAppList;

    /**
     * Parallel default-tile arrays: index i of appTitle, appSubTitle, appGoToUrl and appIconId
     * together describe one tile, and initHomeApp loops over appTitle.length, so all four must
     * keep the same length; "shequ" and "work" in appGoToUrl are routing keywords, not addresses.
     */
    private String[] appTitle = {"网上文联", "文联组织机构", "知识社区", "中国文艺网", "中华文艺资源", "中华文艺人才", "中华数字美术馆", "生活服务"};
    private String[] appSubTitle = {"", "", "", "", "数据库", "数据库", "", ""};
    private String[] appGoToUrl = {"http://www.site-a.example", "http://hub.site-a.example/mobilepage/index", "shequ", "http://www.site-b.example/", "http://data.site-a.example/", "http://talent.site-a.example/", "http://gallery.site-a.example/", "work"};
    private int[] appIconId = {R.drawable.home_icon_one, R.drawable.home_icon_two, R.drawable.home_icon_three, R.drawable.home_icon_four, R.drawable.home_icon_five, R.drawable.home_icon_six, R.drawable.home_icon_seven, R.drawable.home_icon_eight};
    /**
     * Parallel default-banner arrays; the loop runs over bannerImgId.length, so bannerContent
     * needs at least that many entries.
     */
    private int[] bannerImgId = {R.drawable.wenlian_banner01, R.drawable.wenlian_banner02, R.drawable.wenlian_banner03, R.drawable.wenlian_banner04, R.drawable.wenlian_banner05};
    private String[] bannerContent = {"中国文联领导看望历史题材美术工程创作者", "铸梦中国 展现辉煌新成就 迎接中国文联第十次全国代表大会召开", "中国文联第十次全国代表大会今年11月下旬在北京召开", "国庆67周年“祝福祖国” 天安门迎最美时刻", "让“创意”成为写作的一种习惯"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initListener and initData, because both use the views it looks
        // up.
        View view = inflater.inflate(R.layout.fragment_wenlian_home, container, false);
        initView(view);
        initListener();
        initData();
        return view;
    }

    /**
     * 初始化View
     */
    public void initView(View view) {
        mPtrLayout = (PtrFrameLayout) view.findViewById(R.id.wenlian_ptr_layout);
        PullToRefreshHeader header = new PullToRefreshHeader(getActivity());
        mPtrLayout.setHeaderView(header);
        mPtrLayout.addPtrUIHandler(header);
        mBannerView = (ImageCycleView) view.findViewById(R.id.banner_view);
        mGridView = (GridView) view.findViewById(R.id.gridView);
        // Posting defers the read until after the grid has laid out its children, so the first
        // child exists when its top is read.
        mGridView.post(new Runnable() {
            @Override
            public void run() {
                mGridViewTop = mGridView.getChildAt(0).getTop();
            }
        });
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh is only finished later, in eventOnGetConfigInfoSuccess, which calls
                // refreshComplete.
                UserProfileManager.getInstance().updateConfigInfoFromServer(null);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mAppList directly, which holds because the adapter was
                // built from this same list.
                HomeAppVO appVO = mAppList.get(position);
                String webUrl = appVO.getWebUrl();
                // The "shequ" keyword opens the community screen for logged-in users and sends
                // everyone else to login.
                if (TextUtils.equals(webUrl, "shequ")) {
                    if (ImHelper.isLogin()) {
                        Intent intent = new Intent(getActivity(), CommunityActivity.class);
                        intent.putExtra("H5_TITLE", "知识社区");
                        intent.putExtra("H5_TITLE_FIX_FLAG", true);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else if (TextUtils.equals(webUrl, "work")) {
                    if (ImHelper.isLogin()) {
                        Intent data = new Intent();
                        ContactUtils.openFragment(getActivity(), TaskFragment.class, data);
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else {
                    Intent intent = new Intent(getActivity(), H5AppActivity.class);
                    intent.putExtra("H5_TITLE_FIX_FLAG", true);
                    // The title joins title and subtitle, so a default tile with title "中华文艺资源"
                    // and subtitle "数据库" shows "中华文艺资源数据库".
                    intent.putExtra("H5_TITLE", appVO.getTitle() + appVO.getSubTitle());
                    // 配置为organization时，替换为文联组织机构的地址
                    if (TextUtils.equals(appVO.getWebUrl(), "organization")) {
                        intent.putExtra("H5_URL", "http://hub.site-a.example/mobilepage/index");
                    } else {
                        intent.putExtra("H5_URL", appVO.getWebUrl());
                    }
                    startActivity(intent);
                }
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With a baseline of 0, scrolling the first row up until its top reads -40
                // disables pulling, so a downward swipe scrolls the grid rather than triggering a
                // refresh. The check only runs when the scroll state changes.
                int currTop = mGridView.getChildAt(0).getTop();
                if (currTop >= mGridViewTop) {
                    mPtrLayout.setCanPullToRefresh(true);
                } else {
                    mPtrLayout.setCanPullToRefresh(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        initBannerInfo();
        initHomeApp();
    }

    /**
     * 初始化首页应用数据
     */
    private void initHomeApp() {
        // Server-provided tiles take priority; the defaults are built only when none are stored.
        mAppList = UserProfileManager.getInstance().getWenLianHomeApp();
        if (mAppList == null || mAppList.isEmpty()) {
            mAppList = new ArrayList<>();
            for (int i = 0; i < appTitle.length; i++) {
                HomeAppVO homeAppVO = new HomeAppVO();
                homeAppVO.setTitle(appTitle[i]);
                homeAppVO.setSubTitle(appSubTitle[i]);
                homeAppVO.setPicUrl("drawable://" + appIconId[i]);
                homeAppVO.setWebUrl(appGoToUrl[i]);
                homeAppVO.setAppBgColor("#458e57");
                mAppList.add(homeAppVO);
            }
        }

        // The grid height passed to the adapter is the screen height minus 321dp. For example, on
        // a 1920px screen, if dip2px scales by a density of 3, the result is 1920 - 963 = 957px.
        int gridViewHeight = ScreenUtils.getScreenHeight(getActivity()) - SnapUIUtils.dip2px(getActivity(), 321);
        HomeGridViewAdapter adapter = new HomeGridViewAdapter(getActivity(), mAppList, gridViewHeight);
        mGridView.setAdapter(adapter);
    }

    /**
     * 初始化轮播数据
     */
    private void initBannerInfo() {
        // Replaces the empty list created by the field initializer, so onResume and onPause see
        // the real slide count.
        mBannerInfoList = UserProfileManager.getInstance().getWenLianSlideInfo();
        if (mBannerInfoList == null || mBannerInfoList.isEmpty()) {
            mBannerInfoList = new ArrayList<>();
            for (int i = 0; i < bannerImgId.length; i++) {
                ADInfo adInfo = new ADInfo();
                adInfo.setImageId(bannerImgId[i]);
                adInfo.setContent(bannerContent[i]);
                mBannerInfoList.add(adInfo);
            }
        }
        // The same listener handles slide clicks and also loads each slide's image.
        mBannerView.setImageResources(mBannerInfoList, mAdCycleViewListener);
    }

    // 轮播控件的监听事件
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            // Only a slide with a non-empty target URL opens a page; its caption becomes the page
            // title.
            if (!info.getGoToUrl().isEmpty()) {
                Intent intent = new Intent(getActivity(), H5AppActivity.class);
                intent.putExtra("H5_TITLE_FIX_FLAG", true);
                intent.putExtra("H5_TITLE", info.getContent());
                intent.putExtra("H5_URL", info.getGoToUrl());
                startActivity(intent);
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView, DisplayImageOptions options) {
            // Image loading is delegated to the shared ImageLoader singleton, using the options
            // the carousel supplies.
            ImageLoader.getInstance().displayImage(imageURL, imageView, options);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Cycling starts only when there is at least one slide.
        if (mBannerInfoList != null && mBannerInfoList.size() > 0) {
            mBannerView.startImageCycle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBannerInfoList != null && mBannerInfoList.size() > 0) {
            // Paired with startImageCycle in onResume, using the same non-empty check.
            mBannerView.pushImageCycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBannerInfoList != null && mBannerInfoList.size() > 0) {
            mBannerView.pushImageCycle();
        }
    }

    /**
     * 获取配置信息成功后回调
     */
    @UIEventHandler(UIEventType.GetConfigInfoSuccess)
    public void eventOnGetConfigInfoSuccess(final UIEvent uiEvent) {
        // Ends the pull-to-refresh animation first, whether or not new data came back.
        mPtrLayout.refreshComplete();
        ArrayList<ADInfo> slideInfoList = UserProfileManager.getInstance().getWenLianSlideInfo();
        // If the server returns no slides, the current banner is kept rather than cleared. If new
        // slides arrive, they replace it and cycling restarts.
        if (slideInfoList != null && slideInfoList.size() > 0) {
            mBannerInfoList = slideInfoList;
            mBannerView.setImageResources(mBannerInfoList, mAdCycleViewListener);
            mBannerView.startImageCycle();
        }
        // Rebuilds the grid with a new adapter, falling back to the defaults again if the
        // refreshed tile list is empty.
        initHomeApp();
    }
}
