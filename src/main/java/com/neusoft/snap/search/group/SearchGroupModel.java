/*
 * Declares an asynchronous paged group search that reports either a parsed group list or an error
 * message.
 */
package com.neusoft.snap.search.group;

import com.neusoft.snap.vo.TalkGroupVO;

import java.util.List;

public interface SearchGroupModel {

    void searchGroup(int page, String q, SearchGroupCallBack callBack);

    interface SearchGroupCallBack {
        void onSuccess(List<TalkGroupVO> DatasList);

        void onFailed(String errMsg);
    }
}
