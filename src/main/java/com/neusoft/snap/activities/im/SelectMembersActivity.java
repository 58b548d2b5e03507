/*
 * Lets the user pick people, and in forward mode also recent chats and groups, then hands the pick
 * to SelectMembersUtils listeners or to its confirm handler. Intent extras choose the mode.
 * Forward mode shows recent chats plus separate contact and group search panels. Add-friend mode
 * turns a tapped contact into a detail-page visit. The default mode loads friends from the local
 * database on a worker thread and from the server, and shows them in a letter-sectioned list with
 * a side bar. The selection lives in lstCurrentSelectMembers and the userId-to-flag map mMap,
 * which the list adapter, the bottom bar and the sub-activities started for results all read or
 * replace. Typing runs filterData, which pages server searches and feeds refreshContactsList,
 * while MyHandler installs adapters on the main thread after background loads.
 */
package com.neusoft.snap.activities.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.department.ExternalDeptsActivity;
import com.neusoft.snap.activities.department.MyDeptListActivity;
import com.neusoft.snap.activities.department.NewOrgMemberListActivity;
import com.neusoft.snap.activities.department.OrganizationListActivity;
import com.neusoft.snap.activities.qrcode.QrcodeCaptureActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.activities.search.SearchContactActivity;
import com.neusoft.snap.adapters.ContactSearchAdapter;
import com.neusoft.snap.adapters.RecentChatAdapter;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyResponse;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyStateResponse;
import com.neusoft.snap.certify.WenLianCertifyActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.search.group.SearchGroupActivity;
import com.neusoft.snap.search.group.SearchGroupAdapter;
import com.neusoft.snap.search.group.SearchGroupModel;
import com.neusoft.snap.search.group.SearchGroupModelImpl;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.ChineseToPinyin;
import com.neusoft.snap.utils.IntentUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.PinyinComparator;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.views.SectionedBaseAdapter;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler2;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PullToRefreshHeader;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.unistrong.yang.zb_permission.Permission;
import com.unistrong.yang.zb_permission.ZbPermission;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：选择成员
 */
public class SelectMembersActivity extends NmafFragmentActivity implements View.OnClickListener
        , RecentChatAdapter.OnItemClickListenerCallBack, SearchGroupAdapter.OnSearchGroupItemClickListener
        , ContactSearchAdapter.OnSearchContactItemClickListener {

    /**
     * 选择成员的请求码
     */
    public static final int ACTIVITY_REQ_CODE_GET_MEMBERS = 10;

    /**
     * 搜索选择成员的请求码
     */
    public static final int ACTIVITY_REQ_CODE_SEARCH_GET_MEMBERS = 11;

    /**
     * 扫一扫的请求码
     */
    public static final int ACTIVITY_REQ_CODE_QRCODE = 12;

    /**
     * Request code whose OK result, carrying extra "cmd" equal to 1, reopens the QR scanner under
     * ACTIVITY_REQ_CODE_QRCODE; any other cmd value or a null data intent does nothing.
     */
    public static final int ACTIVITY_REQ_CODE_QRCODE_RESULT = 13;

    private static final int SCAN_REQUEST_CODE = 101;

    /**
     * 是否显示扫一扫
     */
    public static final String SCAN_BUNDLE_KEY = "SCAN_BUNDLE_KEY";

    /**
     * 是否选择部门
     */
    public static final String IS_SELECT_DEPT_KEY = "IS_SELECT_DEPT_KEY";
    /**
     * 最近聊天对象适配器
     */
    private RecentChatAdapter mRecentChatAdapter;

    /**
     * Friend list behind the default mode. The database path replaces this reference with its own
     * list, while the server path clears and refills whichever list it points at then, so an
     * adapter built directly on it sees those changes.
     */
    private List<ContactsInfoVO> mContacts = new ArrayList<ContactsInfoVO>();

    /**
     * Rebuilt whenever the visible rows change, in handler message 1 and in refreshContactsList;
     * onCreate installs a first one, so the null checks in filterData pass once the screen exists.
     */
    private ContactAdapter mContactAdapter;

    /**
     * Shared "no result" text; hidden for an empty query and shown by setSearchNoResultView only
     * when both the contact and the group no-result flags are set.
     */
    private TextView mNoResultTV;

    private PinnedHeaderListView mPinnedHeaderListView;

    /**
     * Section letters used by ContactAdapter and the side bar: the sorted distinct sort letters
     * with "#" always last, rebuilt by initSections. Adapters read this outer field live, so every
     * initSections call changes the sections of the adapter currently on screen.
     */
    private String[] sections = new String[]{};

    private PinyinComparator pinyinComparator;

    private SearchEditText mSearchEditText;

    SelectMembersBottomView selectMembersBottom;

    /**
     * Running selection, shown in the bottom bar and passed to sub-activities as
     * "mySelectUserVOs". onActivityResult replaces the reference with the list they return, so no
     * code may keep the old list across a sub-activity.
     */
    private ArrayList<SelectBaseVO> lstCurrentSelectMembers = new ArrayList<>();

    /**
     * Maps a userId, or a targetId for non-contact entries, to its selected flag; ContactAdapter
     * draws a green icon for true and a dark one for false or no entry. Keys outlive adapter
     * rebuilds, so a selection survives a new search.
     */
    private HashMap<String, Boolean> mMap = new HashMap<String, Boolean>();
    private SideBar mSideBar;

    /**
     * Read from SCAN_BUNDLE_KEY; decides whether the scan row in the list header is visible.
     */
    private boolean mHaveScan;

    /**
     * Read from IS_SELECT_DEPT_KEY. When true, handler message 1 leaves the friend list
     * uninstalled, and the department and organization rows open their pages directly instead of
     * checking certification first.
     */
    private boolean mIsSelectDept;

    /**
     * Per section and position flag for rows whose user is in getExcludeUserIds. Every
     * ContactAdapter constructor reallocates it, rows set it while they are bound, and nothing
     * clears it for that adapter.
     */
    private boolean[][] isGroupMem;
    /**
     * Group whose exit or membership-change events open a dialog; onCreate takes it from
     * SelectMembersUtils when that value is non-empty.
     */
    private String currentGroupId;

    /**
     * Created in onCreate on the main thread, so both runnables posted to it and messages sent to
     * it from worker threads run on the main looper.
     */
    private Handler mHandler;

    /**
     * Header holding the scan, department, organization, external, contact and friend rows. It
     * sits above the list while no query is active; refreshContactsList detaches it while search
     * results are shown and re-attaches it when the query is cleared.
     */
    private View mListViewHead;
    private View mScanLayout;

    /**
     * Raised when the contact search yields nothing or fails; reset at the start of each non-empty
     * query.
     */
    private boolean mSearchContactNoResult = false;
    /**
     * Counterpart flag for the forward-mode group search; only that search raises it.
     */
    private boolean mSearchGroupNoResult = false;
    private ListView mRecentListView;
    private List<RecentChatVO> mRecentChatVOList = new ArrayList<RecentChatVO>();
    /**
     * Message code for "recent chats loaded"; it has to stay different from 1, which MyHandler
     * treats as "friends loaded".
     */
    private static int TAG_REFRESH_RECENT_CHAT = 2;
    /**
     * Forward mode starts in single select, where a tap goes straight to the listener. The right
     * title button clears it for multi select, a members result from a sub-screen also clears it,
     * and the left title button restores it and empties the selection.
     */
    private boolean singleSelectFlag = true;

    private View mSearchContactLayout;
    private ListView mSearchContactsListView;
    private View mSearchMoreGroupLView;
    private RelativeLayout mSarchMoreContactRL;
    private TextView mContactTip;
    private ContactSearchAdapter mSearchContactAdapter;

    /**
     * Rows behind the contact adapter: a copy of mContacts for an empty query, otherwise the
     * accumulated search pages. The side bar rebuilds sections from it.
     */
    private List<ContactsInfoVO> filterList = new ArrayList<>();

    private View mSearchGroupLayout;
    private ListView mSearchGroupListView;
    private SearchGroupAdapter mSearchGroupAdapter;

    private TextView mGroupTip;
    private View mForwardSearchLayout;

    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Department count from the last "dept/mydepts" reply; a count of exactly 1 sends the user
     * straight into that department.
     */
    private int mDeptsCount = 0;
    private SnapTitleBar mTitleBar;
    /**
     * Current user's type; type 1 leaves only the "more contacts" row among the organization
     * entries of the header.
     */
    private int type = 0;
    /**
     * Whether the current user has outside contacts; in the organization layout it decides whether
     * the external row appears.
     */
    private boolean isHasOuters = false;

    /**
     * Add-friend mode: friends are not preloaded, rows hide the select icon and open a contact
     * detail page, and search uses the general search URL.
     */
    private boolean isAddFriendMode = false;
    /**
     * Forward mode: recent chats replace the friend list, and each search queries groups as well
     * as contacts.
     */
    private boolean isForwardMode = false;

    /**
     * When false, every organization row, both separators and the contact tip are hidden in the
     * header.
     */
    private boolean isDisplayOrganization = true;

    /**
     * When true, the header's organization rows are hidden, and searches outside add-friend mode
     * go to the friend search URL.
     */
    private boolean isFriendChatOnly = false;

    /**
     * Set when the footer starts loading more and cleared by each new query; filterData copies it
     * at send time to choose between appending and replacing the rows.
     */
    private boolean pullUpFlag = false;//是否上拉加载更多标识
    private boolean moreDataFlag = true;//是否有更多数据标识
    /**
     * checkCanDoLoadMore allows a pull-up only while this is true, that is while the list shows
     * server search results.
     */
    private boolean searchResultFlag = false;//是否为搜索结果
    private String searchStr;//搜索关键字
    /**
     * Reset to 1 for each new query and incremented for each response accepted for the current
     * text, so the next pull-up requests the following page.
     */
    private int searchPage = 1;//搜索返回数据页数
    /**
     * After an appended page rebuilds the adapter, refreshContactsList reselects one row past this
     * value to keep the user near the same place.
     */
    private int firstVisiblePostion = -1;//当前滚动位置
    /**
     * Full contact results of the last forward-mode search; only the first
     * Constant.SEARCH_DEFAULT_SHOW_COUNT are shown, and the whole list goes to
     * SearchContactActivity.
     */
    private List<ContactsInfoVO> mSearchContactList = new ArrayList<>();
    /**
     * Full group results of the last forward-mode search, handed to SearchGroupActivity by the
     * "more" row.
     */
    private List<TalkGroupVO> mSearchGroupList = new ArrayList<>();
    /**
     * Set by the server callback before it replaces the list; the database runnable checks it and
     * returns, so a database result arriving later never overwrites server data.
     */
    private boolean mServerFriendsLoaded = false;//服务器好友数据是否已到



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The confirm handler skips the save while this static flag is true, so each new screen
        // starts with it cleared.
        sHasClickedOkBtn = false;

        // Modes are read before setContentView because initView and initListeners both branch on
        // isForwardMode.
        isAddFriendMode = SelectMembersUtils.isAddFriendMode(getIntent());
        isForwardMode = SelectMembersUtils.isForwardMode(getIntent());

        setContentView(R.layout.activity_select_members);
        // Registers this screen in SelectMembersUtils; onDestroy clears that stack again.
        SelectMembersUtils.addToActivityStacks(this);
        mHandler = new MyHandler(this);
        pinyinComparator = new PinyinComparator();
        // initView must run before initListeners, which attaches to the views and forward-mode
        // adapters that initView creates.
        initView();
        initListeners();
        // The adapter needs mPinnedHeaderListView, which initView assigns. It starts with the
        // empty mContacts and is replaced once the friends have loaded.
        // 用副本：服务器回调先于数据库线程时会往 mContacts 里加人，旧适配器不能跟着变
        mContactAdapter = new ContactAdapter(SelectMembersActivity.this, new ArrayList<ContactsInfoVO>(mContacts));
        mPinnedHeaderListView.setAdapter(mContactAdapter);
        selectMembersBottom.updateListView(lstCurrentSelectMembers);
        // Three load paths: forward mode reads recent chats; the default mode starts the database
        // read and the server request together, and mServerFriendsLoaded settles which result
        // wins; add-friend mode loads nothing and fills the list only from searches.
        if (isForwardMode) {
            getRecent();
        } else if (!isAddFriendMode) {
            filledFriendsData();
            filledFriendsDataFromServer();
        }
        if (NMafStringUtils.isNotEmpty(SelectMembersUtils.getCurrentGroupID())) {
            currentGroupId = SelectMembersUtils.getCurrentGroupID();
        }
        Intent intent = getIntent();
        // A missing extra keeps mHaveScan false, which hides the scan row.
        if (intent.hasExtra(SCAN_BUNDLE_KEY)) {
            mHaveScan = intent.getBooleanExtra(SCAN_BUNDLE_KEY, false);
        }
        int i = mHaveScan ? View.VISIBLE : View.GONE;
        mScanLayout.setVisibility(i);
        //是否选择部门
        if (intent.hasExtra(IS_SELECT_DEPT_KEY)){
            mIsSelectDept =  intent.getBooleanExtra(IS_SELECT_DEPT_KEY, false);
        }
    }

    private List<String> selectUserIds = new ArrayList<String>();
    /**
     * Ids to show as already chosen; initCurrentSelect matches them against mContacts. The result
     * is never null.
     */
    public List<String> getSelectUserIds(){
        if (selectUserIds == null){
            selectUserIds = this.getIntent().getStringArrayListExtra("mySelectUserIds");
        }
        if (selectUserIds == null){
            selectUserIds = new ArrayList<String>();
        }
        return selectUserIds;
    }


    private ArrayList<String> excludeUserIds = null;
    /**
     * Ids that cannot be chosen, read from "myExcludeUserIds" on the first call and cached, with
     * an empty list when the extra is absent. ContactAdapter calls this for every row it binds.
     */
    public ArrayList<String> getExcludeUserIds(){
        if (excludeUserIds == null){
            excludeUserIds = this.getIntent().getStringArrayListExtra("myExcludeUserIds");
        }
        if (excludeUserIds == null){
            excludeUserIds = new ArrayList<String>();
        }
        return excludeUserIds;
    }




    /*
    * 群组变化的对话框显示
    * */
    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent evt) {
        // Reacts only to the group being edited here; TextUtils.equals treats two nulls as equal,
        // so with no current group an event without "groupId" also matches.
        String notifyMsg = (String) evt.getData("group_exit_reason_msg");
        String id = (String) evt.getData("groupId");

        if (TextUtils.equals(id, currentGroupId)) {
            showGroupChangeInfoDialog(notifyMsg);
        }
    }

    /*
   * 群组成员变化的对话框显示
   * */
    @UIEventHandler(UIEventType.GroupMemChangeMsg)
    public void eventOnGroupMemChange(UIEvent evt) {

        // Same group match as the exit event, but the dialog text is a fixed string resource
        // instead of event data.
        String id = (String) evt.getData("groupId");

        if (TextUtils.equals(id, currentGroupId)) {
            String notifyMsg = getString(R.string.title_group_member_changed);
            showGroupChangeInfoDialog(notifyMsg);
        }
    }

    /*
    * 从Intent获取Title
    * */
    String getMyTitleFromIntent() {
        // Returns null when "myTitle" is absent; initView then keeps the layout's own title.
        return getIntent().getStringExtra("myTitle");
    }

    /**
     * 功能描述：初始化界面控件
     */
    private void initView() {

        //如果有title，则添加到TitleBar，没有title则不添加
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        String title = getMyTitleFromIntent();
        if (title != null) {
            mTitleBar.setTitle(title);
        }

        // Pull frame around the pinned list; initListeners enables only its load-more footer,
        // never refresh.
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.select_ptr_layout);

        mPinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.addgroupmember_list);
        mRecentListView = (ListView) findViewById(R.id.recent_list);
        mSearchEditText = (SearchEditText) findViewById(R.id.addgroupmem_filter_edit);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);

        if (lstCurrentSelectMembers != null && lstCurrentSelectMembers.size() > 0) {
            selectMembersBottom.updateListView(lstCurrentSelectMembers);
        }
        mNoResultTV = (TextView) findViewById(R.id.title_layout_no_groupmember);

        mForwardSearchLayout = findViewById(R.id.forward_search_layout);

        // 加载列表头部的部门和好友View
        mListViewHead = LayoutInflater.from(getActivity()).inflate(R.layout.select_members_listview_head, null);

        // The scan row lives in this header; onCreate sets its visibility from SCAN_BUNDLE_KEY
        // after the header is built.
        mScanLayout = mListViewHead.findViewById(R.id.select_scan);

        View vgContactTip = mListViewHead.findViewById(R.id.contact_tip);
        View vgMyDept = mListViewHead.findViewById(R.id.ll_dept);
        vgMyDept.setOnClickListener(this);

        View vgOrgization = mListViewHead.findViewById(R.id.ll_group);
        vgOrgization.setOnClickListener(this);
        View vgExternalDept = mListViewHead.findViewById(R.id.ll_external);
        vgExternalDept.setOnClickListener(this);
        View vgContact = mListViewHead.findViewById(R.id.ll_contact);
        vgContact.setOnClickListener(this);

        View spliterLineDept = mListViewHead.findViewById(R.id.spliter_line_dept);
        View spliterLineGroup = mListViewHead.findViewById(R.id.spliter_line_group);

        View vgMyFriend = mListViewHead.findViewById(R.id.ll_friend);
        View tvRencentTip = mListViewHead.findViewById(R.id.recent_tip);
        vgMyFriend.setOnClickListener(this);


        TextView tvExternalName = (TextView) mListViewHead.findViewById(R.id.ll_external_name);
        // The current user's type and outers flag, together with the two profile switches below,
        // decide which header rows are shown.
        type = UserProfileManager.getInstance().getCurrentUserInfo().getType();
        isHasOuters = UserProfileManager.getInstance().getCurrentUserInfo().isHasOuters();
        // 是否显示部门
        isDisplayOrganization = UserProfileManager.getInstance().isDisplayOrganization();
        // 是否仅好友聊天
        isFriendChatOnly = UserProfileManager.getInstance().isFriendChatOnly();

        // Visibility table: organization display off, or friend-only chat, hides every
        // organization row, both separators and the contact tip; type 1 shows only the "more
        // contacts" row; any other type shows department and organization, plus the external row
        // when the user has outers. Example: a user whose type is not 1 and who has no outers sees
        // department and organization, with the group separator hidden.
        if(isDisplayOrganization){
            if (isFriendChatOnly) {
                vgContactTip.setVisibility(View.GONE);
                vgMyDept.setVisibility(View.GONE);
                vgOrgization.setVisibility(View.GONE);
                vgExternalDept.setVisibility(View.GONE);
                vgContact.setVisibility(View.GONE);

                spliterLineDept.setVisibility(View.GONE);
                spliterLineGroup.setVisibility(View.GONE);

            }else{
                if (type == 1) {
                    vgMyDept.setVisibility(View.GONE);
                    vgOrgization.setVisibility(View.GONE);
                    vgExternalDept.setVisibility(View.GONE);
                    vgContact.setVisibility(View.VISIBLE);
                    spliterLineDept.setVisibility(View.GONE);
                    spliterLineGroup.setVisibility(View.GONE);
                } else {
                    if (isHasOuters) {
                        vgMyDept.setVisibility(View.VISIBLE);
                        vgOrgization.setVisibility(View.VISIBLE);
                        vgExternalDept.setVisibility(View.VISIBLE);
                        vgContact.setVisibility(View.GONE);
                    } else {
                        vgMyDept.setVisibility(View.VISIBLE);
                        vgOrgization.setVisibility(View.VISIBLE);
                        vgExternalDept.setVisibility(View.GONE);
                        vgContact.setVisibility(View.GONE);
                        spliterLineGroup.setVisibility(View.GONE);
                    }
                }
            }
        }
        else {
            vgContactTip.setVisibility(View.GONE);
            vgMyDept.setVisibility(View.GONE);
            vgOrgization.setVisibility(View.GONE);
            vgExternalDept.setVisibility(View.GONE);
            vgContact.setVisibility(View.GONE);

            spliterLineDept.setVisibility(View.GONE);
            spliterLineGroup.setVisibility(View.GONE);
        }

        // Forward mode swaps the friend list for the recent chat list, moves the header there and
        // offers multi select on the right title button. The contact and group search panels and
        // their adapters are looked up only here, so they stay null in other modes, and each later
        // use sits behind isForwardMode or a null check.
        if (isForwardMode) {
            // 如果是转发
            mRecentListView.setVisibility(View.VISIBLE);
            mPtrFrame.setVisibility(View.GONE);
            mPinnedHeaderListView.setVisibility(View.GONE);
            vgMyFriend.setVisibility(View.VISIBLE);
            mRecentListView.addHeaderView(mListViewHead);
            mTitleBar.setRightLayoutText(getActivity().getString(R.string.multi_select));
            mSideBar.setVisibility(View.GONE);

            mSearchContactLayout = findViewById(R.id.search_contact_layout);
            mSearchContactsListView = (ListView) findViewById(R.id.im_search_contact_listview);
            mSarchMoreContactRL = (RelativeLayout) findViewById(R.id.im_search_more_contacts_rl);
            mContactTip = (TextView) findViewById(R.id.contact_tip);
            mSarchMoreContactRL.setOnClickListener(this);
            mSearchContactAdapter = new ContactSearchAdapter(getActivity(), true);
            mSearchContactsListView.setAdapter(mSearchContactAdapter);

            mSearchGroupLayout = findViewById(R.id.search_group_layout);
            mSearchGroupListView = (ListView) findViewById(R.id.im_search_group_listview);
            mSearchMoreGroupLView = findViewById(R.id.im_search_more_group_rl);
            mGroupTip = (TextView) findViewById(R.id.group_tip);
            mSearchMoreGroupLView.setOnClickListener(this);
            mSearchGroupAdapter = new SearchGroupAdapter(getActivity(), true);
            mSearchGroupListView.setAdapter(mSearchGroupAdapter);

        } else {
            // Outside forward mode the pinned friend list inside the pull frame is shown, and the
            // friend row and the recent tip are hidden.
            mRecentListView.setVisibility(View.GONE);
            mPtrFrame.setVisibility(View.VISIBLE);
            mPinnedHeaderListView.setVisibility(View.VISIBLE);
            vgMyFriend.setVisibility(View.GONE);
            tvRencentTip.setVisibility(View.GONE);
        }

        vgOrgization.setOnClickListener(this);
        // The header also goes onto the pinned list in every mode; refreshContactsList takes it
        // off for search results and puts it back when the query is cleared.
        mPinnedHeaderListView.addHeaderView(mListViewHead);
    }


    /**
     * Turns a tapped recent chat into a selectable VO: a "user" chat becomes a ContactsInfoVO
     * keyed by its target id, any other chat a TalkGroupVO with type "3" for "teamGroup" and "1"
     * otherwise. In single mode the VO goes straight to the listener; in multi mode selectedFlag
     * decides whether it is added or removed, and the bottom bar is refreshed either way.
     */
    @Override
    public void onRecentItemClickCallBack(RecentChatVO recentChatVO, boolean selectedFlag, boolean singleMode) {
        if (recentChatVO != null) {
            if (TextUtils.equals(recentChatVO.getMsgType(), "user")) {
                ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                contactsInfoVO.setTargetId(recentChatVO.getTargetId());
                contactsInfoVO.setUserId(recentChatVO.getTargetId());
                contactsInfoVO.setUserName(recentChatVO.getTargetName());
                contactsInfoVO.setTargetName(recentChatVO.getTargetName());
                contactsInfoVO.setTargetType(recentChatVO.getMsgType());
                contactsInfoVO.setAvatarUrl(UrlConstant.getUserAvatarUrlMiddle(recentChatVO.getTargetId()));
                if (singleMode) {
                    SelectMembersUtils.invokeListener(contactsInfoVO);
                } else {
                    if (selectedFlag) {
                        lstCurrentSelectMembers.add(contactsInfoVO);
                    } else {
                        // Deselection removes a freshly built VO, so it depends on List.remove
                        // finding the earlier entry through equals().
                        lstCurrentSelectMembers.remove(contactsInfoVO);
                    }
                }
            } else {
                TalkGroupVO talkGroupVO = new TalkGroupVO();
                talkGroupVO.setTargetId(recentChatVO.getTargetId());
                talkGroupVO.setTargetName(recentChatVO.getTargetName());
                String type = "1";
                if (TextUtils.equals(recentChatVO.getMsgType(), "teamGroup")) {
                    type = "3";
                }
                talkGroupVO.setType(type);
                String avatarUrl;
                // A non-empty avatar value is turned into a URL with the user-avatar builder;
                // otherwise the group avatar URL is built from the discussion group id.
                if (NMafStringUtils.isNotEmpty(recentChatVO.getAvatar())) {
                    avatarUrl = UrlConstant.getUserAvatarUrlMiddle(recentChatVO.getAvatar());
                } else {
                    avatarUrl = UrlConstant.getGroupAvatarUrl(recentChatVO.getDiscussionGroupId());
                }
                talkGroupVO.setAvatarUrl(avatarUrl);
                if (singleMode) {
                    SelectMembersUtils.invokeListener(talkGroupVO);
                } else {
                    if (selectedFlag) {
                        lstCurrentSelectMembers.add(talkGroupVO);
                    } else {
                        lstCurrentSelectMembers.remove(talkGroupVO);
                    }
                }
            }
            selectMembersBottom.updateListView(lstCurrentSelectMembers);
        }
    }

    /**
     * Acts only in select mode; there, single mode hands the group to the listener and multi mode
     * adds or removes it by selectedFlag before the bottom bar is refreshed.
     */
    @Override
    public void onGroupItemClickCallBack(TalkGroupVO talkGroup, boolean selectedFlag, boolean selectMode, boolean singleMode) {
        if (talkGroup != null) {
            if (selectMode) {
                if (singleMode) {
                    SelectMembersUtils.invokeListener(talkGroup);
                } else {
                    if (selectedFlag) {
                        lstCurrentSelectMembers.add(talkGroup);
                    } else {
                        lstCurrentSelectMembers.remove(talkGroup);
                    }
                }
                selectMembersBottom.updateListView(lstCurrentSelectMembers);
            }
        }
    }

    /**
     * Same flow as the group callback for searched contacts, with one extra rule: in single mode
     * the current user is refused with a toast, and neither the listener nor the bottom bar is
     * touched.
     */
    @Override
    public void onSearchContactItemClick(ContactsInfoVO contactsInfo, boolean selectedFlag, boolean selectMode, boolean singleMode) {
        if (contactsInfo != null) {
            if (selectMode) {
                if (singleMode) {
                    //如果是自己，toast提示自己不能转发给自己，直接返回
                    if (TextUtils.equals(contactsInfo.getUserId(), UserProfileManager.getInstance().getCurrentUserId())) {
                        SnapToast.showToast(getActivity(), getResources().getString(R.string.can_not_forward_to_self));
                        return;
                    }
                    SelectMembersUtils.invokeListener(contactsInfo);
                } else {
                    if (selectedFlag) {
                        lstCurrentSelectMembers.add(contactsInfo);
                    } else {
                        lstCurrentSelectMembers.remove(contactsInfo);
                    }
                }
                selectMembersBottom.updateListView(lstCurrentSelectMembers);
            }
        }
    }

    /**
     * Wires every view that initView built, so it must run after initView; the forward-mode search
     * adapters it registers exist only in that mode.
     */
    private void initListeners() {

        mScanLayout.setOnClickListener(this);

        // The pull header is installed and registered as a UI handler, but checkCanDoRefresh below
        // always returns false, so only the footer is ever pulled.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        PullToRefreshHeader header = new PullToRefreshHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        PullToRefreshHeader footer = new PullToRefreshHeader(getActivity());
        mPtrFrame.setFooterView(footer);
        // Refresh is always refused, and load more needs the base check to pass on the pinned list
        // instead of the frame's content view, another page to be expected and search results on
        // screen. A pull-up raises pullUpFlag and requests searchPage, which the last accepted
        // response has already advanced.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                pullUpFlag = true;
                filterData(searchStr, searchPage);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return super.checkCanDoLoadMore(frame, mPinnedHeaderListView, footer) && moreDataFlag && searchResultFlag;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }

        });

        mPinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Records the first visible row so refreshContactsList can restore the position
                // after a pull-up page.
                firstVisiblePostion = firstVisibleItem;
            }
        });


        // In forward multi select the left button means "back to single select": it clears the
        // selection and resets every forward adapter. In every other case it cancels the screen
        // with RESULT_CANCELED.
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForwardMode && !singleSelectFlag) {
                    singleSelectFlag = true;
                    mTitleBar.hideLeftText();
                    mTitleBar.setLeftLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.back_im, null));
                    mTitleBar.showRightLayout();
                    lstCurrentSelectMembers.clear();
                    selectMembersBottom.updateListView(lstCurrentSelectMembers);
                    if (mRecentChatAdapter != null) {
                        mRecentChatAdapter.setSingleMode(true);
                        mRecentChatAdapter.initCurrentSelected();
                    }
                    if (mSearchGroupAdapter != null) {
                        mSearchGroupAdapter.setSingleMode(true);
                        mSearchGroupAdapter.initCurrentSelected();
                    }
                    if (mSearchContactAdapter != null) {
                        mSearchContactAdapter.setSingleMode(true);
                        mSearchContactAdapter.initCurrentSelected();
                    }
                } else {
                    doCancel();
                }
            }
        });

        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Multi select can be entered only once the recent chat adapter exists, that is
                // after the recent list has loaded. The right button then stays hidden until the
                // left button restores single mode.
                if (isForwardMode && mRecentListView != null && mRecentChatAdapter != null) {
                    singleSelectFlag = false;
                    mRecentChatAdapter.setSingleMode(singleSelectFlag);
                    mTitleBar.hideRightLayout();
                    mTitleBar.setLeftLayoutText(getActivity().getString(R.string.cancel));

                    if (mSearchGroupAdapter != null) {
                        mSearchGroupAdapter.setSingleMode(false);
                    }
                    if (mSearchContactAdapter != null) {
                        mSearchContactAdapter.setSingleMode(false);
                    }
                }
            }
        });

        /**
         * 功能描述：确认按钮点击处理
         */
        selectMembersBottom.setSaveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the save while the static flag is set; onCreate clears it for each new
                // screen.
                if (!sHasClickedOkBtn) {
                    // lst is the same list object as the selection, not a copy, so the save sees
                    // the live selection.
                    ArrayList<SelectBaseVO> lst = lstCurrentSelectMembers;
                    SelectMembersUtils.doOnSaveBtnClick(getActivity(), lst, selectMembersBottom);
                }
            }
        });

        // These two adapters exist only in forward mode, which is why their registration sits
        // behind the same check.
        if (isForwardMode) {
            mSearchGroupAdapter.setOnItemClickListenerCallBack(this);
            mSearchContactAdapter.setOnItemClickListenerCallBack(this);
        }

        // Tapping an item in the bottom bar deselects it. position indexes
        // lstCurrentSelectMembers, so the bar must show that list in the same order. The entry is
        // cleared from every forward adapter and set false in mMap under its userId, or its
        // targetId for non-contacts, before the contact list redraws and the bar updates.
        StretchedListView.OnItemClickListener mListener = new StretchedListView.OnItemClickListener() {
            @Override
            public void onItemClick(StretchedListView parent, View view, int position, long id) {
                SelectBaseVO selectBaseVO = lstCurrentSelectMembers.get(position);
                if (isForwardMode) {
                    if (mRecentChatAdapter != null) {
                        mRecentChatAdapter.removeSelected(selectBaseVO);
                    }
                    if (mSearchGroupAdapter != null) {
                        mSearchGroupAdapter.removeSelected(selectBaseVO);
                    }
                    if (mSearchContactAdapter != null) {
                        mSearchContactAdapter.removeSelected(selectBaseVO);
                    }
                }
                if (selectBaseVO instanceof ContactsInfoVO) {
                    mMap.put(((ContactsInfoVO) selectBaseVO).getUserId(), false);
                } else {
                    mMap.put(selectBaseVO.getTargetId(), false);
                }
                // onCreate always sets mContactAdapter, so this redraw can run in every mode.
                mContactAdapter.notifyDataSetChanged();
                // The entry is removed only after its key was cleared, since get(position) reads
                // the same slot again here.
                lstCurrentSelectMembers.remove(lstCurrentSelectMembers.get(position));
                selectMembersBottom.updateListView(lstCurrentSelectMembers);
            }
        };

        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Sections are rebuilt from filterList before the lookup, so they follow the rows
                // currently listed.
                if (mContactAdapter != null) {
                    // 该字母首次出现的位置
                    initSections(filterList);
                    // Maps the touched letter to a flat list row. The list's header views come
                    // first, and each section before it contributes its items plus one header row.
                    // With one list header, sections ["A", "B", "#"] and 3 contacts under A,
                    // touching B gives 1 + 3 + 1 = 5. A letter that is not in sections leaves the
                    // list where it is.
                    int position = 0;
                    boolean existFlag = false;
                    // sections holds distinct letters, so at most one index can match.
                    for (int i = 0; i < sections.length; i++) {
                        if (s.equals(sections[i])) {
                            position = i;
                            existFlag = true;
                        }
                    }
                    int count = mPinnedHeaderListView.getHeaderViewsCount();
                    for (int i = 0; i < position; i++) {
                        count += mContactAdapter.getCountForSection(i) + 1;
                    }
                    if (existFlag) {
                        mPinnedHeaderListView.setSelection(count);
                    }
                }
            }
        });
        // The keyboard's search key hides the keyboard and runs the same query flow as typing; an
        // empty query hides the forward search panel and restores the full friend list.
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Each new query restarts paging at page 1, with more data assumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) mSearchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    searchPage = 1;
                    pullUpFlag = false;
                    moreDataFlag = true;
                    // The query is trimmed here, while the live watcher below passes the raw text.
                    searchStr = mSearchEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchStr)) {
                        if (isForwardMode) {
                            mForwardSearchLayout.setVisibility(View.VISIBLE);
                        }
                        filterData(searchStr, searchPage);
                    } else {
                        if (isForwardMode) {
                            mForwardSearchLayout.setVisibility(View.GONE);
                        }
                        mNoResultTV.setVisibility(View.GONE);
                        filterData("", searchPage);
                    }

                    return true;
                }
                return false;

            }
        });

        //实时搜索
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Every keystroke starts a new query at page 1; filterData drops responses for
                // older text by comparing their query with the current edit text.
                searchPage = 1;
                pullUpFlag = false;
                moreDataFlag = true;
                // The raw, untrimmed text is stored, which is also the value the response check
                // compares against.
                searchStr = s.toString();
                if (!TextUtils.isEmpty(s)) {
                    //转发模式下展示搜索结果区域
                    if (isForwardMode) {
                        mForwardSearchLayout.setVisibility(View.VISIBLE);
                    }
                    filterData(searchStr, searchPage);
                } else {
                    //转发模式下隐藏搜索结果区域
                    if (isForwardMode) {
                        mForwardSearchLayout.setVisibility(View.GONE);
                    }
                    mNoResultTV.setVisibility(View.GONE);
                    filterData("", searchPage);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The bottom-bar listener reads lstCurrentSelectMembers through the field on each tap, so
        // later replacements of the selection list are seen.
        selectMembersBottom.setOnItemClickListener(mListener);
    }

    private void filledFriendsData() {
        if (mContacts.size() > 0) {
            mContacts.clear();
        }
        // Reads the database off the main thread and hands the list to the UI with message 1.
        // initCurrentSelect runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker only reads the database; every change to the screen's state happens
                // in the runnable posted back to mHandler.
                final List<ContactsInfoVO> dbContacts = SnapDBManager.getInstance(getActivity().getApplicationContext()).getAllFriends();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 服务器数据已到则不再用数据库数据覆盖
                        if (mServerFriendsLoaded) {
                            return;
                        }
                        // The database list replaces the reference; a server response arriving
                        // afterwards clears and refills this same list object.
                        mContacts = dbContacts;
                        // 初始化已经被选择
                        initCurrentSelect();

                        // Message 1 then sorts the list and installs an adapter on it, unless
                        // departments are being selected.
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                });

            }
        }).start();
    }

    /**
     * The worker writes mRecentChatVOList and only then sends TAG_REFRESH_RECENT_CHAT, so the
     * handler builds the recent adapter from the finished list on the main looper.
     */
    private void getRecent() {
        if (mRecentChatVOList.size() > 0) {
            mRecentChatVOList.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                mRecentChatVOList = SnapDBManager.getInstance(getApplicationContext()).obtainRecentForward();
                Message msg = new Message();
                msg.what = TAG_REFRESH_RECENT_CHAT;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Fetches the friend list for the current user. On code "0" each entry becomes a
     * ContactsInfoVO, the list replaces mContacts, sections and preselection are rebuilt, and
     * message 1 installs the adapter; any other code changes nothing.
     */
    private void filledFriendsDataFromServer() {
        RequestParams params = new RequestParams();
        String userId = UserProfileManager.getInstance().getCurrentUserId();
        params.put("userId", userId);
        SnapHttpClient.getDirect(UrlConstant.getFriendListUrl(), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                super.onSuccess(statusCode, response);
                try {
                    String code = response.getString("code");
                    // The "msg" value is unused, but getString throws JSONException when it is
                    // missing, which skips the whole update.
                    response.getString("msg");
                    if ("0".equals(code)) {
                        List<ContactsInfoVO> friendList = new ArrayList<>();
                        JSONArray friendArray = MyJsonUtils.getJSONArray(response, "friends");

                        for (int i = 0; i < friendArray.length(); i ++){
                            JSONObject jsonObject = friendArray.getJSONObject(i);
                            ContactsInfoVO friendContactVO = new ContactsInfoVO();
                            String userId = MyJsonUtils.getString(jsonObject, "userId");
                            String userName = MyJsonUtils.getString(jsonObject, "userName");
                            String relation = MyJsonUtils.getString(jsonObject, "relation");

                            // The sort letter is the upper-cased first pinyin letter of the name;
                            // anything outside A to Z, or an empty name, becomes "#". Example: a
                            // name whose pinyin starts with "wang" gets "W".
                            String sort = "";
                            if (NMafStringUtils.isNotEmpty(userName)){
                                sort = ChineseToPinyin.getPingYin(userName).substring(0,1).toUpperCase();
                            }
                            if (sort.matches("[A-Z]")) {
                                friendContactVO.setSortLetters(sort.toUpperCase());
                            } else {
                                friendContactVO.setSortLetters("#");
                            }

                            //setContactInfo
                            friendContactVO.setUserId(userId);
                            friendContactVO.setUserName(userName);

                            friendContactVO.setRelation(relation);
                            friendContactVO.setVp(MyJsonUtils.getInt(jsonObject, "vp", 0));
                            friendContactVO.setGender(MyJsonUtils.getString(jsonObject, "gender"));
                            // Departments come from "deptInfos", falling back to "outerDepts" only
                            // when the first is empty.
                            String depts = MyJsonUtils.getString(jsonObject, "deptInfos");
                            if(TextUtils.isEmpty(depts)){
                                depts = MyJsonUtils.getString(jsonObject, "outerDepts");
                            }
                            friendContactVO.setDeptInfos(depts);
                            friendContactVO.setPos(MyJsonUtils.getString(jsonObject, "pos"));
                            friendContactVO.setTelephone(MyJsonUtils.getString(jsonObject, "telephone"));
                            friendContactVO.setMobilephone(MyJsonUtils.getString(jsonObject, "mobilephone"));
                            friendContactVO.setEmail(MyJsonUtils.getString(jsonObject, "email"));
                            friendContactVO.setWorkPlace(MyJsonUtils.getString(jsonObject, "workPlace"));
                            friendContactVO.setBirthday(MyJsonUtils.getString(jsonObject, "birthday"));
                            friendContactVO.setType(MyJsonUtils.getInt(jsonObject, "type", 0));
                            friendContactVO.setStaffId(MyJsonUtils.getString(jsonObject, "staffId"));
                            friendContactVO.setHasOuters(MyJsonUtils.getBoolean(jsonObject, "hasOuters", false));
                            friendContactVO.setRegion(MyJsonUtils.getString(jsonObject, "region"));
                            friendContactVO.setAddress(MyJsonUtils.getString(jsonObject, "address"));
                            friendContactVO.setFax(MyJsonUtils.getString(jsonObject, "fax"));
                            friendContactVO.setIntroduce(MyJsonUtils.getString(jsonObject, "introduce"));
                            friendContactVO.setStarFriend(MyJsonUtils.getBoolean(jsonObject, "starFriend", false));
                            friendContactVO.setAdminState(MyJsonUtils.getBoolean(jsonObject, "adminState", false));
                            friendList.add(friendContactVO);
                        }

                        // Raised before the list is replaced, so a database runnable that runs
                        // afterwards returns without touching the data.
                        mServerFriendsLoaded = true;
                        mContacts.clear();
                        mContacts.addAll(friendList);
                        filterList.clear();
                        // filterList is copied before the sort and keeps server order;
                        // initSections depends only on which letters occur, so calling it before
                        // sorting gives the same sections.
                        filterList.addAll(mContacts);
                        initSections(mContacts);

                        // The adapter picks each section's rows in list order, so this sort sets
                        // the order of rows inside every section.
                        Collections.sort(mContacts, pinyinComparator);

                        // 初始化已经被选择
                        initCurrentSelect();
                        selectMembersBottom.refreshDataList();

                        // As on the database path, the adapter is swapped in the handler rather
                        // than in this callback.
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dispatches the two load-finished messages on the main looper and drops them once the weak
     * reference is cleared. Message 1 installs a sorted friend adapter when friends exist and
     * departments are not being selected; TAG_REFRESH_RECENT_CHAT installs the recent chat adapter
     * and registers this screen for its clicks.
     */
    class MyHandler extends Handler {
        WeakReference<SelectMembersActivity> activityRef;

        MyHandler(SelectMembersActivity activity) {
            activityRef = new WeakReference<SelectMembersActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectMembersActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 1) {
                    // An empty friend list leaves whatever adapter is already installed in place.
                    if (mContacts.size() > 0) {
                        if (!mIsSelectDept){
                            filterList.clear();
                            filterList.addAll(mContacts);
                            Collections.sort(mContacts, pinyinComparator);
                            // The adapter holds mContacts itself, not a copy, so a later server
                            // clear and refill changes its rows until the next rebuild.
                            mContactAdapter = new ContactAdapter(SelectMembersActivity.this, mContacts);
                            mPinnedHeaderListView.setAdapter(mContactAdapter);
                            selectMembersBottom.refreshDataList();
                        }

                    }
                } else if (msg.what == TAG_REFRESH_RECENT_CHAT) {
                    mRecentChatAdapter = new RecentChatAdapter(SelectMembersActivity.this, mRecentChatVOList);
                    mRecentChatAdapter.setOnItemClickListenerCallBack(SelectMembersActivity.this);
                    mRecentListView.setAdapter(mRecentChatAdapter);
                }
            }

        }
    }

    /**
     * For each preselected id, the first contact with that userId is appended to the selection and
     * marked true in mMap; ids without a matching contact are skipped. Example: ids ["u2"] and
     * contacts u1 and u2 add u2 to the selection and set its flag to true. It runs after each
     * friend load, on both the database and the server path.
     */
    private void initCurrentSelect() {
        List<String> selectUserIds = getSelectUserIds();
        if (mContacts != null && mContacts.size() > 0 && selectUserIds != null && selectUserIds.size() > 0) {
            for (int i = 0; i < selectUserIds.size(); ++i) {
                for (ContactsInfoVO m : mContacts) {
                    if (m.getUserId().equals(selectUserIds.get(i))) {
                        lstCurrentSelectMembers.add(m);
                        mMap.put(m.getUserId(), true);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Redraws the contact area on the UI thread for a query and its rows. An empty query
     * re-attaches the header and turns off search-result mode; any other query detaches the header
     * from both lists so results start at the top.
     */
    public void refreshContactsList(final String searchStr, final List<ContactsInfoVO> listContact) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(searchStr)) {
                    searchResultFlag = false;
                    if (isForwardMode) {
                        if (mRecentListView.getHeaderViewsCount() == 0) {
                            mRecentListView.addHeaderView(mListViewHead);
                        }
                    } else {
                        if (mPinnedHeaderListView.getHeaderViewsCount() == 0) {
                            mPinnedHeaderListView.addHeaderView(mListViewHead);
                        }
                    }
                } else {
                    searchResultFlag = true;
                    if (mPinnedHeaderListView.getHeaderViewsCount() > 0) {
                        mPinnedHeaderListView.removeHeaderView(mListViewHead);
                    }
                    if (mRecentListView.getHeaderViewsCount() > 0) {
                        mRecentListView.removeHeaderView(mListViewHead);
                    }
                }
                // Forward mode: an empty query rebuilds the recent chat adapter with the current
                // selection and select mode; a query hides the recent list and shows at most
                // Constant.SEARCH_DEFAULT_SHOW_COUNT contacts, revealing the "more" row only when
                // there are more. Example: one result beyond that count shows the first count rows
                // plus the "more" row, which opens SearchContactActivity with the full list.
                if (isForwardMode) {
                    if (NMafStringUtils.isEmpty(searchStr)) {
                        mRecentListView.setVisibility(View.VISIBLE);
                        if (mRecentChatVOList != null) {
                            mRecentChatAdapter = new RecentChatAdapter(SelectMembersActivity.this, mRecentChatVOList);
                            mRecentChatAdapter.setOnItemClickListenerCallBack(SelectMembersActivity.this);
                            mRecentChatAdapter.setSingleMode(singleSelectFlag);
                            mRecentChatAdapter.setSearchFlag(false);
                            mRecentChatAdapter.updateSelectedUser(lstCurrentSelectMembers);
                            mRecentListView.setAdapter(mRecentChatAdapter);
                        }
                    } else {
                        mRecentListView.setVisibility(View.GONE);
                        mSearchContactAdapter.setSingleMode(singleSelectFlag);
                        if (listContact != null && listContact.size() > 0) {
                            mSearchContactLayout.setVisibility(View.VISIBLE);
                            mContactTip.setVisibility(View.VISIBLE);
                            mNoResultTV.setVisibility(View.GONE);
                            mSearchContactList = listContact;
                            if (mSearchContactList.size() > Constant.SEARCH_DEFAULT_SHOW_COUNT) {
                                mSearchContactAdapter.setData(listContact.subList(0, Constant.SEARCH_DEFAULT_SHOW_COUNT), searchStr);
                                mSearchContactAdapter.setCurrentSelectedMem(lstCurrentSelectMembers);
                                mSarchMoreContactRL.setVisibility(View.VISIBLE);
                            } else {
                                mSearchContactAdapter.setData(mSearchContactList, searchStr);
                                mSearchContactAdapter.setCurrentSelectedMem(lstCurrentSelectMembers);
                                mSarchMoreContactRL.setVisibility(View.GONE);
                            }
                        } else {
                            mSearchContactLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Outside forward mode a new ContactAdapter wraps the rows; search results get
                    // no letter headers, highlighted matches and no side bar.
                    mContactAdapter = new ContactAdapter(SelectMembersActivity.this, listContact);
                    if (!TextUtils.isEmpty(searchStr)) {
                        mSideBar.setVisibility(View.GONE);
                        mContactAdapter.setIsSearchResult(true);
                        mContactAdapter.setShowHeader(false);
                        mContactAdapter.setSearchStr(searchStr);
                    } else {
                        mSideBar.setVisibility(View.VISIBLE);
                    }
                    mPinnedHeaderListView.setAdapter(mContactAdapter);
                    // A rebuilt adapter starts at the top, so after an appended page the list
                    // jumps to one row past the recorded first visible row.
                    if (pullUpFlag && firstVisiblePostion >= 0) {
                        mPinnedHeaderListView.setSelection(firstVisiblePostion + 1);
                    }
                }
            }
        });
    }

    /**
     * Shows the no-result text only when both searches have reported nothing; the group flag is
     * raised only by the forward-mode group search.
     */
    private void setSearchNoResultView() {
        if (mSearchContactNoResult && mSearchGroupNoResult) {
            mNoResultTV.setVisibility(View.VISIBLE);
        } else {
            mNoResultTV.setVisibility(View.GONE);
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     * @param page
     */
    private void filterData(final String filterStr, final int page) {

        // An empty query needs no request: the full friend list is copied back into filterList and
        // shown with the header.
        if (TextUtils.isEmpty(filterStr)) {
            filterList.clear();
            filterList.addAll(mContacts);
            if (mContactAdapter != null) {
                refreshContactsList(filterStr, filterList);
            }
            mNoResultTV.setVisibility(View.GONE);
        } else {
            // Both no-result flags are cleared so that this query's callbacks decide them afresh.
            mSearchContactNoResult = false;
            mSearchGroupNoResult = false;
            // Without a network only a toast appears, and the list keeps its previous rows.
            if (!CheckNetUtil.isNetworkAvailable()) {
                SnapToast.showToast(this, getString(R.string.network_error));
            } else {
                RequestParams param = new RequestParams();
                String url;
                // URL choice: add-friend mode and ordinary users get the general search with a
                // current-millis "_" value that makes each request URL distinct; friend-only chat
                // searches friends and sends only the query.
                if (isAddFriendMode) {
                    url = UrlConstant.getImSearchUrl(page);

                    param.put("q", filterStr);
                    param.put("_", System.currentTimeMillis() + "");
                } else{
                    if (UserProfileManager.getInstance().isFriendChatOnly()) {
                        url = UrlConstant.getSearchFriendUrl(page);

                        param.put("q", filterStr);
                    }else{
                        url = UrlConstant.getImSearchUrl(page);
                        param.put("q", filterStr);
                        param.put("_", System.currentTimeMillis() + "");
                    }

                }
                // pullUpFlag is copied now because the next keystroke resets the field before this
                // response arrives; the copy decides whether the page is appended and whether
                // onFinish closes the footer.
                final boolean pullUpRequest = pullUpFlag;
                SnapHttpClient.getIntent(url, param, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // A response counts only while its query still equals the edit text, so
                        // results for older keystrokes are dropped.
                        if (TextUtils.equals(filterStr, mSearchEditText.getText().toString())) {
                            super.onSuccess(statusCode, response);
                            // The page advances for every accepted response, including one whose
                            // code is not "0".
                            searchPage++;
                            try {
                                String code = response.getString("code");
                                if ("0".equals(code)) {
                                    JSONArray mJsonArray = response.getJSONArray("users");
                                    List<ContactsInfoVO> dataList = new ArrayList<>();
                                    for (int index = 0; index < mJsonArray.length(); index++) {
                                        ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                                        JSONObject mObject = (JSONObject) mJsonArray.get(index);
                                        String userId = mObject.getString("id");
                                        contactsInfoVO.setUserId(userId);
                                        String userName = mObject.getString("name");
                                        contactsInfoVO.setUserName(userName);
                                        contactsInfoVO.setPos(MyJsonUtils.getString(mObject, "position"));
                                        contactsInfoVO.setDeptInfos(MyJsonUtils.getString(mObject, "dept"));
                                        contactsInfoVO.setSortLetters(ContactUtils.getSortLetter(userName));
                                        dataList.add(contactsInfoVO);
                                    }
                                    // A page shorter than Constant.SEARCH_CONTACT_NUM means no
                                    // further pages, which blocks checkCanDoLoadMore until the
                                    // next query resets moreDataFlag.
                                    if (dataList.size() < Constant.SEARCH_CONTACT_NUM) {
                                        moreDataFlag = false;
                                    }
                                    // A first page replaces the rows; a pull-up page is appended
                                    // to them.
                                    if (!pullUpRequest) {
                                        filterList.clear();
                                    }
                                    filterList.addAll(dataList);
                                    if (mContactAdapter != null) {
                                        refreshContactsList(filterStr, filterList);
                                    }
                                    // The flag is raised only when the accumulated rows are empty,
                                    // so an empty later page keeps the earlier results on screen.
                                    if (filterList.size() == 0) {
                                        mSearchContactNoResult = true;
                                        setSearchNoResultView();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed response counts as "no contact result".
                                mSearchContactNoResult = true;
                                setSearchNoResultView();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A failed request counts as "no contact result" when its query is still
                        // current.
                        if (TextUtils.equals(filterStr, mSearchEditText.getText().toString())) {
                            mSearchContactNoResult = true;
                            setSearchNoResultView();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Only a pull-up started the footer animation, so only a pull-up closes it
                        // here, after success or failure alike.
                        if (pullUpRequest) {
                            mPtrFrame.refreshComplete();
                        }
                    }
                });
                // Forward mode also searches groups, always on page 1 and independently of the
                // contact request; each group callback checks that its query is still current.
                if (isForwardMode) {
                    SearchGroupModel searchGroupModel = new SearchGroupModelImpl();
                    if (CheckNetUtil.isNetworkAvailable()) {
                        searchGroupModel.searchGroup(1, filterStr, new SearchGroupModel.SearchGroupCallBack() {
                            @Override
                            public void onSuccess(List<TalkGroupVO> groupList) {
                                if (TextUtils.equals(filterStr, mSearchEditText.getText().toString())) {
                                    mRecentListView.setVisibility(View.GONE);
                                    mSearchGroupAdapter.setSingleMode(singleSelectFlag);
                                    // An empty group list raises the group no-result flag; a null
                                    // list only hides the group panel.
                                    if (groupList != null && groupList.size() == 0) {
                                        mSearchGroupNoResult = true;
                                        setSearchNoResultView();
                                    }
                                    if (groupList != null && groupList.size() > 0) {
                                        mSearchGroupList = groupList;
                                        mSearchGroupLayout.setVisibility(View.VISIBLE);
                                        mGroupTip.setVisibility(View.VISIBLE);
                                        mNoResultTV.setVisibility(View.GONE);
                                        // As for contacts, at most
                                        // Constant.SEARCH_DEFAULT_SHOW_COUNT groups are shown, and
                                        // the "more" row opens SearchGroupActivity for the rest.
                                        if (mSearchGroupList.size() > Constant.SEARCH_DEFAULT_SHOW_COUNT) {
                                            mSearchGroupAdapter.setDatas(groupList.subList(0, Constant.SEARCH_DEFAULT_SHOW_COUNT), filterStr);
                                            mSearchGroupAdapter.updateSelected(lstCurrentSelectMembers);
                                            mSearchMoreGroupLView.setVisibility(View.VISIBLE);
                                        } else {
                                            mSearchGroupAdapter.setDatas(groupList, filterStr);
                                            mSearchGroupAdapter.updateSelected(lstCurrentSelectMembers);
                                            mSearchMoreGroupLView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        mSearchGroupLayout.setVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onFailed(String errMsg) {
                                if (TextUtils.equals(filterStr, mSearchEditText.getText().toString())) {
                                    mSearchGroupNoResult = true;
                                    setSearchNoResultView();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 根据联系人的首字母生成分组索引，"#"放在最后
     */
    private void initSections(List<ContactsInfoVO> mContactsInfoVOs) {
        // Only the map's key set is used, giving the distinct sort letters. "#" is left out, the
        // rest are sorted alphabetically, and "#" is appended, so sections always ends with "#"
        // and never is empty. Example: letters B, A, #, A give ["A", "B", "#"]; an empty list
        // gives ["#"].
        HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
        for (int i = 0, j = mContactsInfoVOs.size(); i < j; i++) {
            ContactsInfoVO mDeptMember = mContactsInfoVOs.get(i);
            String firstChar = mDeptMember.getSortLetters();
            alphaIndexer.put(firstChar, i);
        }
        Set<String> keys = alphaIndexer.keySet();
        Iterator<String> it = keys.iterator();
        ArrayList<String> keyList = new ArrayList<String>();
        while (it.hasNext()) {
            String sectionChar = it.next();
            if (!sectionChar.equals("#")) {
                keyList.add(sectionChar);
            }
        }
        Collections.sort(keyList);
        // The array is one slot longer than keyList; toArray fills the leading slots and "#" takes
        // the last one.
        sections = new String[keyList.size() + 1];
        keyList.toArray(sections);
        sections[sections.length - 1] = "#";
    }

    /**
     * 获取指定首字母的联系人
     */
    private List<ContactsInfoVO> getContactBySortLetter(List<ContactsInfoVO> mList, String sortLetter) {
        // Collects, in list order, the contacts whose sort letter equals sortLetter. The adapter
        // calls this for every bound row and every section count, and each call scans the whole
        // list.
        List<ContactsInfoVO> contactsInfoVOs = new ArrayList<ContactsInfoVO>();
        for (int i = 0, j = mList.size(); i < j; i++) {
            if (sortLetter.equals(mList.get(i).getSortLetters())) {
                contactsInfoVOs.add(mList.get(i));
            }
        }
        return contactsInfoVOs;
    }


    /**
     * 功能描述：联系人适配器
     */
    private final class ContactAdapter extends SectionedBaseAdapter implements
            SectionIndexer {
        /**
         * Avatar display settings: stub image 0, the default person icon for an empty URL or a
         * failed load, memory and disk caching, power-of-two downsampling and RGB_565 bitmaps.
         */
        private DisplayImageOptions options = null;
        /**
         * Contact currently being bound; every getItemView call overwrites it.
         */
        private ContactsInfoVO mContactsInfoVO = null;

        private Context mContext;
        private List<ContactsInfoVO> mContactsInfoVOs;
        /**
         * Set by refreshContactsList for search results; turns on the department and position
         * lines with match highlighting.
         */
        boolean isSearchResult = false;
        /**
         * Query text that search rows highlight.
         */
        String searchStr = "";
        /**
         * False hides the letter text in section headers, as refreshContactsList does for search
         * results.
         */
        boolean isShowHeader = true;

        public void setShowHeader(boolean isShowHeader) {
            this.isShowHeader = isShowHeader;
        }

        public void setIsSearchResult(boolean isSearchResult) {
            this.isSearchResult = isSearchResult;
        }

        public void setSearchStr(String searchStr) {
            this.searchStr = searchStr;
        }


        /**
         * Rows are grouped by the outer sections field, which this constructor rebuilds from its
         * list together with a fresh isGroupMem. Only userIds missing from mMap get a false entry,
         * so selections made under earlier adapters are kept.
         */
        public ContactAdapter(Context context,
                              List<ContactsInfoVO> mContactsInfoVOs) {
            this.mContext = context;
            this.mContactsInfoVOs = mContactsInfoVOs;
            initSections(mContactsInfoVOs);
            // No section holds more rows than the whole list, so every section and position pair
            // fits these bounds.
            isGroupMem = new boolean[sections.length][mContactsInfoVOs.size()];
            for (int i = 0, j = mContactsInfoVOs.size(); i < j; i++) {
                if (!mMap.containsKey(mContactsInfoVOs.get(i).getUserId())) {
                    mMap.put(mContactsInfoVOs.get(i).getUserId(), false);
                }
            }
            this.options = new DisplayImageOptions.Builder()
                    .showStubImage(0)
                    .showImageForEmptyUri(R.drawable.icon_default_person_small)
                    .showImageOnFail(R.drawable.icon_default_person_small)
                    .cacheInMemory().cacheOnDisc()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }


        @Override
        public Object getItem(int section, int position) {
            // Rows are identified by position alone; no contact object is returned here.
            return position;
        }

        @Override
        public long getItemId(int section, int position) {
            return position;
        }

        @Override
        public int getSectionCount() {
            return sections.length;
        }

        @Override
        public int getCountForSection(int section) {
            // Counts the contacts whose sort letter equals the section's letter; the
            // always-present "#" section can be 0, and getSectionHeaderView then draws the empty
            // header layout.
            int ss = 0;
            if (sections.length > 0) {
                ss = getContactBySortLetter(mContactsInfoVOs, sections[section]).size();
            }
            return ss;
        }

        @Override
        public View getItemView(final int section, final int position,
                                View convertView, ViewGroup parent) {
            final ViewHolder mViewHolder;
            // Recycled row views reuse the holder stored in their tag; new ones are inflated and
            // tagged.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.add_layout_item, null);
                mViewHolder.civ = (CircleImageView) convertView
                        .findViewById(R.id.contact_icon);
                mViewHolder.tvName = (TextView) convertView
                        .findViewById(R.id.user_name);
                mViewHolder.tvPos = (TextView) convertView
                        .findViewById(R.id.user_pos);
                mViewHolder.tvDept = (TextView) convertView
                        .findViewById(R.id.user_dept);
                mViewHolder.ivAddMem = (ImageView) convertView
                        .findViewById(R.id.iv_addmem);
                convertView.setTag(mViewHolder);

            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // The row's contact is found by filtering the whole list by the section's letter and
            // taking the match at this position.
            mContactsInfoVO = getContactBySortLetter(mContactsInfoVOs,
                    sections[section]).get(position);

            ImageLoader
                    .getInstance()
                    .displayImage(
                            UrlConstant.getUserAvatarUrlMiddle(mContactsInfoVO
                                    .getUserId()), mViewHolder.civ, options);

            mViewHolder.tvName.setText(mContactsInfoVO.getUserName());
            List<String> excludeUserIds = getExcludeUserIds();
            // Excluded users are marked in isGroupMem for this section and position; the mark
            // stays for later binds of the same slot.
            for (int i = 0; i < excludeUserIds.size(); ++i) {
                if (mContactsInfoVO.getUserId().equals(excludeUserIds.get(i))){
                    isGroupMem[section][position] = true;
                }
            }
            // Excluded rows show the non-selectable icon and get no row click.
            if (isGroupMem[section][position]) {
                mViewHolder.ivAddMem.setVisibility(View.VISIBLE);
                mViewHolder.ivAddMem
                        .setBackgroundResource(R.drawable.addmem_noselect);
                convertView.setOnClickListener(null);
            } else {

                mViewHolder.ivAddMem.setVisibility(View.VISIBLE);
                // Icon state comes from mMap: true draws green, false or no entry draws dark.
                if (mMap != null && mContactsInfoVO != null) {
                    if (mMap.get(mContactsInfoVO.getUserId()) != null) {
                        if (mMap.get(mContactsInfoVO.getUserId())) {
                            mViewHolder.ivAddMem
                                    .setBackgroundResource(R.drawable.addmem_green);
                        } else {
                            mViewHolder.ivAddMem
                                    .setBackgroundResource(R.drawable.addmem_dark);
                        }
                    } else {
                        mViewHolder.ivAddMem
                                .setBackgroundResource(R.drawable.addmem_dark);
                    }
                } else {
                    mViewHolder.ivAddMem
                            .setBackgroundResource(R.drawable.addmem_dark);
                }

                // Both the icon and the whole row toggle; the row click passes the icon view so
                // its background changes as well.
                mViewHolder.ivAddMem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelect(v, section, position);
                    }
                });

                final View addMem = mViewHolder.ivAddMem;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelect(addMem, section, position);
                    }
                });

            }
            String contactName = mContactsInfoVO.getUserName();
            String contactDept = mContactsInfoVO.getDeptInfos();
            String contactPos = mContactsInfoVO.getPos();
            if (isSearchResult) {
                mViewHolder.tvName.setVisibility(View.VISIBLE);
                mViewHolder.tvDept.setVisibility(View.VISIBLE);
                mViewHolder.tvPos.setVisibility(View.VISIBLE);
                // Name, department and position each highlight their first case-insensitive match
                // in green. Example: name "Li Lei" with query "lei" finds index 3 and colours the
                // span from 3 up to 6. Any exception, such as a null department, falls back to
                // plain text for all three lines.
                try {
                    int indexName = contactName.toLowerCase().indexOf(
                            searchStr.toLowerCase());
                    if (indexName > -1) {
                        SpannableStringBuilder builderName = new SpannableStringBuilder(
                                contactName);
                        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(
                                Color.GREEN);
                        builderName.setSpan(highlightSpan, indexName, indexName
                                        + searchStr.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mViewHolder.tvName.setText(builderName);
                    } else {
                        mViewHolder.tvName.setText(contactName);
                    }

                    int indexDept = contactDept.toLowerCase().indexOf(
                            searchStr.toLowerCase());
                    if (indexDept > -1) {
                        SpannableStringBuilder builderDept = new SpannableStringBuilder(
                                contactDept);
                        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(
                                Color.GREEN);
                        builderDept.setSpan(highlightSpan, indexDept, indexDept
                                        + searchStr.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mViewHolder.tvDept.setText(builderDept);
                    } else {
                        mViewHolder.tvDept.setText(contactDept);
                    }

                    int indexPos = contactPos.toLowerCase().indexOf(
                            searchStr.toLowerCase());
                    if (indexPos > -1) {
                        SpannableStringBuilder builderPos = new SpannableStringBuilder(
                                contactPos);
                        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(
                                Color.GREEN);
                        builderPos.setSpan(highlightSpan, indexPos, indexPos
                                        + searchStr.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mViewHolder.tvPos.setText(builderPos);
                    } else {
                        mViewHolder.tvPos.setText(contactPos);
                    }
                } catch (Exception e) {
                    mViewHolder.tvDept.setText(contactDept);
                    mViewHolder.tvName.setText(contactName);
                    mViewHolder.tvPos.setText(contactPos);
                    e.printStackTrace();
                }
            } else {
                // Outside search results only the name line is shown.
                mViewHolder.tvName.setVisibility(View.VISIBLE);
                mViewHolder.tvDept.setVisibility(View.GONE);
                mViewHolder.tvPos.setVisibility(View.GONE);
                mViewHolder.tvName.setText(contactName);
            }
            // Add-friend mode hides the icon and sets the row click last, replacing the listener
            // set above; toggleSelect then opens the contact's detail page.
            if(isAddFriendMode){
                mViewHolder.ivAddMem.setVisibility(View.GONE);
                final View addMem = mViewHolder.ivAddMem;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelect(addMem, section, position);
                    }
                });
            }
            return convertView;
        }

        /**
         * Three behaviours: add-friend mode opens the contact's detail page; single select, read
         * from the intent, paints the icon green and hands the contact to the listener without
         * touching mMap or the selection list; otherwise the mMap flag, the icon and the selection
         * list are flipped together and the bottom bar refreshed.
         */
        public void toggleSelect(View v, int section, int position){
            if(isAddFriendMode){
                ContactUtils.ContactDetailInfo info = new ContactUtils.ContactDetailInfo();
                ContactsInfoVO vo = getContactBySortLetter(mContactsInfoVOs,
                        sections[section]).get(position);
                info.setUserId(vo.getUserId());
                ContactUtils.goToContactDetailInfoPage(mContext, info);
            }else if(SelectMembersUtils.isSingleSelect(getIntent())){
                ContactsInfoVO vo = getContactBySortLetter(mContactsInfoVOs,
                        sections[section]).get(position);
                v.setBackgroundResource(R.drawable.addmem_green);
                SelectMembersUtils.invokeListener(vo);
            }else{
                // The Boolean from mMap is unboxed, so the contact's userId must already be a key;
                // the constructor puts one for every row of its list.
                if (mMap.get(getContactBySortLetter(mContactsInfoVOs,
                        sections[section]).get(position).getUserId())) {
                    v.setBackgroundResource(R.drawable.addmem_dark);

                    mMap.put(getContactBySortLetter(mContactsInfoVOs,
                            sections[section]).get(position).getUserId(), false);
                    lstCurrentSelectMembers.remove(getContactBySortLetter(mContactsInfoVOs,
                            sections[section]).get(position));
                    selectMembersBottom.updateListView(lstCurrentSelectMembers);
                } else {
                    v.setBackgroundResource(R.drawable.addmem_green);
                    mMap.put((getContactBySortLetter(mContactsInfoVOs,
                            sections[section]).get(position).getUserId()), true);
                    lstCurrentSelectMembers.add(getContactBySortLetter(mContactsInfoVOs,
                            sections[section]).get(position));
                    selectMembersBottom.updateListView(lstCurrentSelectMembers);
                }
            }
        }
        @Override
        public View getSectionHeaderView(int section, View convertView,
                                         ViewGroup parent) {

            View view = null;

            // A section with rows gets a letter header; an empty one gets the null-head layout, so
            // a "#" section without contacts still returns a view.
            if (getCountForSection(section) > 0) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.groups_list_head, null);
                TextView tvGroupHeadName = (TextView) view.findViewById(R.id.group_head_name);
                tvGroupHeadName.setText(sections[section]);
                if (!isShowHeader) {
                    tvGroupHeadName.setVisibility(View.GONE);
                }
            } else {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.groups_list_null_head, null);
            }
            return view;
        }

        @Override
        public Object[] getSections() {
            // No section array is exposed; the side bar positions the list through its own
            // listener instead.
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            // Checks the first getCountForSection(section) entries of the whole list, comparing
            // the upper-cased first character of each sort letter with section as a char code, and
            // returns the first matching index or -1.
            for (int i = 0; i < getCountForSection(section); i++) {

                String sortStr = mContactsInfoVOs.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

    }

    /**
     * Row view references kept in each convertView's tag so recycled rows skip the view lookups.
     */
    private class ViewHolder {

        CircleImageView civ;
        TextView tvName;
        /**
         * 群成员职位
         */
        TextView tvPos;
        TextView tvDept;
        ImageView ivAddMem;
    }

    /**
     * 是否已点击确定按钮
     */
    public static boolean sHasClickedOkBtn = false;

    /**
     * 功能描述：获取我的部门，只有一个部门时直接进入该部门
     */
    public void loadMydeptsData() {
        // Loads the user's departments. Exactly one opens OrganizationListActivity for that
        // department with the selection and the dept-select flag; any other count, zero included,
        // opens MyDeptListActivity, started for a result in select mode but as a plain start in
        // add-friend mode.
        RequestParams params = new RequestParams();
        String url = "dept/mydepts";
        SnapHttpClient.get(url, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            JSONArray organizationsArray = MyJsonUtils
                                    .getJSONArray(response, "result");
                            // The count is kept in mDeptsCount and decides the branch below.
                            mDeptsCount = organizationsArray.length();
                            if (mDeptsCount == 1) {
                                String deptId = MyJsonUtils.getString(organizationsArray.getJSONObject(0), "deptId");
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), OrganizationListActivity.class);
                                intent.putExtra("deptId", deptId);
                                if (isAddFriendMode) {
                                    SelectMembersUtils.setAddFriendMode(intent);
                                } else {
                                    SelectMembersUtils.setSelectMemberMode(intent);
                                }
                                SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
                                intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
                                intent.putExtra(IS_SELECT_DEPT_KEY, mIsSelectDept);
                                startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
                            } else {
                                if (isAddFriendMode) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), MyDeptListActivity.class);
                                    SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
                                    SelectMembersUtils.setAddFriendMode(intent);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), MyDeptListActivity.class);
                                    SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
                                    SelectMembersUtils.setSelectMemberMode(intent);
                                    intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
                                    startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        error.printStackTrace();
                        // The failure toast appears only while the activity is still available.
                        if(getActivity() != null){
                            SnapToast.showToast(getActivity(), R.string.request_error);
                        }
                    }
                });
    }

    /**
     * Routes header and search-panel clicks. Every sub-screen opened for members gets the mode,
     * the common extras and the current selection as "mySelectUserVOs", and its result replaces
     * that selection in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        int id= v.getId();
        // My department: in dept-select mode the departments load at once; otherwise certification
        // is checked first.
        if (id== R.id.ll_dept) {// 我的部门
            if(mIsSelectDept) {
                loadMydeptsData();
            } else {
                requestCertifyState(true);
            }

        } else if (id== R.id.ll_group) {// 公司组织架构
            // Organization: an empty deptId opens the top level; outside dept-select mode
            // certification is checked first.
            if (mIsSelectDept) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), OrganizationListActivity.class);
                intent.putExtra("deptId", "");
                if (isAddFriendMode) {
                    SelectMembersUtils.setAddFriendMode(intent);
                } else {
                    SelectMembersUtils.setSelectMemberMode(intent);
                }
                SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
                intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
                intent.putExtra(IS_SELECT_DEPT_KEY, mIsSelectDept);
                startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
            } else {
                requestCertifyState(false);
            }

        } else if (id== R.id.ll_external) {// 本地外部人脉
            // The external row and the more-contacts row below both open ExternalDeptsActivity
            // with the same extras.
            Intent intent = new Intent();
            intent.setClass(getActivity(), ExternalDeptsActivity.class);
            if (isAddFriendMode) {
                SelectMembersUtils.setAddFriendMode(intent);
            } else {
                SelectMembersUtils.setSelectMemberMode(intent);
            }
            SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
            intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
            startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
        } else if (id== R.id.ll_contact) {// 发现更多人脉
            Intent intent = new Intent();
            intent.setClass(getActivity(), ExternalDeptsActivity.class);
            if (isAddFriendMode) {
                SelectMembersUtils.setAddFriendMode(intent);
            } else {
                SelectMembersUtils.setSelectMemberMode(intent);
            }
            SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
            intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
            startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
        } else if (id== R.id.ll_friend) {// 我的好友
            // Friends always open in select mode with the friend flag, whatever the add-friend
            // setting.
            Intent intent = new Intent();
            intent.setClass(getActivity(), NewOrgMemberListActivity.class);
            intent.putExtra("ORG_MEM_SHOW_FRIEND_FLAG", true);
            SelectMembersUtils.setSelectMemberMode(intent);
            SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
            intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
            startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);

        } else if(id== R.id.im_search_more_group_rl) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchGroupActivity.class);
            // The "more" screens get the query, the current select mode and the full result list;
            // their results come back under ACTIVITY_REQ_CODE_SEARCH_GET_MEMBERS.
            intent.putExtra("searchStr", searchStr);
            intent.putExtra("singleMode", singleSelectFlag);
            // The cast succeeds only when the runtime list implements Serializable.
            intent.putExtra("msg_list", (Serializable) mSearchGroupList);
            SelectMembersUtils.setSelectMemberMode(intent);
            SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
            intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
            startActivityForResult(intent, ACTIVITY_REQ_CODE_SEARCH_GET_MEMBERS);
        } else if(id== R.id.im_search_more_contacts_rl) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchContactActivity.class);
            intent.putExtra("searchStr", searchStr);
            intent.putExtra("singleMode", singleSelectFlag);
            intent.putExtra("msg_list", (Serializable) mSearchContactList);
            SelectMembersUtils.setSelectMemberMode(intent);
            SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
            intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
            startActivityForResult(intent, ACTIVITY_REQ_CODE_SEARCH_GET_MEMBERS);
        } else if (id== R.id.select_scan) {
            // The scanner opens only after camera permission is granted; a refusal shows the
            // permission dialog instead.
            ZbPermission.with(getActivity()).permissions(Permission.CAMERA)
                    .request(new ZbPermission.ZbPermissionCallback() {
                        @Override
                        public void permissionSuccess(int requestCode) {
                            //有权限 进行相关操作
                            Intent intent = new Intent(getActivity(), QrcodeCaptureActivity.class);
                            startActivityForResult(intent, ACTIVITY_REQ_CODE_QRCODE);
                        }

                        @Override
                        public void permissionFail(int requestCode) {
                            //没权限时弹出提示对话框
                            showPermissionDeniedDlg(getString(R.string.permission_camera_des), false);
                        }
                    });
        }
    }

    /**
     * 非好友是否需要认证
     *
     * @param isDept  是否是我的部门
     */
    private void requestCertifyState(final boolean isDept) {
        // Checks certification before opening organization pages. An "authentication" value of 1
        // proceeds; otherwise a second request lists member certifications, any status 1 also
        // proceeds, and none opens WenLianCertifyActivity. isDept picks loadMydeptsData or the
        // organization root as the destination.
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance()
                .getCurrentUserId());
        SnapHttpClient.postDirect(
                UrlConstant.getWenLianAuthenStateUrl(),
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        try {
                            String code = response.getString("code");
                            if (TextUtils.equals("0", code)) {
                                // getInt throws JSONException when the field is missing or not
                                // numeric, and the catch below then ends the click without any
                                // message.
                                int authenticationState = response.getInt("authentication");
                                if (TextUtils.equals(String.valueOf(authenticationState), "1")) {
                                    // 已认证
                                    if (isDept) {
                                        loadMydeptsData();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), OrganizationListActivity.class);
                                        intent.putExtra("deptId", "");
                                        if (isAddFriendMode) {
                                            SelectMembersUtils.setAddFriendMode(intent);
                                        } else {
                                            SelectMembersUtils.setSelectMemberMode(intent);
                                        }
                                        SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
                                        intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
                                        startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
                                    }
                                } else {
                                    //未认证，查询成员认证状态
                                    SnapHttpClient.postDirect(UrlConstant.getMemCertifyStateUrl(), null, new JsonHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            showLoading();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, JSONObject response) {
                                            hideLoading();
                                            // A null result or a code other than "0" does nothing
                                            // beyond hiding the loading view.
                                            MemCertifyResponse responseVO = MyJsonUtils.fromJson(response.toString(), MemCertifyResponse.class);
                                            if (responseVO != null && TextUtils.equals(responseVO.getCode(), "0")) {
                                                boolean hasWenlianCertified = false;
                                                List<MemCertifyStateResponse> stateRespList = responseVO.getWenlianAuthc();
                                                if (stateRespList != null && !stateRespList.isEmpty()) {
                                                    for (MemCertifyStateResponse stateResp : stateRespList) {
                                                        if (stateResp.getStatus() == 1) {
                                                            //已认证
                                                            hasWenlianCertified = true;
                                                            break;
                                                        }

                                                    }
                                                }
                                                if (hasWenlianCertified) {
                                                    if (isDept) {
                                                        loadMydeptsData();
                                                    } else {
                                                        Intent intent = new Intent();
                                                        intent.setClass(getActivity(), OrganizationListActivity.class);
                                                        intent.putExtra("deptId", "");
                                                        if (isAddFriendMode) {
                                                            SelectMembersUtils.setAddFriendMode(intent);
                                                        } else {
                                                            SelectMembersUtils.setSelectMemberMode(intent);
                                                        }
                                                        SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
                                                        intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
                                                        startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
                                                    }
                                                } else {
                                                    // Started without a result, so after certifying the
                                                    // user has to tap the row again.
                                                    Intent intent = new Intent(getActivity(), WenLianCertifyActivity.class);
                                                    startActivity(intent);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable error, String content) {
                                            hideLoading();
                                            SnapToast.showToast(SelectMembersActivity.this, content);

                                        }
                                    });
                                }
                            } else {
                                // Any code other than "0" shows the server's "msg" text.
                                SnapToast.showToast(getActivity(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        hideLoading();

                        SnapToast.showToast(getActivity(), "网络出现问题，请点击重试");
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Members result from a department, organization, external or friend screen: the returned
        // list replaces the selection. Forward mode then switches into multi select and updates
        // each forward adapter; other modes reset every mMap key to whether a returned
        // ContactsInfoVO has that userId, then redraw the list.
        if (requestCode == ACTIVITY_REQ_CODE_GET_MEMBERS) {

            if (resultCode == RESULT_OK) {
                lstCurrentSelectMembers = data.getParcelableArrayListExtra("mySelectUserVOs");
                selectMembersBottom.updateListView(lstCurrentSelectMembers);
                if (lstCurrentSelectMembers != null) {
                    if (isForwardMode) {
                        singleSelectFlag = false;
                        mTitleBar.hideRightLayout();
                        mTitleBar.setLeftLayoutText(getActivity().getString(R.string.cancel));
                        if (mRecentChatAdapter != null) {
                            mRecentChatAdapter.setSingleMode(false);
                            mRecentChatAdapter.updateSelectedUser(lstCurrentSelectMembers);
                        }
                        if (mSearchGroupAdapter != null) {
                            mSearchGroupAdapter.setSingleMode(false);
                            mSearchGroupAdapter.updateSelected(lstCurrentSelectMembers);
                        }
                        if (mSearchContactAdapter != null) {
                            mSearchContactAdapter.setSingleMode(false);
                            mSearchContactAdapter.updateSelected(lstCurrentSelectMembers);
                        }
                    } else {
                        // Only ContactsInfoVO entries can match, so a key belonging to a group
                        // entry becomes false. Example: keys u1 and u2 with a returned list
                        // holding contact u2 give u1 false and u2 true.
                        Iterator<Map.Entry<String, Boolean>> iter = mMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            boolean find = false;
                            Map.Entry<String, Boolean> entry = iter.next();
                            String key = entry.getKey();
                            for (SelectBaseVO selectBaseVO : lstCurrentSelectMembers) {
                                if (!(selectBaseVO instanceof ContactsInfoVO)) {
                                    continue;
                                }
                                ContactsInfoVO info = (ContactsInfoVO) selectBaseVO;
                                if (key.equals(info.getUserId())) {
                                    find = true;
                                    break;
                                }
                            }
                            if (find) {
                                mMap.put(key, true);
                            } else {
                                mMap.put(key, false);
                            }
                        }
                        mContactAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == ACTIVITY_REQ_CODE_SEARCH_GET_MEMBERS) {
            // Result from a "more" search screen: the same selection sync, but forward mode keeps
            // its current select mode.
            if (resultCode == RESULT_OK) {
                lstCurrentSelectMembers = data.getParcelableArrayListExtra("mySelectUserVOs");
                selectMembersBottom.updateListView(lstCurrentSelectMembers);
                if (lstCurrentSelectMembers != null) {
                    if (isForwardMode) {
                        if (mRecentChatAdapter != null) {
                            mRecentChatAdapter.updateSelectedUser(lstCurrentSelectMembers);
                        }
                        if (mSearchGroupAdapter != null) {
                            mSearchGroupAdapter.updateSelected(lstCurrentSelectMembers);
                        }
                        if (mSearchContactAdapter != null) {
                            mSearchContactAdapter.updateSelected(lstCurrentSelectMembers);
                        }
                    } else {
                        Iterator<Map.Entry<String, Boolean>> iter = mMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            boolean find = false;
                            Map.Entry<String, Boolean> entry = iter.next();
                            String key = entry.getKey();
                            for (SelectBaseVO selectBaseVO : lstCurrentSelectMembers) {
                                if (!(selectBaseVO instanceof ContactsInfoVO)) {
                                    continue;
                                }
                                ContactsInfoVO info = (ContactsInfoVO) selectBaseVO;
                                if (key.equals(info.getUserId())) {
                                    find = true;
                                    break;
                                }
                            }
                            if (find) {
                                mMap.put(key, true);
                            } else {
                                mMap.put(key, false);
                            }
                        }
                        mContactAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == ACTIVITY_REQ_CODE_QRCODE) {
            if (resultCode == RESULT_OK) {
                // Text containing "$" is split on it and the second segment is used. Example:
                // "a$b$c" becomes "b"; "a$" splits into one segment and stays whole.
                String qrCodeStr = data.getStringExtra("result");
                //含有$的二维码取第二段内容
                if (qrCodeStr.contains("$")) {
                    String[] qrCodArr = qrCodeStr.split("\\$");
                    if (qrCodArr.length >= 2) {
                        qrCodeStr = qrCodArr[1];
                    }
                }
                if (NMafStringUtils.startWith(qrCodeStr, "WEBIM")) {// PC登录二维码
                    Intent intent = new Intent(getActivity(), QrcodeLoginResultActivity.class);
                    intent.putExtra("qrCodeStr", qrCodeStr);
                    this.startActivity(intent);
                } else if (NMafStringUtils.startWith(qrCodeStr, "WEBIM,http")) {//PC登录二维码,带链接
                    Intent intent = new Intent(getActivity(), QrcodeLoginResultActivity.class);
                    intent.putExtra("qrCodeStr", qrCodeStr);
                    this.startActivity(intent);
                } else if (NMafStringUtils.startWithIgnoreCase(qrCodeStr, "http://") || NMafStringUtils.startWithIgnoreCase(qrCodeStr, "https://")) {// 链接二维码
                    ContactUtils.doOpenLink(getActivity(), qrCodeStr);
                } else if (NMafStringUtils.startWith(qrCodeStr, "QRCard") || NMafStringUtils.startWith(qrCodeStr, "GroupQRCard")) {//查看个人二维码名片或者群组二维码名片
                    // Card codes close this screen after opening the card page.
                    IntentUtil.gotoQRCode(getActivity(), qrCodeStr);
                    finish();
                } else {// 无法识别的二维码
                    // Unrecognised codes only show a toast.
                    SnapToast.showToast(getActivity(), getString(R.string.chat_qrcode_error));
                }
            }
        } else if (requestCode == ACTIVITY_REQ_CODE_QRCODE_RESULT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // cmd 1 reopens the scanner; a missing extra reads as -1 and does nothing.
                    int cmd = data.getIntExtra("cmd", -1);
                    if (cmd == 1) {
                        Intent intent = new Intent(getActivity(), QrcodeCaptureActivity.class);
                        startActivityForResult(intent, ACTIVITY_REQ_CODE_QRCODE);
                    }
                }
            }
        }

    }

    /*
    * 按下返回键也相当于点取消按钮，关闭添加对象界面
    * */
    @Override
    public void onBackPressed() {
        // Back takes the same cancel path as the left title button.
        super.onBackPressed();
        doCancel();
    }


    /**
     * 功能描述：取消添加对象，关闭activity
     */
    private void doCancel() {
        // Marks the screen as cancelled for its caller before closing.
        this.setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the listener and the activity stack that SelectMembersUtils holds for this flow;
        // onCreate added this screen to that stack.
        SelectMembersUtils.setCurrentSelectListener(null);
        SelectMembersUtils.clearActivityStacks();
        super.onDestroy();
    }
}
