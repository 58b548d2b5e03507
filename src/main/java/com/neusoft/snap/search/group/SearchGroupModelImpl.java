/*
 * Sends a paged group search with the query as parameter "q" and turns the JSON reply into
 * TalkGroupVO objects for the callback. A reply with code 0 yields a list built from the "groups"
 * array, which may be empty. Any other code, or a transport failure, reports the same fixed
 * failure message.
 */
package com.neusoft.snap.search.group;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupModelImpl implements SearchGroupModel {

    @Override
    public void searchGroup(int page, String q, final SearchGroupCallBack callBack) {
        RequestParams params = new RequestParams();
        String url = UrlConstant.getSearchGroupUrl(page);
        params.put("q", q);
        SnapHttpClient.getDirect(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(final JSONObject response) {
                super.onSuccess(response);
                // A missing code reads as -1 and is therefore treated as a failure.
                int code = MyJsonUtils.getInt(response, "code", -1);
                if (code == 0) {
                    List<TalkGroupVO> dataList = new ArrayList<>();
                    JSONArray groupArray = MyJsonUtils.getJSONArray(response, "groups");
                    // A missing "groups" array produces an empty list rather than a failure.
                    for (int i = 0; groupArray != null && i < groupArray.length(); i++) {
                        JSONObject groupObj = MyJsonUtils.getJSONObjectOfArray(groupArray, i);
                        TalkGroupVO talkGroup = new TalkGroupVO();
                        talkGroup.setId(MyJsonUtils.getString(groupObj, "groupId"));
                        talkGroup.setName(MyJsonUtils.getString(groupObj, "groupName"));
                        talkGroup.setType(MyJsonUtils.getString(groupObj, "groupType"));
                        talkGroup.setAvatar(MyJsonUtils.getString(groupObj, "groupAvatar"));
                        // A missing member amount becomes 0.
                        talkGroup.setCount(MyJsonUtils.getInt(groupObj, "groupMemberAmount", 0));
                        talkGroup.setCreatorId(MyJsonUtils.getString(groupObj, "groupCreator"));
                        List<String> matchList = new ArrayList<>();
                        // These names feed the adapter's "包含：" line. An entry that cannot be read
                        // as a string is skipped and the rest are kept.
                        JSONArray matchMemArray = MyJsonUtils.getJSONArray(groupObj, "matchedMembers");
                        if (matchMemArray != null) {
                            for (int j = 0; j < matchMemArray.length(); j++) {
                                try {
                                    matchList.add(matchMemArray.getString(j));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        talkGroup.setSearchMatchMems(matchList);
                        dataList.add(talkGroup);
                    }
                    callBack.onSuccess(dataList);
                } else {
                    callBack.onFailed("搜索群组失败");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callBack.onFailed("搜索群组失败");
            }
        });

    }
}
