/*
 * Drives group search. A text change restarts paging at page 1, searchMore requests the next page,
 * and results accumulate in mDataList before being handed to the view. A reply is dropped unless
 * the view is attached and its query still equals the current text, so a late reply for old text
 * cannot replace newer results. mSearchPage is advanced before each load-more request and rolled
 * back when the request cannot be sent or fails.
 */
package com.neusoft.snap.search.group;

import android.text.TextUtils;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupPresenter extends BasePresenter<SearchGroupContract.View>
        implements SearchGroupContract.Presenter {
    /**
     * The first onTextChanged call only clears this flag and does not search.
     */
    private boolean firstFlag = true;
    private int mSearchPage = 1;
    private String mSearchStr;
    private SearchGroupModel mModel;
    private List<TalkGroupVO> mDataList;

    public SearchGroupPresenter() {
        mDataList = new ArrayList<>();
        mModel = new SearchGroupModelImpl();
    }

    /**
     * Appends to the list rather than replacing it; the page stays at 1, so a following searchMore
     * requests page 2.
     */
    public void setParams(String searchStr, List<TalkGroupVO> dataList) {
        this.mSearchStr = searchStr;
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void searchGroup(final int page, final String q) {
        if (!CheckNetUtil.isNetworkAvailable()) {
            rollbackPage(page, q);
            if(isViewAttached()){
                getView().showNoNetworkView();
            }
            return;
        }

        mModel.searchGroup(page, q, new SearchGroupModel.SearchGroupCallBack() {
            @Override
            public void onSuccess(List<TalkGroupVO> groupList) {
                // Page 1 replaces the list and later pages append to it; for example, two pages of
                // 20 groups show 40. The same list object is passed to the view on every update.
                if (isViewAttached() && TextUtils.equals(q, mSearchStr)) {
                    if (page == 1) {
                        mDataList.clear();
                    }
                    mDataList.addAll(groupList);
                    if (mDataList.isEmpty()) {
                        getView().showNoResultView();
                    } else {
                        getView().showSearchGroup(mDataList, q);
                    }
                }
            }

            @Override
            public void onFailed(String errMsg) {
                rollbackPage(page, q);
                if (isViewAttached()) {
                    getView().showSearchFailedView(errMsg);
                }
            }
        });
    }

    @Override
    public void searchMore() {
        // The page is advanced before the request and stepped back if the request fails.
        mSearchPage++;
        searchGroup(mSearchPage, mSearchStr);
    }

    private void rollbackPage(int page, String q) {
        // Rolls back only when the failed page is still the latest for the current query, and
        // never for page 1. Example: page 3 fails while mSearchPage is 3, so it drops to 2 and the
        // next searchMore retries page 3.
        if (page > 1 && page == mSearchPage && TextUtils.equals(q, mSearchStr)) {
            mSearchPage--;
        }
    }

    @Override
    public void onTextChanged(String searchStr) {
        if (firstFlag) {//首次调用不触发搜索
            firstFlag = false;
        } else {
            // New text restarts at page 1. Empty text shows the empty view instead of sending a
            // request.
            mSearchPage = 1;
            mSearchStr = searchStr;
            if (TextUtils.isEmpty(mSearchStr)) {
                if(isViewAttached()){
                    getView().showEmptyView();
                }
            } else {
                searchGroup(mSearchPage, mSearchStr);
            }
        }
    }
}
