/*
 * Shows the current user's friends as a pinyin-sorted list with letter sections, under a header of
 * shortcuts to departments, groups, external organizations, official accounts, mobile contacts and
 * new friend requests. Friends come first from the local database on a background thread, then
 * from the server. Each load replaces mContacts, copies it into filterList, builds the section
 * letters and hands the sorted list to refreshContactsList, which rebuilds the adapter on the UI
 * thread. mFriendsLoadSeq is shared by these loaders so that a database result delivered late
 * through mHandler is dropped once a newer load has begun. Typing in the search box hides the list
 * and shows a ContactSearchFragment in contentLayout, and clearing the box brings the local list
 * back.
 */
package com.neusoft.snap.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.department.ExternalDeptsActivity;
import com.neusoft.snap.activities.im.GroupListActivity;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountsListActivity;
import com.neusoft.snap.adapters.ContactsAdapter;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyResponse;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyStateResponse;
import com.neusoft.snap.certify.WenLianCertifyActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.db.dao.ContactsDao;
import com.neusoft.snap.reponse.ContactsResponse;
import com.neusoft.snap.utils.ChineseToPinyin;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.PinyinComparator;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler2;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PullToRefreshHeader;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends NmafBaseFragment implements View.OnClickListener{
    public View mView;

    private PinnedHeaderListView mPinnedHeaderListView;
    private View mListViewHead;
    private SideBar sideBar;
    private SearchEditText mSearchEditText;

    private ContactsAdapter mContactsAdapter;
    /**
     * The full friend list from the latest load. It is cleared and refilled by each load and
     * sorted in place with pinyinComparator, so its order changes after every load.
     */
    private List<ContactsInfoVO> mContacts = new ArrayList<ContactsInfoVO>();
    /**
     * Section titles built by initSections from the sort letters of a list: sorted letters, an
     * optional star-friend title first, and "#" in the last slot.
     */
    private String[] sections = new String[]{};
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * A copy of the list currently shown. The side bar rebuilds sections from it, and server
     * search pages are appended to it when pulling up for more.
     */
    private List<ContactsInfoVO> filterList = new ArrayList<ContactsInfoVO>();
    /**
     * Code and message text from the last friend-list response. These fields are separate from the
     * Handler and HTTP callback parameters that share the name msg.
     */
    private String code ="";
    private String msg = "";
    private int lastest = 0;
    /**
     * Number of departments in the last "dept/mydepts" response. Exactly one sends the user
     * straight to that department's list.
     */
    private int myDeptsCount = 0;
    /**
     * User type from the profile. A value of 1 hides the department, group and external entries,
     * and the value is also passed to each ContactSearchFragment.
     */
    int type = 0;
    /**
     * Read from the profile in initViews. When false, every organization shortcut and the mobile
     * contacts entry are hidden.
     */
    boolean isDisplayOrganization = true;

    private View mContactLayout;
    private View mDeptLayout;
    private View mGroupLayout;
    private View mExternalDeptLayout;
    private View mMobileContactLayout;
    /**
     * Badge on the group entry, set by the unread group-apply event.
     */
    private TextView mGroupUnReadTv;
    private TextView tvNofriends;
    private View officialAccount;

    //新的好友
    private RelativeLayout llNewFriend;
    private RelativeLayout talkGroup;

    /**
     * Badge on the new-friend row, set from the count of unread friend requests and reset to zero
     * after they are marked read.
     */
    private TextView friendTabText;//提示新的朋友数
    private RelativeLayout friendLayout;//好友图列
    /**
     * Avatar grid of pending friend requests, shown in friendLayout in place of llNewFriend while
     * requests are unread.
     */
    SnapIconTextGridView mNewFriendGrieView;//新的好友头像Grid

    private PinyinComparator pinyinComparator;
    private PtrClassicFrameLayout mPtrFrame;
    private SharedPreferences sp;
    /**
     * Current text of the search box, set by the text watcher and the search key. Pull-up paging
     * searches with it.
     */
    private String searchStr;//查询字符串
    /**
     * The search result fragment now shown in contentLayout. Each new search removes it before
     * adding a new one, so at most one result fragment sits in the container.
     */
    private ContactSearchFragment contactSearchFragment;

    /**
     * Maximum number of friend-request avatars placed in the grid by setMembers.
     */
    final int MAX_SHOW_MEMBERS = 4;
    /**
     * True while refreshContactsList is showing search results. It allows pull-up paging and
     * blocks pull-down refresh.
     */
    boolean isSearchFlag = false;//是否搜索标志
    /**
     * Set when a pull-up load begins and cleared on each text change. It keeps the loading dialog
     * hidden, closes the footer when the request ends and keeps the list position when results
     * come in.
     */
    private boolean pullUpFlag = false;//是否上拉加载标志
    /**
     * Cleared when a search page returns fewer than Constant.SEARCH_CONTACT_NUM users, which stops
     * further pull-up loads until the text changes.
     */
    private boolean moreDataFlag = true;//是否有更多数据
    /**
     * The page number asked for by the next server search. It goes back to 1 on each text change
     * and goes up by one for each response that matches the box.
     */
    private int searchPage = 1;//查询页数
    private LinearLayout contentLayout;
    /**
     * First visible list row, kept up to date by the scroll listener. It stays -1 until the first
     * scroll callback.
     */
    private int firstVisiblePostion = -1;
    private ContactsDao mContactsDao;
    private ContactsResponse mContactsResponse;
    /**
     * Load counter. A database load takes the value after incrementing it and sends it with
     * message 1, and a server load increments it again, so an older database result no longer
     * matches.
     */
    private int mFriendsLoadSeq = 0;

    /**
     * A Handler built with no arguments posts to the looper of the thread that creates the
     * fragment. The database threads send their results here so that sorting and adapter work
     * leave the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 carries the list read by the background database loads. It replaces
            // mContacts here unless a newer load has started. Sorting and drawing happen here on
            // the handler's thread.
            if (msg.what == 1) {
                // Example: a database load started with seq 3, then the server result raised the
                // counter to 4. Message 1 carrying arg1 3 arrives later and is ignored, so the
                // fresher server list stays on screen.
                if (msg.arg1 != mFriendsLoadSeq) {
                    return;
                }
                mContacts = (List<ContactsInfoVO>) msg.obj;
                initSections(mContacts);
                filterList.clear();
                filterList.addAll(mContacts);
                Collections.sort(mContacts, pinyinComparator);
                refreshContactsList("", mContacts);
            } else if(msg.what == 2) {
                if (mContactsAdapter != null) {
                }
            } else if(msg.what == 3) {
            }else if(msg.what==4){
            }

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_contact, container, false);
        initViews();
        initListeners();
        initData();
        return mView;
    }

    /**
     * Starts the local database load for a fast first display, then the server request. The server
     * result increments mFriendsLoadSeq, so a database result arriving after it is discarded. It
     * also asks for unread friend requests, whose answer comes back through
     * eventOnGetUnReadFriendRequest.
     */
    private void initData() {
        mContactsDao = new ContactsDao(SnapApplication.context);
        pinyinComparator = new PinyinComparator();
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);

        filledFriendsData();
        filledFriendsDataFromServer(true);//从服务器加载好友列表
        //请求是否有未读好友请求
        ContactUtils.getUnReadFriendRequest();
    }

    /**
     * Finds the views, builds the list header with its shortcut rows and sets which rows show from
     * the user's profile. It also wires the search box to mTextWatcher.
     */
    private void initViews() {
        final SnapTitleBar titleBar = (SnapTitleBar) mView.findViewById(R.id.title_bar);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUtils.goToAddFriendMembers(getActivity());
            }
        });

        // Without the friend feature, the add-friend button in the title bar is hidden here, and
        // the new-friend row below is also hidden.
        if (!UserProfileManager.getInstance().isEnableFriend()) {
            titleBar.hideRightLayout();
        }

        mPinnedHeaderListView = (PinnedHeaderListView) mView.findViewById(R.id.contacts_list);

        //设置联系人页面listview的头部
        mListViewHead = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contact_listview_head, mPinnedHeaderListView, false);
        mDeptLayout = mListViewHead.findViewById(R.id.ll_dept);
        mGroupLayout = mListViewHead.findViewById(R.id.ll_group);
        officialAccount = mListViewHead.findViewById(R.id.officialAccount);
        talkGroup = (RelativeLayout) mListViewHead.findViewById(R.id.talk_group);
        mGroupUnReadTv = (TextView) mListViewHead.findViewById(R.id.concact_list_group_unread);
        mExternalDeptLayout = mListViewHead.findViewById(R.id.ll_external);
        mMobileContactLayout = mListViewHead.findViewById(R.id.mobile_contacts);
        mContactLayout = mListViewHead.findViewById(R.id.ll_contact);
        //新的好友
        llNewFriend = (RelativeLayout) mListViewHead.findViewById(R.id.ll_new_friend);
        if (UserProfileManager.getInstance().isEnableFriend()) {
            llNewFriend.setVisibility(View.VISIBLE);
        } else {
            llNewFriend.setVisibility(View.GONE);
        }
        friendTabText = (TextView)mListViewHead.findViewById(R.id.contactTabTxt);
        friendLayout = (RelativeLayout)mListViewHead.findViewById(R.id.rl_friend);
        mNewFriendGrieView = (SnapIconTextGridView)mListViewHead.findViewById(R.id.gridview_friend_request_members);
        // Avatars in the request grid fall back to the default person icon for an empty or failed
        // URL, are cached in memory and on disk, and are decoded as RGB_565, which uses 2 bytes
        // per pixel instead of 4 for ARGB_8888.
        final DisplayImageOptions options = new DisplayImageOptions.Builder().
                showStubImage(0).showImageForEmptyUri(R.drawable.icon_default_person_small).
                showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory().
                        cacheOnDisc().
                        imageScaleType(ImageScaleType.IN_SAMPLE_INT).
                        bitmapConfig(Bitmap.Config.RGB_565).
                        build();

        mNewFriendGrieView.setImageLoader(new SnapIconTextGridView.MyImageLoader() {
            @Override
            public void displayImage(String url, ImageView imageView) {
                ImageLoader.getInstance().displayImage(url, imageView, options);
            }

            @Override
            public void cancelDisplayTask(ImageView imageView) {
                ImageLoader.getInstance().cancelDisplayTask(imageView);
            }
        });
        // The avatar grid stays hidden until setMembers is given unread requests.
        friendLayout.setVisibility(View.GONE);

        type = UserProfileManager.getInstance().getCurrentUserInfo().getType();
        boolean isHasOuters = UserProfileManager.getInstance().getCurrentUserInfo().isHasOuters();
        isDisplayOrganization = UserProfileManager.getInstance().isDisplayOrganization();
        // Visibility table. With organizations shown and type 1: only the contact and official
        // account rows appear. With any other type: department and group appear, and external
        // appears only when isHasOuters is true. With organizations hidden: all four shortcuts and
        // mobile contacts are gone.
        if (isDisplayOrganization) {
            if (type == 1) {
                mDeptLayout.setVisibility(View.GONE);
                mGroupLayout.setVisibility(View.GONE);
                mExternalDeptLayout.setVisibility(View.GONE);
                mContactLayout.setVisibility(View.VISIBLE);
                officialAccount.setVisibility(View.VISIBLE);
            } else {
                if (isHasOuters == true) {
                    mDeptLayout.setVisibility(View.VISIBLE);
                    mGroupLayout.setVisibility(View.VISIBLE);
                    mExternalDeptLayout.setVisibility(View.VISIBLE);
                    mContactLayout.setVisibility(View.GONE);
                } else {
                    mDeptLayout.setVisibility(View.VISIBLE);
                    mGroupLayout.setVisibility(View.VISIBLE);
                    mExternalDeptLayout.setVisibility(View.GONE);
                    mContactLayout.setVisibility(View.GONE);
                }
            }
        } else {
            mDeptLayout.setVisibility(View.GONE);
            mGroupLayout.setVisibility(View.GONE);
            mExternalDeptLayout.setVisibility(View.GONE);
            mContactLayout.setVisibility(View.GONE);
            mMobileContactLayout.setVisibility(View.GONE);
        }

        // The header is added before any adapter is set. Later, refreshContactsList removes it for
        // search results and adds it back for the full list.
        mPinnedHeaderListView.addHeaderView(mListViewHead);


        mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.contact_ptr_layout);


        sideBar = (SideBar) mView.findViewById(R.id.sidrbar);
        /**
         * 搜索框
         */
        mSearchEditText = (SearchEditText) mView.findViewById(R.id.filter_edit);
        mSearchEditText.addTextChangedListener(mTextWatcher);

        tvNofriends = (TextView) mView.findViewById(R.id.title_layout_no_friends);
        contentLayout = (LinearLayout)mView.findViewById(R.id.contentLayout);

    }

    /**
     * Attaches this fragment as the click handler for each header row, then sets up the search
     * key, the side bar, pull-to-refresh and scroll tracking.
     */
    private void initListeners() {
        mDeptLayout.setOnClickListener(this);
        mGroupLayout.setOnClickListener(this);
        officialAccount.setOnClickListener(this);
        talkGroup.setOnClickListener(this);
        mExternalDeptLayout.setOnClickListener(this);
        mMobileContactLayout.setOnClickListener(this);
        mContactLayout.setOnClickListener(this);
        llNewFriend.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // The keyboard search key repeats the text watcher's two branches on the current
                // text, but it does not reset searchPage, pullUpFlag or moreDataFlag.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    ((InputMethodManager) mSearchEditText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getActivity()
                                    .getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                    //搜索数据
                    searchStr = mSearchEditText.getText().toString();
                    if(!TextUtils.isEmpty(searchStr)){
                        mPtrFrame.setVisibility(View.GONE);
                        sideBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // The old result fragment is removed in the same transaction that adds the
                        // new one, so contentLayout holds only the latest search.
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        if(contactSearchFragment != null){
                            transaction.remove(contactSearchFragment);
                        }
                        contactSearchFragment = ContactSearchFragment.getInstance(searchStr, type);
                        transaction.add(R.id.contentLayout, contactSearchFragment);
                        transaction.commit();
                    }else{
                        mPtrFrame.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        tvNofriends.setVisibility(View.GONE);
                        // An empty box shows the local friend list again without a network call,
                        // since filterDataFromServer only copies mContacts when the filter is
                        // empty.
                        filterDataFromServer("", searchPage);
                    }

                    handled = true;
                }
                return handled;
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (mContactsAdapter != null) {
                    // Sections are rebuilt from filterList first, so section indexes match the
                    // list actually shown and not mContacts.
                    initSections(filterList);
                    //该字母所在分组的序号
                    int position = 0;
                    boolean existFlag = false;
                    //查找该字母对应的分组
                    for (int i = 0; i < sections.length; i++) {
                        if (s.equals(sections[i])) {
                            position = i;
                            existFlag = true;
                            break;
                        }
                    }
                    // The target row is found by counting rows: start at 1, then add each earlier
                    // section's row count plus one. Example: sections A with 3 rows and B with 2;
                    // touching "C" gives position 2 and sum 1 + (3+1) + (2+1) = 8.
                    int sum = 1;
                    for (int i = 0; i < position; i++) {
                        sum = sum + mContactsAdapter.getCountForSection(i) + 1;
                    }
                    // A letter with no contacts leaves existFlag false, so the list does not move.
                    if (existFlag) {
                        //包含该首字母下的联系人，则将list移动到指定位置
                        mPinnedHeaderListView.setSelection(sum);
                    }

                }
            }
        });

        // header layout
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        final PullToRefreshHeader header = new PullToRefreshHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        // footer layout
        final PullToRefreshHeader footer = new PullToRefreshHeader(getActivity());
        mPtrFrame.setFooterView(footer);

        // Pull-down reloads friends from the server. Pull-up sets pullUpFlag and asks for the next
        // search page with the current text, and the result is appended to filterList.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                pullUpFlag = true;
                filterDataFromServer(searchStr, searchPage);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                filledFriendsDataFromServer(true);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The list view is passed in place of the given content view, so the scroll-edge
                // check uses the list itself. Loading more is allowed only while showing search
                // results and while pages remain.
                return super.checkCanDoLoadMore(frame, mPinnedHeaderListView, footer) && moreDataFlag && isSearchFlag;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down refresh is turned off while search results are shown, so a friend
                // reload cannot replace them.
                return super.checkCanDoRefresh(frame, mPinnedHeaderListView, header) && !isSearchFlag;
            }
        });

        mPinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Records the top row so that refreshContactsList can go back near it after a new
                // page is appended.
                firstVisiblePostion = firstVisibleItem;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears mContacts right away, takes a new load number and reads every friend from the
     * database on a new thread. The result comes back as message 1 with that number. If the
     * fragment is no longer attached when the thread runs, nothing is sent.
     */
    private void filledFriendsData() {
        if (mContacts.size() > 0) {
            mContacts.clear();
        }
        // Increment before capturing, so this load's number is newer than any earlier one and any
        // older message 1 is dropped.
        final int seq = ++mFriendsLoadSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    List<ContactsInfoVO> friends = SnapDBManager.getInstance(getActivity().getApplicationContext()).getAllFriends();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = seq;
                    msg.obj = friends;
                    mHandler.sendMessage(msg);
                }

            }


        }).start();
    }

    private void filledData() {
        showLoading();
        if (mContacts.size() > 0) {
            mContacts.clear();
        }
        final int seq = ++mFriendsLoadSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ContactsInfoVO> contacts = mContactsDao.getAllContacts();
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = seq;
                msg.obj = contacts;
                mHandler.sendMessage(msg);
            }


        }).start();
    }

    /**
     * Asks the server for the current user's friend list. On code "0" with a "friends" array, each
     * entry becomes a ContactsInfoVO with a sort letter, and the result replaces mContacts and
     * filterList. A network failure falls back to the local database load.
     */
    private void filledFriendsDataFromServer(final boolean flag) {
        RequestParams params = new RequestParams();
        String userId = UserProfileManager.getInstance().getCurrentUserId();
        params.put("userId", userId);
        SnapHttpClient.getDirect( UrlConstant.getFriendListUrl(),params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // The pull-down indicator is closed at the start of the success path, again at
                    // its end and in onFinish, so it closes even when JSON parsing throws part way
                    // through.
                    mPtrFrame.refreshComplete();
                    code = response.getString("code");
                    msg = response.getString("msg");
                    if("0".equals(code)){
                        List<ContactsInfoVO> friendList = new ArrayList<ContactsInfoVO>();
                        JSONArray friendArray = MyJsonUtils.getJSONArray(response,"friends");
                        if(friendArray!=null) {
                            for (int i = 0; i < friendArray.length(); i++) {
                                JSONObject jsonObject = friendArray.getJSONObject(i);
                                ContactsInfoVO friendContactVO = ContactUtils.createContactByPersonal(MyJsonUtils.fromJson(jsonObject.toString(), PersonalInfoVO.class));

                                if (friendContactVO != null) {
                                    String userName = friendContactVO.getUserName();
                                    String sort = "";
                                    if (NMafStringUtils.isNotEmpty(userName)) {
                                        final String pinyin = ChineseToPinyin.getPingYin(userName);
                                        // The sort letter is the upper-cased first pinyin
                                        // character of the name. Example: a name whose pinyin
                                        // begins "li" gets "L". An empty name, or one whose first
                                        // character is not A to Z after upper-casing, gets "#".
                                        sort = pinyin.substring(0, 1).toUpperCase();//取第一个字的拼音
                                    }
                                    // 正则表达式，判断首字母是否是英文字母
                                    if (sort.matches("[A-Z]")) {
                                        friendContactVO.setSortLetters(sort.toUpperCase());
                                    } else {
                                        friendContactVO.setSortLetters("#");
                                    }
                                    friendList.add(friendContactVO);
                                }
                            }

                            // Increments the load counter so that any database load still running
                            // is ignored when its message 1 arrives after this server result.
                            mFriendsLoadSeq++;
                            mContacts.clear();
                            mContacts.addAll(friendList);
                            filterList.clear();
                            filterList.addAll(mContacts);
                            initSections(mContacts);
                            Collections.sort(mContacts, pinyinComparator);
                            // Every caller shown passes true: the list is redrawn and "first" is
                            // stored as false in the "config" preferences.
                            if(flag) {
                                refreshContactsList("", mContacts);
                                sp = SnapApplication.context.getSharedPreferences("config", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("first", false);
                                editor.commit();
                            }else{
                                Message mMsg = new Message();
                                mMsg.what = 2;
                                mHandler.sendMessage(mMsg);
                            }
                        }else{
                            Message mMsg = new Message();
                            mMsg.what = 3;
                            mMsg.obj = msg;
                            mHandler.sendMessage(mMsg);
                        }
                    }
                    mPtrFrame.refreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(Throwable error, String content) {
                Message mMsg = new Message();
                mMsg.what = 4;
                mHandler.sendMessage(mMsg);
                // On network failure the list is reloaded from the local database, which also
                // takes a new load number.
                filledFriendsData();
            }

            @Override
            public void onFinish() {
                mPtrFrame.refreshComplete();
            }
        });



    }

    /**
     * An empty filter needs no request: it shows a sorted copy of mContacts, which also becomes
     * filterList. A non-empty filter asks the search service for the given page, and the reply
     * either replaces or extends filterList depending on pullUpFlag.
     */
    private void filterDataFromServer(final String filterStr, final int page){
        List<ContactsInfoVO> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList.clear();
            filterDateList.addAll(mContacts);
            Collections.sort(filterDateList, pinyinComparator);
            filterList.clear();
            filterList.addAll(filterDateList);
            refreshContactsList(filterStr, filterDateList);
        }else{
            RequestParams params = new RequestParams();
            params.put("q", filterStr);
            ImHelper.getImHttpClient().get(UrlConstant.getImSearchUrl(page), params, new JsonHttpResponseHandler(){
                @Override
                public void onStart() {
                    // A loading dialog is shown only for the first page. Pull-up paging relies on
                    // the pull-to-refresh footer instead.
                    if(!pullUpFlag){
                        showLoading();
                    }
                }


                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    // A response is used only if the box still holds the text it was asked for, so
                    // a slow answer to older text cannot replace newer results. Ignored responses
                    // also leave searchPage unchanged.
                    if(NMafStringUtils.equals(filterStr, mSearchEditText.getText().toString())) {
                        searchPage++;
                        // A first page replaces filterList. A pull-up page is appended to what is
                        // already shown.
                        if(!pullUpFlag) {
                            filterList.clear();
                        }
                        try {
                            String code = MyJsonUtils.getString(response,"code");
                            if("0".equals(code)){
                                JSONArray mJsonArray = response.getJSONArray("users");
                                List<ContactsInfoVO> dataList = new ArrayList<ContactsInfoVO>();
                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                                    JSONObject mObject = (JSONObject) mJsonArray.get(i);
                                    String userId = mObject.getString("id");
                                    contactsInfoVO.setUserId(userId);
                                    String userName = mObject.getString("name");
                                    contactsInfoVO.setUserName(userName);
                                    contactsInfoVO.setPos(MyJsonUtils.getString(mObject, "position"));
                                    contactsInfoVO.setDeptInfos(MyJsonUtils.getString(mObject, "dept"));
                                    // Search results get their sort letter from
                                    // ContactUtils.getSortLetter, not from the pinyin step used
                                    // for friends.
                                    contactsInfoVO.setSortLetters(ContactUtils.getSortLetter(userName));
                                    dataList.add(contactsInfoVO);
                                }

                                //判断是否有更多数据
                                if(dataList.size() < Constant.SEARCH_CONTACT_NUM){
                                    moreDataFlag = false;
                                }
                                // Only this page is sorted before it is appended, and the rows
                                // from earlier pages keep their order.
                                Collections.sort(dataList, pinyinComparator);
                                filterList.addAll(dataList);
                                refreshContactsList(filterStr, filterList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }



                @Override
                public void onFailure(Throwable error, String content) {
                    if(TextUtils.isEmpty(content)){
                        SnapToast.showToast(SnapApplication.context,"获取失败");
                    }else{
                        SnapToast.showToast(SnapApplication.context,content);
                    }
                }

                @Override
                public void onFinish() {
                    // Closes whatever this request opened: the loading dialog for a first page, or
                    // the pull-up footer for paging.
                    if(!pullUpFlag) {
                        hideLoading();
                    }else {
                        mPtrFrame.refreshComplete();
                    }
                }
            });
        }
    }

    public void refreshContactsList(final String searchStr, final List<ContactsInfoVO> listContact) {
        // Callers include background threads and HTTP callbacks, so all view changes are posted to
        // the UI thread. Nothing is done once the fragment is no longer attached.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty searchStr means full-list mode, with the shortcut header back on top.
                // Search mode removes the header so results start at the first row. The header
                // count checks stop it from being added twice or removed when absent.
                if (TextUtils.isEmpty(searchStr)) {
                    isSearchFlag = false;
                    if(mPinnedHeaderListView.getHeaderViewsCount() == 0) {
                        mPinnedHeaderListView.addHeaderView(mListViewHead);
                    }
                } else {
                    isSearchFlag = true;
                    if(mPinnedHeaderListView.getHeaderViewsCount() > 0) {
                        mPinnedHeaderListView.removeHeaderView(mListViewHead);
                    }
                }

                // A new adapter is made on every call and wraps the given list itself, so later
                // changes to mContacts or filterList reach it directly.
                mContactsAdapter = new ContactsAdapter(mView.getContext(), listContact);

                //如果当前为搜索状态
                if (!TextUtils.isEmpty(searchStr)) {
                    sideBar.setVisibility(View.GONE);
                    mContactsAdapter.setIsSearchResult(true);
                    mContactsAdapter.setShowHeader(false);
                    mContactsAdapter.setSearchStr(searchStr);
                } else {
                    sideBar.setVisibility(View.VISIBLE);
                }
                mPinnedHeaderListView.setAdapter(mContactsAdapter);//联系人列表
                //上拉分页保持列表位置
                if(pullUpFlag && firstVisiblePostion >=0) {
                    mPinnedHeaderListView.setSelection(firstVisiblePostion + 1);
                }

                // The no-results text appears only for an empty search result, not for an empty
                // friend list.
                if(!TextUtils.isEmpty(searchStr) && listContact.size()==0) {
                    tvNofriends.setVisibility(View.VISIBLE);
                }else{
                    tvNofriends.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * 根据首字母导航时，构建需要的首字母导航数组
     */
    private void initSections(List<ContactsInfoVO> contactList) {
        // Maps each sort letter to the index of its last occurrence, because put overwrites
        // earlier entries. Any starred friend adds the star-friend title first. Example: letters
        // B, A, #, A with one starred friend give sections star-friend, A, B, #.
        alphaIndexer = new HashMap<String, Integer>();
        boolean hasStarFriend = false;
        int length = contactList.size();
        for (int i = 0; i < length; i++) {
            //联系人列表中首字母
            ContactsInfoVO infoVO = contactList.get(i);
            String firstChar = infoVO.getSortLetters();
            alphaIndexer.put(firstChar, i);
            if (infoVO.getStarFriend()) hasStarFriend = true;
        }

        Set<String> keys = alphaIndexer.keySet();
        Iterator<String> it = keys.iterator();

        ArrayList<String> keyList = new ArrayList<String>();

        while (it.hasNext()) {
            String sectionChar = it.next();
            // "#" is left out of the sorted letters so it can be placed last below.
            if (!NMafStringUtils.equals(sectionChar, "#")) {
                keyList.add(sectionChar);
            }
        }
        Collections.sort(keyList);

        if (hasStarFriend)
            keyList.add(0, "星标好友");

        // The array is one slot longer than the letter list. toArray fills the leading slots, and
        // "#" goes into the last slot. An empty contact list therefore gives the sections array
        // ["#"].
        sections = new String[keyList.size() + 1];
        keyList.toArray(sections);
        //# 放在最后
        sections[sections.length - 1] = "#";
    }

    /**
     * 保存联系人到本地数据库中
     */
    private void saveInfoToDB(List<ContactsInfoVO> mContacts) {
        mContactsDao.add(mContacts);
    }

    //我所在的部门
    public void loadMydeptsData() {
        RequestParams params = new RequestParams();
        String url = "dept/mydepts";
        SnapHttpClient.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    JSONArray organizationsArray = MyJsonUtils.getJSONArray(response, "result");
                    if (organizationsArray != null) {
                        myDeptsCount = organizationsArray.length();
                        if(myDeptsCount==1){
                            JSONObject jsonObject = organizationsArray.getJSONObject(0);
                            String deptId = MyJsonUtils.getString(jsonObject, "deptId");
                            ContactUtils.goToOrganizationList(getActivity(),deptId);
                        }else{
                            ContactUtils.goToMyDeparts(getActivity());
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                if (getActivity() != null) {
                    SnapToast.showToast(getActivity(), R.string.request_error);
                }
            }

            @Override
            public void onFinish() {
            }
        });

    }


    //外部组织
    public void loadExternalDeptsData() {
        RequestParams params = new RequestParams();
        String url = "dept/outer";
        SnapHttpClient.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ExternalDeptsActivity.class);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                if (getActivity() != null) {
                    SnapToast.showToast(getActivity(), R.string.request_error);
                }
            }

            @Override
            public void onFinish() {
            }
        });

    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.ll_dept) {
            requestCertifyState(true);
        } else if (viewID == R.id.ll_group) {
            requestCertifyState(false);
        }else if (viewID == R.id.talk_group) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), GroupListActivity.class);
            startActivity(intent);
        } else if (viewID == R.id.ll_external) {
            loadExternalDeptsData();
        } else if (viewID == R.id.ll_contact) {
            loadExternalDeptsData();
        } else if (viewID == R.id.ll_new_friend || viewID == R.id.rl_friend) {
            ContactUtils.goToFriendRequestListActivity(getActivity());
            // Opens the request list and marks requests as read. When that succeeds, both badges
            // are set to zero and the plain new-friend row replaces the avatar grid.
            ContactUtils.setReadFriendRequest(getActivity(), new SnapCallBack() {
                @Override
                public void onSuccess(Object data) {
                    ContactUtils.displayAllUnRead(1, 0, MainTabActivity.contactTabTxt);
                    ContactUtils.displayUnRead(0, friendTabText);
                    friendLayout.setVisibility(View.GONE);
                    llNewFriend.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(int code, String error) {
                }
            });
        } else if (viewID == R.id.mobile_contacts) {
            ContactUtils.goToMobileContactActivity(getActivity());
        } else if (viewID == R.id.officialAccount) {
            OfficialAccountsListActivity.actionStartActivity(getActivity());
        }
    }


    /**
     * 获取认证信息，如果已经认证进入组织架构列表
     */
    private void requestCertifyState(final boolean isDept) {
        final RequestParams params = new RequestParams();
        String userId = UserProfileManager.getInstance().getCurrentUserId();
        params.put("userId", userId);
        SnapHttpClient.postDirect(UrlConstant.getWenLianAuthenStateUrl(), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                String code = null;
                try {
                    code = response.getString("code");
                    if (TextUtils.equals("0", code)) {
                        // The integer is turned into a string before comparing, so only the exact
                        // value 1 counts as certified.
                        String authentication = String.valueOf(response.getInt("authentication"));

                        // 1：有认证
                        if (TextUtils.equals(authentication, "1")) {
                            if (isDept) {
                                loadMydeptsData();
                            } else {
                                ContactUtils.goToOrganizationList(getActivity(),"");
                            }

                        // 未认证
                        } else {
                            // The second request shows its own loading dialog, because the first
                            // one was already hidden when its response arrived.
                            SnapHttpClient.postDirect(UrlConstant.getMemCertifyStateUrl(), null, new JsonHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    showLoading();
                                }

                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    hideLoading();
                                    MemCertifyResponse responseVO = MyJsonUtils.fromJson(response.toString(), MemCertifyResponse.class);
                                    // If the response cannot be parsed or its code is not "0",
                                    // nothing is shown and the user stays on this screen.
                                    if (responseVO != null && TextUtils.equals(responseVO.getCode(), "0")) {
                                        boolean isCertify = false;

                                        List<MemCertifyStateResponse> stateRespList = responseVO.getWenlianAuthc();
                                        if (stateRespList != null && !stateRespList.isEmpty()) {
                                            for (MemCertifyStateResponse stateResp : stateRespList) {
                                                if (stateResp.getStatus() == 1) {
                                                    isCertify = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (isCertify) {
                                            if (isDept) {
                                                loadMydeptsData();
                                            } else {
                                                ContactUtils.goToOrganizationList(getActivity(),"");
                                            }

                                        } else {
                                            Intent intent = new Intent(getActivity(), WenLianCertifyActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    hideLoading();
                                    SnapToast.showToast(getActivity(), getString(R.string.network_error));
                                }
                            });
                        }
                    } else {
                        // A non-zero code from the first service shows the server's "msg" text as
                        // a toast.
                        SnapToast.showToast(getActivity(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                SnapToast.showToast(getActivity(), getString(R.string.network_error));
            }
        });
    }





    /**
     * Each text change resets paging to page 1 with more data expected and no pull-up in progress.
     * Non-empty text puts a new ContactSearchFragment in place of any earlier one. Empty text
     * shows the local friend list again.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchPage = 1;
            pullUpFlag = false;
            moreDataFlag = true;
            searchStr = s.toString();
            if(!TextUtils.isEmpty(s)){
                mPtrFrame.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                if(contactSearchFragment != null){
                    transaction.remove(contactSearchFragment);
                }
                contactSearchFragment = ContactSearchFragment.getInstance(s.toString(), type);
                transaction.add(R.id.contentLayout, contactSearchFragment);
                transaction.commit();
            }else{
                mPtrFrame.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                tvNofriends.setVisibility(View.GONE);
                filterDataFromServer("", searchPage);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Given a non-empty list of unread requests, sets the contact tab badge and the new-friend
     * badge to its size and shows the avatar grid. A null or empty list changes nothing.
     */
    @UIEventHandler(UIEventType.GetUnReadFriendRequest)
    public void eventOnGetUnReadFriendRequest(UIEvent uiEvent) {
        List<ContactsInfoVO> friendList = (List<ContactsInfoVO>) uiEvent.getData("friendlist");
        if (friendList != null && friendList.size() > 0) {
            int count = friendList.size();
            ContactUtils.displayAllUnRead(1, count, MainTabActivity.contactTabTxt);
            ContactUtils.displayUnRead(count, friendTabText);
            setMembers(friendList);
        }
    }


    @UIEventHandler(UIEventType.GetUnReadGroupApply)
    public void eventOnGetUnReadGroupApplyRequest(UIEvent uiEvent) {
        // The same unread count goes both to the contact tab badge and to the badge on the group
        // entry in the header.
        int unReadCount = (Integer) uiEvent.getData("unReadCount");
        ContactUtils.displayAllUnRead(2, unReadCount, MainTabActivity.contactTabTxt);
        ContactUtils.displayUnRead(unReadCount, mGroupUnReadTv);
    }

    /**
     * 好友请求被接受，重新加载好友列表
     *
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent uiEvent) {
        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) uiEvent.getData("data");

        // An accepted friend request reloads the whole list from the server, which also makes any
        // database load still running stale.
        filledFriendsDataFromServer(true);
    }

    /**
     * 有好友被删除，重新查询
     *
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent uiEvent) {
        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) uiEvent.getData("data");
        filledFriendsDataFromServer(true);
    }

    /**
     * 更新好友数据
     *
     * @param uiEvent
     */
    @UIEventHandler(UIEventType.UpdateLocalContactInfo)
    public void eventOnUpdateLoaclContact(UIEvent uiEvent) {
        // Reloads only from the local database and does not contact the server.
        filledFriendsData();
    }

    /**
     * register grid view items
     * @param members
     */
    public void setMembers(List<ContactsInfoVO> members)
    {
        friendLayout.setVisibility(View.VISIBLE);
        llNewFriend.setVisibility(View.GONE);
        List<SnapIconTextGridView.MyItem> gridItems = new ArrayList<SnapIconTextGridView.MyItem>();
        for(int i = 0; i < members.size() && i < MAX_SHOW_MEMBERS; ++ i) {
            ContactsInfoVO friendInfo = members.get(i);
            SnapIconTextGridView.MyItem mi = new SnapIconTextGridView.MyItem();
            gridItems.add(mi);
            mi.setData(friendInfo);
            // Each avatar URL is built from the requester's user id, and the item keeps the
            // ContactsInfoVO as its data.
            mi.setImg(UrlConstant.getUserAvatarUrlSmall(friendInfo.getUserId()));
            mi.setTitle(friendInfo.getUserName());
            mi.setClickable(false);
        }

        //禁用点击
        mNewFriendGrieView.setClickable(false);
        mNewFriendGrieView.setPressed(false);
        mNewFriendGrieView.setEnabled(false);
        mNewFriendGrieView.clearData();
        mNewFriendGrieView.addAllItems(gridItems);
        mNewFriendGrieView.notifyDataSetChanged();
    }


    SnapIconTextGridView.MyItem.OnItemClickListener memberClickListener =
            new SnapIconTextGridView.MyItem.OnItemClickListener() {
                @Override
                public void onClick(View convertView, SnapIconTextGridView.MyItem item) {
                    ContactUtils.goToFriendRequestListActivity(getActivity());
                    ContactUtils.setReadFriendRequest(getActivity(), new SnapCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            ContactUtils.displayAllUnRead(1, 0, MainTabActivity.contactTabTxt);
                            ContactUtils.displayUnRead(0, friendTabText);
                            friendLayout.setVisibility(View.GONE);
                            llNewFriend.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(int code, String error) {
                        }
                    });
                }
            };

}
