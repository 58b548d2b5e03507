/*
 * Searches contacts on the IM server by keyword and shows the results in a list that loads further
 * pages on pull-up. It can also let the user pick members. The starting intent can supply the
 * keyword, a first page of results and, in select mode, members already chosen. searchContact is
 * the single entry point for requests: the text watcher and search key start a new search from
 * page 1, while pull-up reuses mSearchStr and searchPage to append. In select mode, chosen
 * contacts collect in mCurrentSelectMembers, mirrored in the adapter and the bottom bar, and are
 * returned to the caller on leaving.
 */
package com.neusoft.snap.activities.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.adapters.ContactSearchAdapter;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler2;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PullToRefreshHeader;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索联系人界面.
 */
public class SearchContactActivity extends NmafFragmentActivity {

    private SnapTitleBar mTitleBar;
    private ListView mListView;
    private ContactSearchAdapter mAdapter;
    private SearchEditText mSearchEditText;
    private PtrClassicFrameLayout mPtrFrame;

    private List<ContactsInfoVO> searchDataList = new ArrayList<>();
    private String mSearchStr;

    /**
     * Page number for the next request. It starts at 2 because the intent's list counts as page 1.
     * A new search resets it to 1 and each accepted response adds one: typing resets it to 1,
     * success gives 2, a pull-up fetches page 2, and success gives 3.
     */
    private int searchPage = 2;//下一次要搜索的页数
    /**
     * Lets the watcher skip its first change, which is the setText in initData, so the results
     * passed in the intent are not replaced by a network search.
     */
    private boolean firstFlag = true;
    /**
     * True while the current request is a pull-up load. Its results are appended instead of
     * replacing the list, and the frame's loading state is ended rather than the loading
     * indicator.
     */
    private boolean pullUpFlag = false;
    private boolean moreDataFlag = true;
    private boolean mSelectMode = false;
    /**
     * In single mode, tapping a contact hands it straight to SelectMembersUtils instead of adding
     * it to the selection list.
     */
    private boolean mSingleMode = true;
    SelectMembersBottomView selectMembersBottom;
    /**
     * Members chosen so far. In select mode, initCurrentSelect swaps this instance for the
     * intent's list, and the adapter and bottom view are given that same list.
     */
    private ArrayList<SelectBaseVO> mCurrentSelectMembers = new ArrayList<SelectBaseVO>();

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (firstFlag) {
                firstFlag = false;
                return;
            }
            // Each edit restarts paging and searches with the raw, untrimmed text.
            searchPage = 1;
            pullUpFlag = false;
            moreDataFlag = true;
            mSearchStr = s.toString();
            searchContact(s.toString(), searchPage);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        mSearchStr = getIntent().getStringExtra("searchStr");
        mSelectMode = SelectMembersUtils.isSelectMemberMode(getIntent());
        // Defaults to single mode when the caller passes no flag.
        mSingleMode = getIntent().getBooleanExtra("singleMode", true);
        initView();
        initListener();
        initData();
    }

    public void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.search_ptr_layout);
        mListView = (ListView) findViewById(R.id.search_contact_listview);
        mSearchEditText = (SearchEditText) findViewById(R.id.search_contact_search_edit);
        // The pull frame is set up before the adapter. Header and footer are separate instances of
        // the same view class, and only the header is registered as a UI handler.
        initPtrFrame();
        mAdapter = new ContactSearchAdapter(getActivity(), mSelectMode);
        mListView.setAdapter(mAdapter);
    }

    private void initPtrFrame() {
        mPtrFrame.setLastUpdateTimeRelateObject(this);

        final PullToRefreshHeader header = new PullToRefreshHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        final PullToRefreshHeader footer = new PullToRefreshHeader(getActivity());
        mPtrFrame.setFooterView(footer);
    }

    public void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSearchEditText.addTextChangedListener(watcher);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mSearchEditText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                    // Same paging reset as the watcher, but the keyword is trimmed first.
                    searchPage = 1;
                    pullUpFlag = false;
                    moreDataFlag = true;
                    mSearchStr = mSearchEditText.getText().toString().trim();
                    searchContact(mSearchStr, searchPage);
                    flag = true;
                }
                return flag;
            }
        });

        mAdapter.setOnItemClickListenerCallBack(new ContactSearchAdapter.OnSearchContactItemClickListener() {
            @Override
            public void onSearchContactItemClick(ContactsInfoVO contactsInfo, boolean selectedFlag, boolean selectMode, boolean singleMode) {
                // Clicks count only in select mode. Multi mode adds or removes the contact
                // according to its new checked state. Single mode refuses the current user with a
                // toast and otherwise passes the contact to SelectMembersUtils.
                if(contactsInfo != null && selectMode) {
                    if (!singleMode) {
                        if (selectedFlag) {
                            mCurrentSelectMembers.add(contactsInfo);
                        } else {
                            mCurrentSelectMembers.remove(contactsInfo);
                        }
                    } else {
                        if (TextUtils.equals(contactsInfo.getUserId(),
                                UserProfileManager.getInstance().getCurrentUserId())) {
                            SnapToast.showToast(getActivity(),
                                    getResources().getString(R.string.can_not_forward_to_self));
                            return;
                        }
                        SelectMembersUtils.invokeListener(contactsInfo);
                    }
                    // The bottom bar is refreshed after either branch, but not after the return
                    // for self-selection.
                    selectMembersBottom.updateListView(mCurrentSelectMembers);
                }
            }
        });

        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Marks the request as a pull-up so its results are appended. The flag stays set
                // until a new search clears it.
                pullUpFlag = true;
                searchContact(mSearchStr, searchPage);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down refresh is turned off; the frame is used only for loading more at the
                // bottom.
                return false;
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Passes the list view instead of the frame's content view, so loading more
                // depends on the list's own scroll position.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }
        });

        // Routes the title bar arrow through doBack, the same path as the hardware back key.
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });

    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    private void doBack() {
        // In select mode, the current selection is returned as the result under the same key the
        // caller uses to pass it in. Otherwise the screen just closes.
        if (mSelectMode) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("mySelectUserVOs", mCurrentSelectMembers);
                setResult(RESULT_OK, intent);
                finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the addToActivityStacks call that initData makes in select mode.
        if (mSelectMode) {
            SelectMembersUtils.removeFromActivityStacks(this);
        }
        super.onDestroy();
    }

    public void initData() {
        // Fires the text watcher for the first time; firstFlag makes it return without searching.
        mSearchEditText.setText(mSearchStr);
        try {
            // An unchecked cast of the intent list. Any exception while reading or applying it is
            // only printed.
            searchDataList = (List<ContactsInfoVO>) getIntent().getSerializableExtra("msg_list");
            if (searchDataList != null) {
                mAdapter.setSingleMode(mSingleMode);
                mAdapter.setData(searchDataList, mSearchStr);
                // Fewer than 10 rows from the intent means that first page was already the last.
                if (searchDataList.size() < 10) {
                    moreDataFlag = false;
                }
            } else {
                // A fresh list is kept so later clear and addAll calls have a non-null target.
                searchDataList = new ArrayList<ContactsInfoVO>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSelectMode) {
            SelectMembersUtils.addToActivityStacks(this);
            selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
            initCurrentSelect();
            selectMembersBottom.setSaveButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SelectMembersUtils.doOnSaveBtnClick(getActivity(), mCurrentSelectMembers, selectMembersBottom);
                }
            });
            selectMembersBottom.setOnItemClickListener(new StretchedListView.OnItemClickListener() {
                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id) {
                    // The member is removed from the adapter's selection before it is removed from
                    // the list, because get(position) must still point at it. After removal, the
                    // same index would name the next member.
                    mAdapter.removeSelected(mCurrentSelectMembers.get(position));
                    mCurrentSelectMembers.remove(mCurrentSelectMembers.get(position));
                    selectMembersBottom.updateListView(mCurrentSelectMembers);
                }
            });
        }

    }

    private void initCurrentSelect() {
        // Replaces the initial empty list with the caller's list, or a new one when the extra is
        // absent. The adapter and bottom bar then share this instance.
        mCurrentSelectMembers = getIntent().getParcelableArrayListExtra("mySelectUserVOs");
        if (mCurrentSelectMembers == null) {
            mCurrentSelectMembers = new ArrayList<SelectBaseVO>();
        }
        mAdapter.setSingleMode(mSingleMode);
        mAdapter.setCurrentSelectedMem(mCurrentSelectMembers);
        selectMembersBottom.updateListView(mCurrentSelectMembers);
    }

    /**
     * 搜索联系人
     *
     * @param searchStr 搜索的关键字
     * @param page 搜索的页数
     */
    public void searchContact(final String searchStr, final int page) {
        // An empty keyword clears the results locally and makes no request.
        if (TextUtils.isEmpty(searchStr)) {
            if (mAdapter != null) {
                searchDataList.clear();
                mAdapter.setData(searchDataList, searchStr);
            }
        } else {
            // Without a network connection no request is made, and a pull-up ends the frame's
            // loading state.
            if (!CheckNetUtil.isNetworkAvailable()) {
                SnapToast.showToast(this, getString(R.string.network_error));
                if (pullUpFlag) {
                    mPtrFrame.refreshComplete();
                }
                return;
            }
            RequestParams param = new RequestParams();
            // The keyword goes in the q query parameter, and the page goes into the URL built by
            // getImSearchUrl.
            param.put("q", searchStr);
            ImHelper.getImHttpClient().get(UrlConstant.getImSearchUrl(page), param, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    // Only a fresh search shows the loading indicator; a pull-up relies on the
                    // frame's footer.
                    if (!pullUpFlag) {
                        showLoading();
                    }
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    // The page counter advances only on successful responses that are not
                    // discarded below.
                    //判断返回回来的数据是不是当前输入框中想要搜索的关键字
                    if (NMafStringUtils
                            .equals(searchStr.trim(), mSearchEditText.getText().toString().trim())) {
                        // Replies whose keyword, after trimming, no longer matches the box are
                        // dropped. Only the reply for the current text changes the page or the
                        // list.
                        searchPage = searchPage + 1;
                        if (!pullUpFlag) {
                            // A fresh search replaces the rows; a pull-up keeps them and appends
                            // this page.
                            searchDataList.clear();
                        }
                        try {
                            // Rows are read only when the response code is the string 0. Any other
                            // code leaves the list as cleared above, and the adapter is not told.
                            if (TextUtils.equals("0", MyJsonUtils.getString(response, "code"))) {
                                JSONArray mJsonArray = MyJsonUtils.getJSONArray(response, "users");
                                List<ContactsInfoVO> dataList = new ArrayList<ContactsInfoVO>();
                                if (mJsonArray != null) {
                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                        ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                                        JSONObject mObject = (JSONObject) mJsonArray.get(i);

                                        String userId = MyJsonUtils.getString(mObject, "id");
                                        String userName = MyJsonUtils.getString(mObject, "name");
                                        contactsInfoVO.setUserId(userId);
                                        contactsInfoVO.setUserName(userName);
                                        contactsInfoVO.setPos(MyJsonUtils.getString(mObject, "position"));
                                        contactsInfoVO.setDeptInfos(MyJsonUtils.getString(mObject, "dept"));
                                        // Sort letters are derived from the name for the adapter's
                                        // use.
                                        contactsInfoVO.setSortLetters(ContactUtils.getSortLetter(userName));

                                        dataList.add(contactsInfoVO);
                                    }
                                    // A page shorter than Constant.SEARCH_CONTACT_NUM marks the
                                    // end of the results.
                                    if (dataList.size() < Constant.SEARCH_CONTACT_NUM) {
                                        moreDataFlag = false;
                                    }
                                    searchDataList.addAll(dataList);
                                    // Skips the view update when getActivity returns null.
                                    if (getActivity() != null) {
                                        if( searchDataList != null) {
                                            if (mAdapter != null) {
                                                mAdapter.setData(searchDataList, searchStr);
                                                if (pullUpFlag) {
                                                    // After an append, the selection moves to one row
                                                    // below the current first visible row.
                                                    mListView.setSelection(mListView.getFirstVisiblePosition() + 1);
                                                }
                                            } else {
                                                mAdapter = new ContactSearchAdapter(getActivity(), mSelectMode);
                                                mAdapter.setData(searchDataList, searchStr);
                                                mListView.setAdapter(mAdapter);
                                            }
                                            if(mSelectMode) {
                                                // Reapplies the selection so contacts already chosen
                                                // stay marked in the new rows.
                                                mAdapter.setCurrentSelectedMem(mCurrentSelectMembers);
                                            }
                                        }

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // A failed request only shows a toast; the page counter and list stay as they
                    // were.
                    Toast.makeText(SearchContactActivity.this.getActivity(), "搜索联系人失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // Closes whichever loading state this request opened: the indicator for a
                    // fresh search, or the frame's for a pull-up.
                    if (!pullUpFlag) {
                        hideLoading();
                    } else {
                        mPtrFrame.refreshComplete();
                    }
                }
            });
        }
    }

}
