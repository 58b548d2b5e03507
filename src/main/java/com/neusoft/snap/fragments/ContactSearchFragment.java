/*
 * Runs one search term against contacts, talk groups and, optionally, official accounts, and shows
 * up to three hits per category with a "more" row that opens a full result screen. getInstance
 * packs the term and search type into arguments, and onCreateView reads them, binds views and
 * adapters, then calls goToSearch. goToSearch starts each category's request asynchronously. Every
 * callback fills its own result list, then bumps the shared return and success counters and passes
 * them to setSearchNoResultView. Only the callback that brings the return count up to the expected
 * total decides whether to show the empty-result text or a failure toast.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountSearchActivity;
import com.neusoft.snap.activities.search.SearchContactActivity;
import com.neusoft.snap.adapters.ContactSearchAdapter;
import com.neusoft.snap.adapters.OfficialAccountSearchAdapter;
import com.neusoft.snap.search.group.SearchGroupActivity;
import com.neusoft.snap.search.group.SearchGroupAdapter;
import com.neusoft.snap.search.group.SearchGroupModel;
import com.neusoft.snap.search.group.SearchGroupModelImpl;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each category is laid out as a header, a short list and a "more" row; onClick routes the "more"
 * rows to the matching full-list screen.
 */
public class ContactSearchFragment extends NmafBaseFragment implements View.OnClickListener{
    /**
     * 搜索类型：0 搜索联系人、群组和公众号，1 只搜索联系人和群组
     */
    private static final String OUTER_TYPE = "outer_type";
    // 获取组传递的参数q
    private static final String Q_VALUE = "q";

    /**
     * Copied from the arguments; 0 means three searches are run and 1 means only contacts and
     * groups. setSearchNoResultView acts on no other value.
     */
    private int outType = 0;

    /**
     * Search term sent as the "q" parameter of every request and passed on to adapters to
     * highlight matches.
     */
    private String searchStr;
    /**
     * Always holds the complete official-account result so the "more" screen receives every hit,
     * not just the three shown.
     */
    private List<OfficialAccountsVO> officialAccountsVOList = new ArrayList<>();
    /**
     * Complete contact result. The contact list view is given a three-item subList view of it when
     * there are more than three hits.
     */
    private List<ContactsInfoVO> contactsInfoVOList = new ArrayList<>();
    /**
     * 搜索联系人，公众号的页码
     */
    private int page = 1;
    private TextView tvOfficialAccount, tvContact;
    private RelativeLayout moreOfficialAccount, moreContact,mMoreGroup;

    private OfficialAccountSearchAdapter accountSearchAdapter;
    private ContactSearchAdapter contactSearchAdapter;

    /**
     * The contact and official-account lists live inside one scrolling page, so they are
     * NoScrollListView rather than plain ListView.
     */
    private NoScrollListView officialListView, contactListView;

    /**
     * Group section container and its "more" row, which are shown or hidden as one unit by the
     * group callback.
     */
    private View contentView,mSearchGroupLayout,mSearchMoreGroupLView;
    private TextView mSearchNoReultTV;

    //群组搜索相关
    private ListView mSearchGroupListView;
    /**
     * Replaced, not cleared, by the group callback. It must be assigned before
     * setSearchNoResultView runs so the emptiness check sees the new result.
     */
    private List<TalkGroupVO> mSearchGroupList = new ArrayList<>();
    //回调函数返回的次数，联系人、公众号、群组全部返回后才判断结果
    private int mSearchRtnCount = 0;
    //搜索成功的次数
    private int mSearchSuccessCount = 0;

    /**
     * Arguments are read before initView because the account adapter is built with searchStr.
     * Listeners are set before goToSearch so the "more" rows can respond once results arrive.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // 获取传递的参数outType
            outType = bundle.getInt(OUTER_TYPE);
            searchStr = bundle.getString(Q_VALUE);
            // Fresh lists here drop any results kept by a previous view of this fragment before
            // new callbacks fill them.
            officialAccountsVOList = new ArrayList<>();
            contactsInfoVOList = new ArrayList<>();
        }
        contentView = inflater.inflate(R.layout.contacts_search, container, false);
        initView();
        initListener();
        goToSearch();
        return contentView;
    }

    /**
     * 搜索
     */
    public void goToSearch() {
        // With no network, no request starts and the counters stay at zero, so no later
        // empty-result decision is ever made.
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(mCtx, ResourcesUtil.getString(R.string.network_error));
            return;
        } else {
            // The requests run in parallel and may finish in any order. This is why completion is
            // tracked by counting callbacks instead of chaining them.
            searchContactData();
            searchGroupData();
            // For type 1 only two callbacks come back, which matches the count of 2 that
            // setSearchNoResultView waits for.
            if (outType == 0) {
                searchAccountData();
            }
        }
    }

    /**
     * 搜索联系人
     */
    private void searchContactData() {
        if (!CheckNetUtil.isNetworkAvailable()) {
            return;
        }
        RequestParams params = new RequestParams();
        // The key "q" is the same one the server reads for every category. The page number goes
        // into the URL instead.
        params.put("q", searchStr);

        ImHelper.getImHttpClient().get(UrlConstant.getImSearchUrl(page), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    String code = MyJsonUtils.getString(response, "code");
                    // Only code "0" counts as success. Any other code is treated like a failure
                    // and leaves the previous list contents unchanged.
                    if("0".equals(code)){
                        // Cleared only once success is known, so a failed reply does not wipe
                        // earlier hits.
                        contactsInfoVOList.clear();
                        //正常情况下的操作
                        JSONArray mJsonArray = response.getJSONArray("users");
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                            JSONObject mObject = (JSONObject) mJsonArray.get(i);

                            //id
                            String userId = mObject.getString("id") ;
                            contactsInfoVO.setUserId(userId);
                            //姓名
                            String userName = mObject.getString("name");
                            contactsInfoVO.setUserName(userName);
                            //职位
                            String pos = MyJsonUtils.getString(mObject, "position");
                            contactsInfoVO.setPos(pos);
                            //部门
                            String deptName = MyJsonUtils.getString(mObject, "dept");
                            contactsInfoVO.setDeptInfos(deptName);
                            //拼音
                            contactsInfoVO.setSortLetters(ContactUtils.getSortLetter(userName));
                            contactsInfoVOList.add(contactsInfoVO);
                        }
                        // The list is filled before the counters are passed on, so the completion
                        // check sees this result. Both counters are raised because the call
                        // worked, even with zero users.
                        setSearchNoResultView(++mSearchRtnCount,++mSearchSuccessCount);
                        if (contactsInfoVOList.size() == 0) {
                            tvContact.setVisibility(View.GONE);
                            moreContact.setVisibility(View.GONE);
                        } else if (contactsInfoVOList.size() > 3) {
                            tvContact.setVisibility(View.VISIBLE);
                            moreContact.setVisibility(View.VISIBLE);
                            contactSearchAdapter.setData(contactsInfoVOList.subList(0, 3),searchStr);
                        } else {
                            tvContact.setVisibility(View.VISIBLE);
                            moreContact.setVisibility(View.GONE);
                            contactSearchAdapter.setData(contactsInfoVOList,searchStr);
                        }
                    }else{
                        // A non-zero code still counts as a return, or the completion check could
                        // never reach its total.
                        setSearchNoResultView(++mSearchRtnCount, mSearchSuccessCount);
                    }
                } catch (JSONException e) {
                    // A missing "users" array or field also lands here, so a partly parsed list
                    // can stay in contactsInfoVOList while the call counts as failed.
                    setSearchNoResultView(++mSearchRtnCount, mSearchSuccessCount);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Network failure counts as a return without a success.
                setSearchNoResultView(++mSearchRtnCount, mSearchSuccessCount);
            }

        });
    }

    /**
     * 搜索群组
     */
    private void searchGroupData() {
        if (!CheckNetUtil.isNetworkAvailable()) {
            return;
        }

        SearchGroupModel searchGroupModel = new SearchGroupModelImpl();
        // Groups always use page 1, while the other searches use the page field.
        searchGroupModel.searchGroup(1, searchStr, new SearchGroupModel.SearchGroupCallBack() {
            @Override
            public void onSuccess(List<TalkGroupVO> groupList) {
                // This check returns before the counters are changed, so the return count stays
                // below its total for this search.
                if (mCtx == null || groupList == null) {
                    return;
                }
                // A new adapter is built for each result and set on the ListView below, replacing
                // any earlier one.
                SearchGroupAdapter mGroupAdapter = new SearchGroupAdapter(mCtx,false);
                mSearchGroupList = groupList;
                // As with contacts, the counters are updated only after mSearchGroupList holds the
                // new result.
                setSearchNoResultView(++mSearchRtnCount,++mSearchSuccessCount);
                if(groupList.size() > 0){
                    mSearchGroupLayout.setVisibility(View.VISIBLE);
                    // Example: 7 groups put the first 3 in the list, and the "more" row passes all
                    // 7 to SearchGroupActivity.
                    if(mSearchGroupList.size() > 3){    //大于3个群组则只显示前3个，并显示查看更多
                        mGroupAdapter.setDatas(groupList.subList(0, 3),searchStr);
                        mSearchMoreGroupLView.setVisibility(View.VISIBLE);
                    }else{
                        mGroupAdapter.setDatas(groupList,searchStr);
                        mSearchMoreGroupLView.setVisibility(View.GONE);
                    }
                    mSearchGroupListView.setAdapter(mGroupAdapter);
                }else{
                    mSearchGroupLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                // Failure still counts as a return, so the empty-result logic can run once the
                // other searches finish.
                setSearchNoResultView(++mSearchRtnCount,mSearchSuccessCount);
            }
        });
    }


    /**
     * 设置搜索无结果无返回的显示view
     * @param searchRtnCount  返回的次数
     * @param searchSuccessCount  成功的次数
     */
    private synchronized void setSearchNoResultView(int searchRtnCount,int searchSuccessCount){
        //如果是全部搜索
        if(outType == 0){
            // Acts only on the callback that brings the return count to 3. Earlier callbacks pass
            // smaller counts and change nothing.
            if(searchRtnCount == 3 && contactsInfoVOList != null && officialAccountsVOList != null && mSearchGroupList != null){
                // Example: contacts fail, groups and accounts succeed with no hits, giving 3
                // returns and 1... (see below)
                if(contactsInfoVOList.isEmpty() && officialAccountsVOList.isEmpty() && mSearchGroupList.isEmpty()){
                    // When every search failed, empty lists mean "unknown", so a toast reports the
                    // failure instead of claiming nothing matched.
                    if(searchSuccessCount == 0){    //三个全为失败
                        mSearchNoReultTV.setVisibility(View.GONE);
                        if(mCtx != null){
                            SnapToast.showToast(mCtx, ResourcesUtil.getString(R.string.search_failed));
                        }
                    }else{
                        mSearchNoReultTV.setVisibility(View.VISIBLE);
                    }
                }else{
                    // At least one category has hits, and those sections explain the page, so the
                    // no-result text stays hidden.
                    mSearchNoReultTV.setVisibility(View.GONE);
                }
            }
            //如果是只搜索联系人和群组
        }else if(outType == 1){
            // Type 1 has no account search, so it waits for two returns and ignores
            // officialAccountsVOList.
            if(searchRtnCount == 2 && contactsInfoVOList != null && mSearchGroupList != null){
                if(contactsInfoVOList.isEmpty() && mSearchGroupList.isEmpty()){
                    if(searchSuccessCount == 0){    //两个全为失败
                        mSearchNoReultTV.setVisibility(View.GONE);
                        if(mCtx != null){
                            SnapToast.showToast(mCtx, ResourcesUtil.getString(R.string.search_failed));
                        }
                    }else{
                        mSearchNoReultTV.setVisibility(View.VISIBLE);
                    }
                }else{
                    mSearchNoReultTV.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * 搜索公众号
     */
    private void searchAccountData() {
        if (!CheckNetUtil.isNetworkAvailable()) {
            return;
        }
        RequestParams param = new RequestParams();
        param.put("q", searchStr);

        ImHelper.getImHttpClient().get(UrlConstant.getOfficialAccountSearchUrl(page), param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // Unlike the contact handler, this list is cleared before the code is checked, so
                // a failed reply leaves it empty.
                officialAccountsVOList.clear();
                try {
                    String code = MyJsonUtils.getString(response, "code");
                    //成功
                    if("0".equals(code)){
                        JSONArray mJsonArray = response.getJSONArray("data");
                        for(int i=0;i<mJsonArray.length();i++){
                            JSONObject jsonObject = mJsonArray.getJSONObject(i);
                            OfficialAccountsVO officialAccountsVO = new OfficialAccountsVO();
                            officialAccountsVO.setId(jsonObject.getString("id"));
                            officialAccountsVO.setType(jsonObject.getString("type"));
                            officialAccountsVO.setAvatar(jsonObject.getString("avatar"));
                            officialAccountsVO.setIntroduction(jsonObject.getString("introduction"));
                            officialAccountsVO.setName(jsonObject.getString("name"));
                            officialAccountsVOList.add(officialAccountsVO);
                        }
                        // The adapter gets the whole list, unlike the contact adapter, which gets
                        // a three-item subList.
                        accountSearchAdapter.setList(officialAccountsVOList, true,searchStr);
                        // Counters are passed on after officialAccountsVOList is filled, so the
                        // three-way emptiness check sees this result.
                        setSearchNoResultView(++mSearchRtnCount,++mSearchSuccessCount);
                        // Only the header and "more" row change here. More than three hits shows
                        // the "more" row, which passes the full list to
                        // OfficialAccountSearchActivity.
                        if (officialAccountsVOList.size() == 0) {
                            tvOfficialAccount.setVisibility(View.GONE);
                            moreOfficialAccount.setVisibility(View.GONE);
                        } else if (officialAccountsVOList.size() > 3) {
                            tvOfficialAccount.setVisibility(View.VISIBLE);
                            moreOfficialAccount.setVisibility(View.VISIBLE);
                        } else {
                            tvOfficialAccount.setVisibility(View.VISIBLE);
                            moreOfficialAccount.setVisibility(View.GONE);
                        }
                    }else{
                        // Non-zero code counts as a return without a success, like a network
                        // failure.
                        setSearchNoResultView(++mSearchRtnCount, mSearchSuccessCount);
                    }
                } catch (JSONException e) {
                    setSearchNoResultView(++mSearchRtnCount, mSearchSuccessCount);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setSearchNoResultView(++mSearchRtnCount, mSearchSuccessCount);
            }
        });

    }

    /**
     * The group "more" row gets its listener in initView, so only these two rows are wired up
     * here.
     */
    private void initListener() {
        moreContact.setOnClickListener(this);
        moreOfficialAccount.setOnClickListener(this);
    }

    private void initView() {
        //公众号
        officialListView = (NoScrollListView) contentView.findViewById(R.id.accountListView);
        contactListView = (NoScrollListView) contentView.findViewById(R.id.contactListView);
        // Built with searchStr, so it must run after the arguments are read in onCreateView.
        accountSearchAdapter = new OfficialAccountSearchAdapter(mCtx, searchStr);
        officialListView.setAdapter(accountSearchAdapter);
        //联系人
        contactSearchAdapter = new ContactSearchAdapter(mCtx, false);
        contactListView.setAdapter(contactSearchAdapter);
        //标题
        tvOfficialAccount = (TextView) contentView.findViewById(R.id.tvOfficialAccount);
        tvContact = (TextView) contentView.findViewById(R.id.tvContact);
        moreOfficialAccount = (RelativeLayout) contentView.findViewById(R.id.moreOfficialAccount);
        moreContact = (RelativeLayout) contentView.findViewById(R.id.moreContact);
        mSearchNoReultTV = (TextView)contentView.findViewById(R.id.search_no_result);
        //群组
        mSearchGroupLayout = contentView.findViewById(R.id.search_group_layout);
        mSearchGroupListView = (ListView) contentView.findViewById(R.id.im_search_group_listview);
        mSearchMoreGroupLView = contentView.findViewById(R.id.im_search_more_group_rl);
        mSearchMoreGroupLView.setOnClickListener(this);
    }

    /**
     * Factory that packs both values into arguments so they come back from getArguments in
     * onCreateView.
     */
    public static ContactSearchFragment getInstance(String searchStr, int outerType) {
        ContactSearchFragment fragment = new ContactSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(OUTER_TYPE, outerType);
        // Literal "q" must match Q_VALUE, which onCreateView uses to read the term back.
        bundle.putString("q", searchStr);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.moreOfficialAccount:
                // Opens the full account list held in officialAccountsVOList, not the three rows
                // on screen.
                OfficialAccountSearchActivity.actionStartActivity(mCtx, officialAccountsVOList, searchStr);
                break;
            case R.id.moreContact:
                intent = new Intent(mCtx, SearchContactActivity.class);
                intent.putExtra("searchStr", searchStr);
                // Passes the whole contact list, which the full contact screen reads back under
                // "msg_list".
                intent.putExtra("msg_list", (Serializable) contactsInfoVOList);
                mCtx.startActivity(intent);
                break;
            case R.id.im_search_more_group_rl: //查看更多群组结果
                // Hands over the complete group result kept by the group callback.
                SearchGroupActivity.actionStartActivity(mCtx, searchStr, mSearchGroupList);
            break;
            default:
                break;
        }
    }
}
