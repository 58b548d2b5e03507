/*
 * Loads the accounts the user follows from one server endpoint, gives each account a first letter
 * from the pinyin of its name, sorts them and shows them in a sectioned list with a letter side
 * bar. initData is the single loading path. It runs from onCreate, from a pull-down refresh and
 * from the follow-status UI event, and it rebuilds the shared officialAccountsVOList on each
 * successful reply. The side bar listener rebuilds the adapter's sections from that same list to
 * turn a touched letter into a row position. Load more is disabled, and the title bar's right
 * button opens the search screen with nothing preset.
 */
package com.neusoft.snap.activities.officialAccounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.OfficialAccountsListAdapter;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.ChineseToPinyin;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.PinyinOfficialComparator;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler2;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PullToRefreshHeader;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.xsj.crasheye.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号列表Activity
 */
public class OfficialAccountsListActivity extends NmafFragmentActivity implements View.OnClickListener {
    /**
     * 标题栏
     */
    private SnapTitleBar mTitleBar;
    /**
     * The endpoint for the followed-accounts list, built once per activity instance from
     * UrlConstant's IM base URL and fetched with no request parameters.
     */
    private String PUBLISH_ACCOUNT = UrlConstant.getImUrl() + "publicaccount/followed";

    /**
     * 右侧的字母栏
     */
    private SideBar sideBar;
    /**
     * 无数据时的提示
     */
    private TextView no_data_text;
    /**
     * 展示公众号的列表
     */
    private PinnedHeaderListView accountListView;
    /**
     * 公众号列表的适配器
     */
    private OfficialAccountsListAdapter accountsListAdapter;
    /**
     * 下拉刷新
     */
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinOfficialComparator pinyinComparator;
    /**
     * 公众号VO List
     */
    private List<OfficialAccountsVO> officialAccountsVOList = new ArrayList<OfficialAccountsVO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_acounts_list);
        initView();
        initListener();
        // Created after the views are set up but before initData, because the reply handler sorts
        // with it.
        pinyinComparator = new PinyinOfficialComparator();
        initData();
    }

    /**
     * 初始化公众号列表数据
     */
    private void initData() {
        // The network is checked on every call, so a pull-down while offline only shows the toast
        // and closes the header.
        if (!CheckNetUtil.isNetworkAvailable()) {
            // No request is sent here, so onFinish will not run. The loading view and the
            // pull-to-refresh header are therefore finished directly.
            hideLoading();
            if (mPtrFrame.isRefreshing())
                mPtrFrame.refreshComplete();
            SnapToast.showToast(OfficialAccountsListActivity.this, R.string.network_error);
        } else {
            SnapHttpClient.getDirect(PUBLISH_ACCOUNT, null,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The loading view also appears during a pull-down refresh, on top of
                            // the refresh header.
                            showLoading();
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            Logger.logInfo(response.toString());
                            try {
                                String code = MyJsonUtils.getString(response, "code");
                                // The list is cleared before the code is checked. Only code "0"
                                // then refills it and updates the adapter and the empty-state
                                // views.
                                officialAccountsVOList.clear();
                                if ("0".equals(code)) {
                                    JSONArray mJsonArray = response.getJSONArray("data");
                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                        JSONObject jsonObject = mJsonArray.getJSONObject(i);
                                        OfficialAccountsVO officialAccountsVO = new OfficialAccountsVO();
                                        officialAccountsVO.setId(jsonObject.getString("id"));
                                        officialAccountsVO.setType(jsonObject.getString("type"));
                                        officialAccountsVO.setAvatar(jsonObject.getString("avatar"));
                                        officialAccountsVO.setIntroduction(jsonObject.getString("introduction"));
                                        officialAccountsVO.setName(jsonObject.getString("name"));

                                        // 汉字转换成拼音
                                        String sortString = "";
                                        // 生成拼音
                                        if (NMafStringUtils.isNotEmpty(officialAccountsVO.getName())) {
                                            // The sort key is the upper-cased first character of
                                            // the name's pinyin; for example, a pinyin starting
                                            // with "z" gives "Z". An empty name keeps the empty
                                            // string, which fails the [A-Z] test below.
                                            sortString = ChineseToPinyin.getPingYin(officialAccountsVO
                                                    .getName()).substring(0, 1).toUpperCase();
                                        }

                                        // 正则表达式，判断首字母是否是英文字母
                                        if (sortString.matches("[A-Z]")) {
                                            officialAccountsVO.setSortLetters(sortString.toUpperCase());
                                        } else {
                                            // Any key that is not a single letter from A to Z,
                                            // including the empty key, groups the account under
                                            // "#".
                                            officialAccountsVO.setSortLetters("#");
                                        }

                                        officialAccountsVOList.add(officialAccountsVO);
                                    }
                                    // Sorted before the adapter receives the list, so rows that
                                    // share a letter sit together.
                                    Collections.sort(officialAccountsVOList, pinyinComparator);// 根据a-z进行排序源数据
                                    accountsListAdapter.updateListView(officialAccountsVOList);
                                    // An empty reply hides the list and shows the no-data text.
                                    // Any rows bring the list back, which matters when a later
                                    // refresh finds accounts again.
                                    if (officialAccountsVOList.size() == 0) {
                                        accountListView.setVisibility(View.GONE);
                                        no_data_text.setVisibility(View.VISIBLE);
                                    } else {
                                        accountListView.setVisibility(View.VISIBLE);
                                        no_data_text.setVisibility(View.GONE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On a parse error, the rows read so far are still sorted and
                                // shown.
                                Collections.sort(officialAccountsVOList, pinyinComparator);
                                accountsListAdapter.updateListView(officialAccountsVOList);
                                SnapToast.showToast(OfficialAccountsListActivity.this, R.string.request_error);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            SnapToast.showToast(OfficialAccountsListActivity.this, R.string.request_error);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Closes both progress indicators however the request ended. The
                            // isRefreshing check keeps a load that did not start from a pull-down
                            // from completing a header that never began.
                            hideLoading();
                            // 判断下拉刷新
                            if (mPtrFrame.isRefreshing())
                                mPtrFrame.refreshComplete();
                        }
                    });
        }
    }


    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing a null list and a null query opens the search screen empty, with no page
                // preloaded.
                OfficialAccountSearchActivity.actionStartActivity(OfficialAccountsListActivity.this, null, null);
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (accountsListAdapter != null) {
                    // Sections are rebuilt from the current list on every touch, so they follow
                    // the latest reload.
                    accountsListAdapter.initSections(officialAccountsVOList);
                    int position = 0;
                    boolean existFlag = false;
                    String[] sections = accountsListAdapter.getSections();
                    // The loop runs through every section without breaking, so position ends at
                    // the last section equal to the touched letter.
                    for (int i = 0; i < sections.length; i++) {
                        if (s.equals(sections[i])) {
                            position = i;
                            existFlag = true;
                        }
                    }
                    // 计算该分组在列表中的位置（每个分组含一个标题行）
                    int count = 0;
                    // For example, with sections A, B and C holding 2 and 3 rows before C,
                    // touching C gives position 2 and count (2+1)+(3+1)=7, which is the index of
                    // C's header row.
                    for (int i = 0; i < position; i++) {
                        count += accountsListAdapter.getCountForSection(i);
                        count++;
                    }
                    // A letter with no accounts leaves the list where it is.
                    if (existFlag) {
                        accountListView.setSelection(count);
                    }
                }
            }
        });
    }

    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        no_data_text = (TextView) findViewById(R.id.no_data_text);

        sideBar = (SideBar) findViewById(R.id.sideBar);
        accountListView = (PinnedHeaderListView) findViewById(R.id.accountListView);

        // The adapter starts empty and is first filled by the reply to initData.
        accountsListAdapter = new OfficialAccountsListAdapter(this);
        accountListView.setAdapter(accountsListAdapter);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_layout);

        mPtrFrame.setLastUpdateTimeRelateObject(this);
        PullToRefreshHeader header = new PullToRefreshHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        PullToRefreshHeader footer = new PullToRefreshHeader(getActivity());
        mPtrFrame.setFooterView(footer);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            // 刷新
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down reruns the full load, which replaces the list rather than merging
                // into it.
                initData();
            }

            // 加载更多
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Load more never starts, because initData fetches the followed list without
                // paging.
                return false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The base check is run against accountListView rather than the content view it
                // was given.
                return super.checkCanDoRefresh(frame, accountListView, header);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /***
     * 启动公众号列表Activity
     *
     * @param context
     */
    public static void actionStartActivity(Context context) {
        Intent intent = new Intent(context, OfficialAccountsListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 关注状态变化时刷新列表
     *
     * @param event
     */
    @UIEventHandler(UIEventType.OfficialAccountsFollowStatusMsg)
    public void eventRefreshList(UIEvent event) {
        // Any follow-status event reloads the whole list from the server through the same path as
        // a pull-down refresh.
        initData();
    }
}
