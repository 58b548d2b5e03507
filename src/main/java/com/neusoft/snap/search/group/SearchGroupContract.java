/*
 * Pairs a group-search presenter with its view. The presenter takes page requests, load-more calls
 * and text changes; the view shows results or one of four non-result states.
 */
package com.neusoft.snap.search.group;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.List;

public interface SearchGroupContract {
    interface Presenter {
        void searchGroup(int page, String q);

        void searchMore();

        void onTextChanged(String searchStr);
    }

    interface View extends BaseView {
        void showSearchGroup(List<TalkGroupVO> groupList, String searchStr);

        void showSearchFailedView(String errMsg);

        void showNoNetworkView();

        void showNoResultView();

        void showEmptyView();
    }

}
