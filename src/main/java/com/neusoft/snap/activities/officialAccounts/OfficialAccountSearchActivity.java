/*
 * Shows a paged search over official accounts: a keyboard search action resets paging and fetches
 * page 1, and a pull-up on the list fetches the next page with the same query. onCreate can seed
 * the list and the query from the intent extras filled by actionStartActivity, and initView shows
 * them before any request is made. searchContact is the one request path. The searchStr,
 * searchPage, moreDataFlag and pullUpFlag fields it shares with the listeners decide which page is
 * asked for, whether another pull-up is allowed, and whether progress shows as a loading view or
 * in the pull-up footer. Tapping a row opens the detail screen for that account's id.
 */
package com.neusoft.snap.activities.officialAccounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.OfficialAccountSearchAdapter;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler2;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PullToRefreshHeader;
import com.neusoft.snap.vo.OfficialAccountsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号搜索页面
 */
public class OfficialAccountSearchActivity extends NmafFragmentActivity implements View.OnClickListener {

    /**
     * 搜索编辑框
     */
    private SearchEditText search_edit;
    /**
     * 取消
     */
    private TextView tvCancel;
    /**
     * 公众号列表
     */
    private ListView accountListView;
    /**
     * 上拉加载
     */
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * 搜索的页数
     */
    private int searchPage = 1;
    /**
     * 搜索字段
     */
    private String searchStr = "";
    /**
     * 判断是否加载更多
     */
    private boolean moreDataFlag = true;
    /**
     * 公众号列表适配器
     */
    private OfficialAccountSearchAdapter adapter;
    /**
     * 判断上拉下拉
     */
    private boolean pullUpFlag;
    /**
     * 公众号VO List
     */
    private List<OfficialAccountsVO> officialAccountsVOList = new ArrayList<OfficialAccountsVO>();

    /**
     * Reads the extras before initView runs, because initView copies searchStr into the edit box
     * and hands a non-empty seeded list to the adapter. With no extras the defaults stay in place:
     * an empty query, page 1 and more data allowed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_account_search);
        // 如果搜搜字符串不为空
        if (getIntent().getStringExtra("searchStr") != null) {
            searchStr = getIntent().getStringExtra("searchStr");
        }
        // 如果集合不为空
        if (getIntent().getParcelableArrayListExtra("msg_list") != null) {
            // The seeded list becomes the list that later pages are appended to and that row
            // clicks index into.
            officialAccountsVOList = (List<OfficialAccountsVO>) getIntent().getSerializableExtra("msg_list");
            // 如果集合个数小于10条
            if (officialAccountsVOList.size() < 10) {
                moreDataFlag = false;
            } else {
                moreDataFlag = true;
                searchPage = 2;
            }
        }

        initView();
        initListener();
    }

    /**
     * 搜索公众号请求
     *
     * @param keyName 搜索字段
     * @param page    页数
     */
    private void searchContact(String keyName, final int page) {
        // An empty keyName sends nothing and only closes a pending pull-up footer. The request's q
        // parameter is read from the searchStr field, not from keyName, so callers set searchStr
        // before calling.
        if (!TextUtils.isEmpty(keyName)) {
            if (!CheckNetUtil.isNetworkAvailable()) {
                SnapToast.showToast(OfficialAccountSearchActivity.this, getString(R.string.network_error));
                // No request is made here, so onFinish never runs; the pull-up footer has to be
                // completed here or it keeps spinning.
                if (pullUpFlag)
                    mPtrFrame.refreshComplete();
            } else {
                RequestParams param = new RequestParams();
                param.put("q", searchStr);
                String url = UrlConstant.getOfficialAccountSearchUrl(page);
                ImHelper.getImHttpClient().get(url, param, new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // A pull-up already shows progress in the footer, so the full loading view
                        // is used only for a keyboard search.
                        if (!pullUpFlag)
                            showLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        // A response is applied only while the edit box still holds the query it
                        // was sent for. If the user has typed something else, the result is
                        // dropped without touching the list or the page counter.
                        if (NMafStringUtils.equals(searchStr, search_edit.getText().toString().trim())) {
                            // Page 1 starts a fresh result set, so the old rows, including any
                            // seeded from the intent, are cleared before the new ones are
                            // appended.
                            if (page == 1) {
                                officialAccountsVOList.clear();
                                adapter.setList(officialAccountsVOList, false, searchStr);
                            }
                            try {
                                String code = MyJsonUtils.getString(response, "code");
                                // Only code "0" is parsed. Any other code leaves the list as it is
                                // and does not advance searchPage.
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
                                        officialAccountsVOList.add(officialAccountsVO);
                                    }
                                    // A page shorter than Constant.SEARCH_CONTACT_NUM ends the
                                    // results. Clearing moreDataFlag makes checkCanDoLoadMore
                                    // refuse further pull-ups until a new keyboard search sets it
                                    // again.
                                    if (mJsonArray.length() < Constant.SEARCH_CONTACT_NUM) {
                                        moreDataFlag = false;
                                    }
                                    // Advanced only after a parsed page, so a rejected or failed
                                    // request asks for the same page number on the next pull-up.
                                    searchPage++;
                                    adapter.setList(officialAccountsVOList, false, searchStr);
                                    // Checks the whole list, not just this page, so the toast
                                    // shows only when the search found nothing at all.
                                    if (officialAccountsVOList.size() == 0) {
                                        SnapToast.showToast(OfficialAccountSearchActivity.this, R.string.no_more_data);
                                    }
                                }
                            } catch (JSONException e) {
                                // A bad row stops parsing partway through. Rows added before it
                                // stay in the list and are shown, and searchPage is not advanced.
                                e.printStackTrace();
                                adapter.setList(officialAccountsVOList, false, searchStr);
                                SnapToast.showToast(OfficialAccountSearchActivity.this, R.string.failure);
                            }

                        }
                    }

                    // Only reports the failure; the loading view or footer is closed in onFinish.
                    @Override
                    public void onFailure(Throwable error, String content) {
                        SnapToast.showToast(OfficialAccountSearchActivity.this, R.string.failure);
                    }

                    @Override
                    public void onFinish() {
                        // 判断上拉下拉刷新
                        if (!pullUpFlag) {
                            hideLoading();
                        } else {
                            mPtrFrame.refreshComplete();
                        }
                    }
                });
            }
        } else if (pullUpFlag) {
            mPtrFrame.refreshComplete();
        }
    }

    /**
     * Connects the keyboard search key and the pull-up footer to searchContact, and connects row
     * clicks to the detail screen. Pull-down refresh never starts, because checkCanDoRefresh
     * returns false.
     */
    private void initListener() {
        // 文本监听
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // 对搜索框中键盘的事件监听
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 当点击搜索按钮时
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    // 当搜索文本不为空的时候
                    if (!TextUtils.isEmpty(search_edit.getText().toString().trim())) {
                        // 隐藏键盘
                        ((InputMethodManager) search_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow
                                (getActivity().getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                        // 设置搜索字段
                        searchStr = search_edit.getText().toString().trim();
                        // A new query restarts at page 1 with more data allowed. Clearing
                        // pullUpFlag sends progress to the loading view instead of the footer.
                        searchPage = 1;
                        moreDataFlag = true;
                        pullUpFlag = false;
                        searchContact(search_edit.getText().toString().trim(), searchPage);
                        return true;
                    }
                }
                // Returning false for other actions, or for an empty box, leaves the event to the
                // editor's default handling.
                return false;
            }
        });
        // 取消按钮监听
        tvCancel.setOnClickListener(this);
        // 上拉加载控件监听
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A header view is installed even though a pull-down refresh never begins on this screen.
        PullToRefreshHeader header = new PullToRefreshHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        PullToRefreshHeader footer = new PullToRefreshHeader(getActivity());
        mPtrFrame.setFooterView(footer);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            // 刷新
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            // 加载更多
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Set before the call so that onStart, onFinish and the no-network branch all use
                // the footer. It stays set until the next keyboard search clears it.
                pullUpFlag = true;
                searchContact(searchStr, searchPage);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }

            // 加载更多
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Passes accountListView to the base check instead of the content view it was
                // given. Adding moreDataFlag means a short last page blocks any further pulls.
                return super.checkCanDoLoadMore(frame, accountListView, footer) && moreDataFlag;
            }
        });
        // 列表项监听
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is looked up in officialAccountsVOList, the list last handed to
                // the adapter.
                OfficialAccountDetailActivity.actionStart(OfficialAccountSearchActivity.this,
                        officialAccountsVOList.get(position).getId());
            }

        });
    }

    private void initView() {
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        search_edit = (SearchEditText) findViewById(R.id.search_edit);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.search_ptr_layout);
        accountListView = (ListView) findViewById(R.id.accountListView);
        adapter = new OfficialAccountSearchAdapter(this, searchStr);
        accountListView.setAdapter(adapter);
        // A seeded list is shown right away; an empty one waits for the first search.
        if (officialAccountsVOList.size() > 0) {
            adapter.setList(officialAccountsVOList, false, searchStr);
        }
        // Putting the seeded query in the box also makes the onSuccess check match when a pull-up
        // continues that query.
        search_edit.setText(searchStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                finish();
                break;
        }
    }

    /**
     * 打开搜索页面
     *
     * @param mContext
     * @param officialAccountsVOList 公众号VO List
     * @param searchStr              搜索的字段
     */
    public static void actionStartActivity(Context mContext, List<OfficialAccountsVO> officialAccountsVOList, String searchStr) {
        Intent mIntent = new Intent(mContext, OfficialAccountSearchActivity.class);
        // The cast needs an ArrayList or null; OfficialAccountsListActivity passes null for both
        // extras, which opens the screen empty.
        mIntent.putParcelableArrayListExtra("msg_list", (ArrayList<OfficialAccountsVO>) officialAccountsVOList);
        mIntent.putExtra("searchStr", searchStr);
        mContext.startActivity(mIntent);
    }
}
