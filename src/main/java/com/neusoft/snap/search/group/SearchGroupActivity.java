/*
 * Searches group chats and, in select mode, lets the user pick groups for a screen that waits for
 * a result. The intent supplies a first query and list. After that, typing and the keyboard search
 * key send the trimmed text to SearchGroupPresenter, and the view methods below redraw the list.
 * Pulling up loads more through the presenter; pull-down refresh is off. In multi-select mode,
 * mCurrentSelectMembers is handed to both the adapter and the bottom bar, and it goes back to the
 * caller when leaving.
 */
package com.neusoft.snap.search.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler2;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PullToRefreshHeader;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchGroupActivity extends SnapBaseMvpActivity<SearchGroupContract.View,SearchGroupPresenter> implements SearchGroupContract.View {

    private SnapTitleBar mTitleBar;
    private PtrClassicFrameLayout mPtrFrame;
    private ListView mListView;
    private SearchGroupAdapter mAdapter;

    private TextView mSearchNoResultTV;
    private SearchEditText mSearchEditText;

    private String mSearchStr;
    private List<TalkGroupVO> mDataList;
    /**
     * Read from the intent before initView, because the adapter is constructed with it.
     */
    private boolean mSelectMode = false;
    /**
     * Single mode hands a tapped group straight to SelectMembersUtils. Otherwise, taps add or
     * remove groups in mCurrentSelectMembers.
     */
    private boolean mSingleMode = true;

    /**
     * Found and wired only in select mode, so it stays null otherwise.
     */
    SelectMembersBottomView selectMembersBottom;
    /**
     * initCurrentSelect replaces this with the caller's list when the intent has one.
     */
    private ArrayList<SelectBaseVO> mCurrentSelectMembers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_group_act);

        // Extras are read first because initView and initData depend on mSelectMode and
        // mSingleMode.
        mSearchStr = getIntent().getStringExtra("searchStr");
        mSelectMode = SelectMembersUtils.isSelectMemberMode(getIntent());
        mSingleMode = getIntent().getBooleanExtra("singleMode", true);
        // initData uses views and the adapter built in initView. initListener runs before it, so
        // the watcher already exists when initData sets the text.
        initView();
        initListener();
        initData(savedInstanceState);
    }

    @Override
    public SearchGroupPresenter initPresenter() {
        return new SearchGroupPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Setting the text fires the watcher, so the presenter gets this query here, before
        // setParams runs below.
        mSearchEditText.setText(mSearchStr);
        // The list put in by actionStartActivity. When it is absent, neither the adapter nor the
        // presenter gets seed data.
        mDataList = (List<TalkGroupVO>)getIntent().getSerializableExtra("msg_list");
        if (mDataList != null) {
            mAdapter.setSingleMode(mSingleMode);
            mAdapter.setDatas(mDataList, mSearchStr);
            mPresenter.setParams(mSearchStr, mDataList);
        }
        if(mSelectMode) {
            // Registers this screen with SelectMembersUtils; onDestroy removes it under the same
            // mSelectMode check.
            SelectMembersUtils.addToActivityStacks(this);
            selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
            initCurrentSelect();
            // 设置保存按钮监听事件
            selectMembersBottom.setSaveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the current selection and bottom bar to SelectMembersUtils for saving.
                    SelectMembersUtils.doOnSaveBtnClick(getActivity(), mCurrentSelectMembers, selectMembersBottom);
                }
            });
            selectMembersBottom.setOnItemClickListener(new StretchedListView.OnItemClickListener() {

                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id) {
                    // Finds the item by its position in the bottom bar. It unmarks the item in the
                    // adapter, removes it from the list, then redraws the bar.
                    mAdapter.removeSelected(mCurrentSelectMembers.get(position));
                    mCurrentSelectMembers.remove(mCurrentSelectMembers.get(position));
                    selectMembersBottom.updateListView(mCurrentSelectMembers);
                }
            });
        }
    }

    @Override
    public void initView() {
        mTitleBar = (SnapTitleBar)findViewById(R.id.title_bar);

        mPtrFrame = (PtrClassicFrameLayout)findViewById(R.id.search_group_ptr);
        mListView = (ListView)findViewById(R.id.search_group_listview);
        mSearchEditText = (SearchEditText)findViewById(R.id.search_group_search_edit);

        initPtrFrame();
        // Built with mSelectMode, which onCreate sets before this call.
        mAdapter = new SearchGroupAdapter(getActivity(), mSelectMode);
        mAdapter.setSingleMode(mSingleMode);
        mListView.setAdapter(mAdapter);

        mSearchNoResultTV = (TextView)findViewById(R.id.search_no_result);
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBack();
            }
        });

        mSearchEditText.addTextChangedListener(watcher);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) mSearchEditText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the keyboard before searching, using the focused view's window token.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Sends the same trimmed text the watcher does. Returning true consumes the
                    // search action.
                    mPresenter.onTextChanged(mSearchEditText.getText().toString().trim());
                    handled = true;
                }
                return handled;
            }
        });

        mAdapter.setOnItemClickListenerCallBack(new SearchGroupAdapter.OnSearchGroupItemClickListener() {
            @Override
            public void onGroupItemClickCallBack(TalkGroupVO talkGroup, boolean selectedFlag, boolean selectMode, boolean singleMode) {
                // Taps are ignored outside select mode.
                if(talkGroup != null && selectMode) {
                    // Single mode passes the group on without changing the list. Multi mode adds
                    // or removes it according to selectedFlag.
                    if(singleMode) {
                        SelectMembersUtils.invokeListener(talkGroup);
                    }else {
                        if (selectedFlag) {
                            mCurrentSelectMembers.add(talkGroup);
                        } else {
                            mCurrentSelectMembers.remove(talkGroup);
                        }
                    }
                    // Redraws the bottom bar after either mode's change.
                    selectMembersBottom.updateListView(mCurrentSelectMembers);
                }
            }
        });

        // Refresh is disabled, since checkCanDoRefresh returns false and onRefreshBegin is empty;
        // only load-more is used.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Asks the presenter for more results for the current search.
                mPresenter.searchMore();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Passes mListView instead of the content view, so the load-more check looks at
                // the list's own scroll position.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });
    }

    /**
     * Restores the groups the caller already chose, read under the same key that doBack writes, so
     * a round trip keeps the selection. A missing extra gives an empty list.
     */
    private void initCurrentSelect() {
        Intent intent = getIntent();
        mCurrentSelectMembers = intent.getParcelableArrayListExtra("mySelectUserVOs");
        if (mCurrentSelectMembers == null) {
            mCurrentSelectMembers = new ArrayList<>();
        }
        mAdapter.setSingleMode(mSingleMode);
        mAdapter.setCurrentSelectedMem(mCurrentSelectMembers);
        selectMembersBottom.updateListView(mCurrentSelectMembers);
    }

    // 返回时在选择模式下回传已选结果
    @Override
    public void onBackPressed() {
        // The back key and the title-bar back both go through doBack, so the selection is returned
        // either way.
        doBack();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the addToActivityStacks call in initData.
        if(mSelectMode) {
            SelectMembersUtils.removeFromActivityStacks(this);
        }
        super.onDestroy();
    }

    /**
     * In select mode, the selection goes back with RESULT_OK under "mySelectUserVOs". Otherwise
     * the screen closes without setting a result.
     */
    private void doBack(){
        if(mSelectMode) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("mySelectUserVOs", mCurrentSelectMembers);
            setResult(Activity.RESULT_OK, data);
            finish();
        }else {
            finish();
        }
    }

    /**
     * Header and footer are both PullToRefreshHeader views, but only the header is added as a UI
     * handler.
     */
    private void initPtrFrame() {
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        PullToRefreshHeader header = new PullToRefreshHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        PullToRefreshHeader footer = new PullToRefreshHeader(getActivity());
        mPtrFrame.setFooterView(footer);
    }

    @Override
    public void showSearchGroup(List<TalkGroupVO> groupList, String q) {
        // The no-result text is hidden even when groupList is null.
        mSearchNoResultTV.setVisibility(View.GONE);
        // A null list leaves the current rows and the pull state unchanged.
        if (groupList != null){
            mPtrFrame.refreshComplete();
            mAdapter.setDatas(groupList, q);
            // Marks chosen groups again after the rows are replaced, so they stay shown as
            // selected.
            if(mSelectMode){
                //添加已选择的群
                mAdapter.setCurrentSelectedMem(mCurrentSelectMembers);
            }
        }
    }

    @Override
    public void showEmptyView() {
        // Unlike showNoResultView, this keeps the no-result text hidden and does not end a pull.
        mAdapter.clearDatas();
        mSearchNoResultTV.setVisibility(View.GONE);
    }

    @Override
    public void showSearchFailedView(String errMsg) {
        showLoadFailed(R.string.search_failed);
    }

    /**
     * A failed load-more keeps the rows already shown; a failed first page clears them.
     */
    private void showLoadFailed(int textId) {
        if (!mPtrFrame.isRefreshing()) {
            mAdapter.clearDatas();
        }
        // Ends the pull in both cases before showing the toast.
        mPtrFrame.refreshComplete();
        SnapToast.showToast(getActivity(), getString(textId));
    }

    @Override
    public void showNoResultView() {
        mPtrFrame.refreshComplete();
        mAdapter.clearDatas();
        mSearchNoResultTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoNetworkView() {
        showLoadFailed(R.string.network_error);
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        // Only non-pull loads show the base activity's loading indicator; a pull relies on the
        // frame's own header or footer.
        if (!pullToRefresh) {
            showLoading();
        }
    }

    @Override
    public void hideLoading(boolean pullToRefresh) {
        if (!pullToRefresh) {
            hideLoading();
        }
    }

    /**
     * Every text change, including the setText in initData, sends the trimmed text to the
     * presenter.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mPresenter.onTextChanged(s.toString().trim());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Puts the query and list as extras; a list that isn't Serializable fails the cast. A null
     * context does nothing. Without a "singleMode" extra, the screen defaults to single mode.
     */
    public static void actionStartActivity(Context context, String searchStr, List<TalkGroupVO> dataList) {
        if(context != null) {
            Intent intent = new Intent(context, SearchGroupActivity.class);
            intent.putExtra("searchStr", searchStr);
            intent.putExtra("msg_list", (Serializable)dataList);
            context.startActivity(intent);
        }
    }
}
