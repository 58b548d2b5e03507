/*
 * Shows the members of one department, or the current user's friends, as a list grouped under
 * letter headers, with an A–Z side index and pull-to-refresh. onCreate reads the mode flags from
 * the launching Intent and builds the views. It then loads data either from the local friend table
 * or from the dept/employees/all request, whose JSON is parsed on a background AsyncTask. Both
 * paths end in OrgMemberAdapter.updateListView, which sorts the rows and rebuilds the shared
 * sections array that the side bar also reads. In member-selection mode, taps toggle entries in
 * lstCurrentSelectMembers, the bottom view mirrors that list, and doBack returns it as the
 * activity result; when a current group ID is set outside friend mode, group-change notices are
 * posted through a weak-referenced Handler and unregistered in onDestroy.
 */
package com.neusoft.snap.activities.department;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.contact.ContactModel;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.PinyinComparator;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SectionedBaseAdapter;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PullToRefreshHeader;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组织成员列表页面
 */
public class NewOrgMemberListActivity extends NmafFragmentActivity {

    /** 当前组群ID */
    private String currentGroupId = "";
    /** 自定义标题栏 */
    private SnapTitleBar titleBar;
    /** 是否员工选择模式 */
    boolean isSelectMemberMode = false;
    /** 是否点击加好友按钮进入该页面用于选择添加好友 */
    boolean isAddFriendMode = false;
    /** 是否是显示好友模式(主页,好友列表) */
    boolean isShowFriendMode = false;
    /** 底部对已选员工进行操作视图 */
    SelectMembersBottomView selectMembersBottom;
    /** 已经选择的员工列表(只用于激活成员选择) */
    private ArrayList<ContactsInfoVO> lstCurrentSelectMembers = new ArrayList<>();
    /** 下拉刷新 */
    private PtrFrameLayout ptrFrameLayout;
    /** 刷新HEADER */
    private PullToRefreshHeader header;
    /** 列表 */
    private PinnedHeaderListView pinnedHeaderListView;
    /** A-Z索引栏 */
    private SideBar sideBar;
    /** 组织架构列表功能 */
    private OrgMemberAdapter orgMemberAdapter;
    /** 即时通讯基础类 */
    private ImProvider imProvider;
    /** 需要排除在外的用户 */
    private ArrayList<String> excludeUserIds = null;
    /** 头像显示使用的图像参数 */
    private DisplayImageOptions options1;
    /** TAG */
    private String TAG = "NewOrgMemberListActivity";
    /** 按拼音排序使用的比较器 */
    private PinyinComparator pinyinComparator;

    /**
     * Letter headers of the list in display order, rebuilt by updateListView. The adapter's
     * section indices and the side bar lookup both index into this array, so it must stay in step
     * with dataList.
     */
    private String[] sections = new String[]{};

    private List<ContactsInfoVO> contactList = new ArrayList<ContactsInfoVO>();

    /**
     * Created on the thread running onCreate, so messages posted from groupChangeHandler are
     * handled on that thread's looper.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_member_list_new);
        // The three mode flags come from the Intent. getItemView checks selection mode first and
        // add-friend mode second, so selection wins if both are set.
        isSelectMemberMode = SelectMembersUtils.isSelectMemberMode(getIntent());
        isShowFriendMode = getIntent().getBooleanExtra("ORG_MEM_SHOW_FRIEND_FLAG", false);
        isAddFriendMode = SelectMembersUtils.isAddFriendMode(getIntent()) ? true : false;


        // Selection mode registers this activity with SelectMembersUtils, which onDestroy undoes.
        // initCurrentSelect needs selectMembersBottom, so the findViewById call must come first.
        if (isSelectMemberMode) {
            SelectMembersUtils.addToActivityStacks(this);
            selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
            initCurrentSelect();
            selectMembersBottom.setSaveButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArrayList<SelectBaseVO> lst = (ArrayList) lstCurrentSelectMembers;
                    SelectMembersUtils.doOnSaveBtnClick(getActivity(), lst, selectMembersBottom);
                }
            });

            selectMembersBottom.setOnItemClickListener(new StretchedListView.OnItemClickListener() {
                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id) {
                    // The entry is removed by its position in the bottom list. Notifying the
                    // adapter switches the row icon from green back to dark, and pushing the same
                    // list to the bottom view keeps both views in step.
                    lstCurrentSelectMembers.remove(lstCurrentSelectMembers.get(position));
                    orgMemberAdapter.notifyDataSetChanged();
                    selectMembersBottom.updateListView(lstCurrentSelectMembers);
                }
            });
        }

        // Shows a transparent placeholder while loading and the default person icon for an empty
        // URI or a failure. Images are cached in memory and on disk, and decoded as RGB_565, which
        // uses 2 bytes per pixel instead of 4 for ARGB_8888.
        options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.tranparent)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory()
                .cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Holds the activity only weakly, so pending group-change messages do not keep a finished
        // activity alive.
        mHandler = new MyHandler(this);

        imProvider = ImProvider.getInstance();

        // 有当前组群ID时,需要监听组群变更消息
        if (NMafStringUtils.isNotEmpty(SelectMembersUtils.getCurrentGroupID()) && !isShowFriendMode) {
            // currentGroupId is assigned only here, together with registering groupChangeHandler.
            // That lets onDestroy treat a non-empty ID as the sign that the handler must be
            // removed.
            currentGroupId = SelectMembersUtils.getCurrentGroupID();
            imProvider.addHandler(groupChangeHandler);
        }

        // initView must run before the adapter is created and attached, since it looks up
        // pinnedHeaderListView. pinyinComparator must exist before the first updateListView sorts
        // with it.
        initView();

        pinyinComparator = new PinyinComparator();

        orgMemberAdapter = new OrgMemberAdapter();
        pinnedHeaderListView.setAdapter(orgMemberAdapter);

        // The first load passes true, so the loading indicator is shown and hidden.
        // Pull-to-refresh passes false because its header already shows progress.
        if (isShowFriendMode) {
            loadFriendData(true);
        } else {
            loadData(getDeptId(), true);
        }
    }

    /**
     * Returns null when the Intent has no deptId extra.
     */
    public String getDeptId() {
        return getIntent().getStringExtra("deptId");
    }

    public String getDeptName() {
        return getIntent().getStringExtra("deptName");
    }

    /**
     * Defaults to 0 when the extra is missing.
     */
    public Integer getMemberCount() {
        return getIntent().getIntExtra("memberCount", 0);
    }

    /**
     * Defaults to true when the extra is absent.
     */
    public boolean isTitleChanged() {
        return getIntent().getBooleanExtra("isTitleChanged", true);
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doBack();
            }
        });

        // Friend mode uses a fixed title; otherwise the deptName extra is used, which may be null.
        if(isShowFriendMode) {
            titleBar.setTitle(getString(R.string.my_friend));
        } else {
            titleBar.setTitle(getDeptName());
        }

        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.org_member_ptr);
        pinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.org_member_list);
        sideBar = (SideBar) findViewById(R.id.side_bar);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps a touched letter to a flat list position, where each earlier section adds
                // its member count plus one row for its header. Example: sections A, B and C hold
                // 2, 3 and 1 members; touching C gives section 2 and position (2+1)+(3+1)=7, the C
                // header.
                int section = 0;
                int poistion = 0;
                boolean flag = false;

                // 该字母在列表中的位置
                if (orgMemberAdapter != null) {
                    // There is no break, so a letter appearing twice would resolve to its last
                    // match. A letter missing from sections leaves flag false, and the list does
                    // not move.
                    for (int i = 0; i < sections.length; i++) {
                        if (s.equals(sections[i])) {
                            flag = true;
                            section = i;
                        }
                    }

                    for (int i = 0; i < section; i++) {
                        // The +1 counts the header row that precedes each section's items.
                        poistion += orgMemberAdapter.getCountForSection(i) + 1;
                    }

                    if (flag) {
                        pinnedHeaderListView.setSelection(poistion);
                    }
                }
            }
        });

        header = new PullToRefreshHeader(getActivity());
        // These values tune how the pull feels and how the header closes. The header is kept
        // visible while refreshing, so every load path must call refreshComplete; the friend,
        // success and failure paths all do.
        ptrFrameLayout.setResistance(1.7f);
        ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrameLayout.setDurationToClose(200);
        ptrFrameLayout.setDurationToCloseHeader(500);
        ptrFrameLayout.setPullToRefresh(false);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                if (isShowFriendMode) {
                    loadFriendData(false);
                } else {
                    loadData(getDeptId(), false);
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * 加载好友列表
     * @param hasUI 是否隐藏加载提示
     */
    public void loadFriendData(final boolean hasUI) {
        // Reads friends synchronously from the local database on the calling thread, with no
        // network request. The refresh header and the optional loading indicator are closed before
        // the adapter is filled.
        List<ContactsInfoVO> friendList = SnapDBManager.getInstance(getActivity().getApplicationContext()).getAllFriends();

        ptrFrameLayout.refreshComplete();
        if (hasUI) {
            hideLoading();
        }
        orgMemberAdapter.updateListView(friendList);
    }

    public void loadData(String deptId, final boolean hasUI) {
        // hasUI controls only the loading indicator. The pull-to-refresh header is closed in both
        // the success and the failure callbacks.
        RequestParams params = new RequestParams();
        params.put("deptId", deptId);
        String url = "dept/employees/all";
        SnapHttpClient.get(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                if (hasUI) {
                    showLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // JSON parsing runs in the AsyncTask's background step; onPostExecute then updates
                // the views on the main thread.
                new AsyncTask<JSONObject, Integer, List<ContactsInfoVO>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected List<ContactsInfoVO> doInBackground(JSONObject... params) {
                        List<ContactsInfoVO> list = new ArrayList<>();
                        try {
                            // A response without a members array yields an empty list, which
                            // clears the displayed rows.
                            JSONArray aryMembers = MyJsonUtils.getJSONArray(params[0], "members");
                            boolean isOutSideEmployee = false;
                            try {
                                // If isOutSideOrg is missing or not a boolean, the flag stays
                                // false and deptInfos is read for every member.
                                isOutSideEmployee = params[0].getBoolean("isOutSideOrg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            /** 判断获取的数据是否正常 */
                            if (aryMembers != null) {
                                /** 判断集合中是否有数据 */
                                if (aryMembers.length() > 0) {
                                    for (int i = 0; i < aryMembers.length(); i++) {
                                        ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                                        JSONObject mObject = (JSONObject)aryMembers.get(i);
                                        // getString throws for a missing userId, userName,
                                        // relation or dept field. The outer catch then ends the
                                        // loop, but the members parsed so far are still returned.
                                        // Example: if the third of five members lacks relation,
                                        // only the first two are shown.
                                        String userId = mObject.getString("userId");
                                        contactsInfoVO.setUserId(userId);
                                        String userName = mObject.getString("userName");
                                        contactsInfoVO.setUserName(userName);
                                        String relation = mObject.getString("relation");
                                        contactsInfoVO.setRelation(relation);
                                        // pos and friendSwitch are read through MyJsonUtils
                                        // helpers; friendSwitch falls back to 0.
                                        contactsInfoVO.setPos(MyJsonUtils.getString(mObject, "pos"));
                                        contactsInfoVO.setFriendSwitch(MyJsonUtils.getInt(mObject, "friendSwitch", 0));
                                        // 获取名字的首字母,用于ListView排序
                                        contactsInfoVO.setSortLetters(ContactUtils.getSortLetter(userName));

                                        // Which dept field is read is decided once per response
                                        // and applies to every member.
                                        String depts;
                                        // 外部组织用户使用outerDepts字段,其他情况使用deptInfos字段
                                        if(isOutSideEmployee) {
                                            depts = mObject.getString("outerDepts");
                                        } else {
                                            depts = mObject.getString("deptInfos");
                                        }
                                        contactsInfoVO.setDeptInfos(depts);

                                        list.add(contactsInfoVO);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        return list;
                    }

                    @Override
                    protected void onPostExecute(List<ContactsInfoVO> result) {
                        super.onPostExecute(result);

                        // 取消刷新
                        ptrFrameLayout.refreshComplete();
                        // In order: close the refresh header, hide the indicator if this load
                        // showed it, then replace the adapter data.
                        if (hasUI) {
                            hideLoading();
                        }
                        // 显示信息
                        orgMemberAdapter.updateListView(result);
                    }
                }.execute(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Failure also closes the header and the indicator, so the list is not left
                // refreshing. It then shows a generic error toast, and the previous rows stay on
                // screen.
                error.printStackTrace();
                ptrFrameLayout.refreshComplete();
                if (hasUI) {
                    hideLoading();
                }
                SnapToast.showToast(getActivity(), R.string.request_error);
            }

            @Override
            public void onFinish() {
                // called either when a request
                // succeeded
                // or failed
            }
        });
    }

    /**
     * 一般仅仅用于添加好友邀请信息接收成功,或者删除好友事件发生时重新加载组织架构
     * @param uiEvent 事件
     */
    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent uiEvent) {
        // 处理添加好友(对方申请)邀请接受
        if (isAddFriendMode) {
            // 重新刷新
            loadData(getDeptId(), true);
        }
    }

    /**
     * As with accept, only add-friend mode reloads the department from the server, with the
     * loading indicator; other modes keep their current rows.
     */
    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent uiEvent) {
        // 处理删除好友事件
        if (isAddFriendMode) {
            // 重新刷新
            loadData(getDeptId(), true);
        }
    }

    /**
     * 取得需要排除的用户ID列表
     * @return ArrayList<String>数据列表
     */
    public ArrayList<String> getExcludeUserIds() {
        // Read lazily from the Intent once and cached. An absent extra becomes an empty list, so
        // callers never receive null.
        if (excludeUserIds == null) {
            excludeUserIds = getIntent().getStringArrayListExtra("myExcludeUserIds");
        }
        if (excludeUserIds == null) {
            excludeUserIds = new ArrayList<>();
        }
        return excludeUserIds;
    }

    /** 初始化当前选取 */
    private void initCurrentSelect(){
        // Replaces the initial empty list with the selection passed in, then fills the bottom view
        // so previously chosen members appear at once.
        lstCurrentSelectMembers = getIntent().getParcelableArrayListExtra("mySelectUserVOs");
        if (lstCurrentSelectMembers == null){
            lstCurrentSelectMembers = new ArrayList<>();
        }
        selectMembersBottom.updateListView(lstCurrentSelectMembers);
    }

    // 员工列表个处理(使用,群组适用,选择选人页面使用)
    class OrgMemberAdapter extends SectionedBaseAdapter {
        /** 员工数据 */
        private List<ContactsInfoVO> dataList = new ArrayList<>();

        /**
         * 更新列表数据
         * @param mContactsInfoVOs 更新数据
         */
        public void updateListView(List<ContactsInfoVO> mContactsInfoVOs) {
            // Copies the incoming list rather than keeping a reference, sorts it with
            // pinyinComparator, then rebuilds sections from the sorted data. notifyDataSetChanged
            // comes last so the list reads the new sections.
            dataList.clear();
            dataList.addAll(mContactsInfoVOs);
            Collections.sort(dataList, pinyinComparator);
            sections = ContactUtils.getSections(dataList);
            notifyDataSetChanged();
        }

        /**
         * 通过位置取得数据
         */
        @Override
        public Object getItem(int section, int position) {
            return position;
        }

        /**
         * 获取现在的位置
         */
        @Override
        public long getItemId(int section, int position) {
            return position;
        }

        /**
         * 获取分部数量
         */
        @Override
        public int getSectionCount() {
            return sections.length;
        }

        /**
         * 获取分部项目数量
         */
        @Override
        public int getCountForSection(int section) {
            // Computed by filtering dataList on the section letter on every call. With no sections
            // it returns 0 without indexing the array.
            int result = 0;
            if (sections.length > 0) {
                result = ContactUtils.getContactBySortLetter(dataList, sections[section]).size();
            }

            return result;
        }

        /**
         * 项目更新
         * @return 更新后的ListView项目
         */
        @Override
        public View getItemView(int section, final int position, View convertView, ViewGroup parent) {

            // A new row inflates the layout once and caches its child views in a VH, stored as the
            // view's plain tag; recycled rows reuse that VH.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.add_layout_item, null);

                VH vh = new VH();
                vh.imgPhoto = (ImageView) convertView.findViewById(R.id.contact_icon);
                vh.tvName = (TextView) convertView.findViewById(R.id.user_name);
                vh.ivAddMem = (ImageView) convertView.findViewById(R.id.iv_addmem);
                vh.btnAddFriend = (Button) convertView.findViewById(R.id.btn_add_friend);
                vh.bntIsFreind = (Button) convertView.findViewById(R.id.btn_is_friend);
                convertView.setTag(vh);
                convertView.setBackgroundColor(Color.WHITE);
            }

            final VH vh = (VH) convertView.getTag();

            // position is relative to its section. Example: section 1, position 0 is the first
            // member whose sort letter matches sections[1].
            final ContactsInfoVO item = ContactUtils.getContactBySortLetter(dataList, sections[section]).get(position);

            vh.tvName.setText(item.getUserName());

            // load avatar
            String imageUrl = UrlConstant.getUserAvatarUrlMiddle(item.getUserId());

            final ImageView mImageView = vh.imgPhoto;
            // Rows are recycled, so the URL is stored on the image view and each callback checks
            // that it still matches. A late result for a row's earlier URL is dropped instead of
            // showing the wrong avatar.
            vh.imgPhoto.setTag(R.id.tag_msg, imageUrl);
            ImageLoader.getInstance().loadImage(imageUrl, options1, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (imageUri.equals(mImageView.getTag(R.id.tag_msg))) {
                        mImageView.setImageResource(R.drawable.icon_default_person_small);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (imageUri.equals(mImageView.getTag(R.id.tag_msg))) {
                        mImageView.setImageBitmap(loadedImage);
                    }
                }
            });

            // Stored so onItemClickListener can find the member through the row's VH tag.
            vh.data = item;

            // 选人模式
            if (isSelectMemberMode) {
                // Excluded members get a greyed icon, no click listeners and null keyed tags. This
                // stops a recycled row from keeping the listener or item of a previous member.
                if (getExcludeUserIds().contains(item.getUserId())) {
                    vh.ivAddMem.setOnClickListener(null);
                    convertView.setOnClickListener(null);
                    vh.ivAddMem.setTag(R.id.tag_msg, null);
                    convertView.setTag(R.id.tag_msg, null);
                    vh.ivAddMem.setVisibility(View.VISIBLE);
                    vh.ivAddMem.setBackgroundResource(R.drawable.addmem_noselect);
                } else {
                    vh.ivAddMem.setVisibility(View.VISIBLE);
                    if (lstCurrentSelectMembers.contains(item)) {
                        vh.ivAddMem.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        vh.ivAddMem.setBackgroundResource(R.drawable.addmem_dark);
                    }
                    // The item goes in the keyed tag R.id.tag_msg, leaving the plain tag free for
                    // the VH. The icon and the whole row share one listener, which reads the item
                    // from whichever view was tapped.
                    vh.ivAddMem.setTag(R.id.tag_msg, item);
                    convertView.setTag(R.id.tag_msg, item);
                    vh.ivAddMem.setOnClickListener(getToggleSelectViewListener());
                    convertView.setOnClickListener(getToggleSelectViewListener());
                }
            } else if(isAddFriendMode) {
                // 添加好友模式
                vh.ivAddMem.setVisibility(View.GONE);
                // 是否是当前用户自己
                if (item.getUserId().equals(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())) {
                    // The current user's own row hides both buttons. For anyone else, exactly one
                    // of the add button or the already-friend button is shown, chosen from
                    // relation.
                    vh.btnAddFriend.setVisibility(View.INVISIBLE);
                    vh.bntIsFreind.setVisibility(View.INVISIBLE);
                } else {
                    if (ContactUtils.isFriend(item.getRelation())) {
                        vh.bntIsFreind.setVisibility(View.VISIBLE);
                        vh.btnAddFriend.setVisibility(View.INVISIBLE);
                    } else {
                        vh.btnAddFriend.setVisibility(View.VISIBLE);
                        vh.bntIsFreind.setVisibility(View.INVISIBLE);
                    }
                }
                // The click handler reads the member back from this tag rather than from the
                // captured item, so the rebinding on each getItemView decides which member is
                // added.
                vh.btnAddFriend.setTag(R.id.tag_msg, item);
                vh.btnAddFriend.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);

                        // Members who need verification go to the add-friend screen. Others are
                        // added directly with a message built from the current user's name, and on
                        // success a single chat with them is opened.
                        if (ContactUtils.needFriendVerify(item)) {
                            ContactUtils.goToAddFriendActivity(getActivity(), item.getUserId());
                        } else {
                            String currentName = UserProfileManager.getInstance().getCurrentUserInfo().getUserName();
                            String addFriendMsg = ResourcesUtil.getString(R.string.friend_verify_request_msg, currentName);
                            final String userId = item.getUserId();
                            final String userName = item.getUserName();
                            ContactUtils.addFriend(userId, addFriendMsg, new ContactModel.AddFriendCallBack() {

                                @Override
                                public void addFriendSuccess() {
                                    SnapToast.showToast(getActivity(), ResourcesUtil.getString(R.string.friend_added));
                                    ContactUtils.SingleChatInfo info = new ContactUtils.SingleChatInfo();
                                    info.setAvatarUrl(UrlConstant.getUserAvatarUrlSmall(userId));
                                    info.setUserId(userId);
                                    info.setName(userName);
                                    ContactUtils.doSingleChat(getActivity(), info);
                                }

                                @Override
                                public void addFriendFailed(String errMsg) {
                                    SnapToast.showToast(getActivity(), errMsg);
                                }

                            });
                        }
                    }
                });
                // A row click opens the member's detail page.
                convertView.setOnClickListener(onItemClickListener);
            } else {

                // 浏览模式
                vh.ivAddMem.setVisibility(View.GONE);
                convertView.setOnClickListener(onItemClickListener);
            }
            return convertView;
        }

        /**
         * Expects the row view itself, whose plain tag is the VH. In selection mode the toggle
         * listener is set on rows instead.
         */
        final View.OnClickListener onItemClickListener = new TextView.OnClickListener() {

            @Override
            public void onClick(View v) {
                VH vh = (VH) v.getTag();
                ContactsInfoVO item = vh.data;

                if (item != null) {
                    ContactUtils.ContactDetailInfo info = new ContactUtils.ContactDetailInfo();
                    info.setUserId(item.getUserId());

                    // relation decides whether the detail page is opened as a friend.
                    if (ContactUtils.isFriend(item.getRelation())) {
                        info.setIsFriend(true);
                    } else {
                        info.setIsFriend(false);
                    }
                    ContactUtils.goToContactDetailInfoPage(getActivity(), info);
                }
            }

        };

        public void toggleSelect(View v, int section, final int position) {
            ContactUtils.ContactDetailInfo info = new ContactUtils.ContactDetailInfo();
            ContactsInfoVO vo = ContactUtils.getContactBySortLetter(dataList, sections[section]).get(position);
            info.setUserId(vo.getUserId());

            ContactUtils.goToContactDetailInfoPage(getActivity(), info);
        }

        /**
         * Fill in the section header view
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            View layout;
            // Empty sections get a separate placeholder header layout instead of a letter.
            if (getCountForSection(section) > 0) {
                layout = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_head, null);
                TextView tvGroupHeadName = (TextView) layout.findViewById(R.id.group_head_name);
                tvGroupHeadName.setText(sections[section]);
            } else {
                layout = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_null_head, null);
            }

            return layout;
        }

        ToggleSelectViewListener mToggleSelectViewListener;

        /**
         * 取得选择员工时的点击监听
         */
        ToggleSelectViewListener getToggleSelectViewListener() {
            // One listener instance is shared by all rows. It holds no per-row state, because the
            // member comes from the tapped view's tag.
            if (mToggleSelectViewListener == null) {
                mToggleSelectViewListener = new ToggleSelectViewListener();
            }
            return mToggleSelectViewListener;

        }

        /**
         * 点击事件,用于选择员工
         */
        private class ToggleSelectViewListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // v is either the icon or the whole row. For a row, the icon is looked up inside
                // it, so both paths update the same icon.
                ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                ImageView ivAddMem;
                // 员工选择时,图片点击
                if (v.getId() == R.id.iv_addmem) {
                    ivAddMem = (ImageView) v;
                } else {
                    ivAddMem = (ImageView) v.findViewById(R.id.iv_addmem);
                }
                // 如果是单选
                if (SelectMembersUtils.isSingleSelect(getIntent())) {
                    // Single selection hands the member straight to the registered listener and
                    // leaves lstCurrentSelectMembers unchanged.
                    SelectMembersUtils.invokeListener(item);
                } else {
                    // Toggles membership: a selected member is removed and any other is added. The
                    // icon colour then follows the resulting membership, green when selected and
                    // dark otherwise. contains relies on ContactsInfoVO's equality.
                    if (lstCurrentSelectMembers.contains(item)) {
                        lstCurrentSelectMembers.remove(item);
                    } else {
                        lstCurrentSelectMembers.add(item);
                    }
                    if (lstCurrentSelectMembers.contains(item)) {
                        ivAddMem.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        ivAddMem.setBackgroundResource(R.drawable.addmem_dark);
                    }

                    // 更新选择内容
                    selectMembersBottom.updateListView(lstCurrentSelectMembers);
                }
            }
        }

    }

    // 声明一个自定义ViewHolder
    class VH {
        /** 用户头像 */
        ImageView imgPhoto;
        /** 用户姓名 */
        TextView tvName;
        /** 添加按钮 */
        ImageView ivAddMem;
        /** 添加好友按钮 */
        Button btnAddFriend;
        /** 已经是好友按钮(无点击效果) */
        Button bntIsFreind;

        /**
         * The member currently bound to this row, rewritten on every getItemView.
         */
        ContactsInfoVO data;
    }

    // 处理组群变更提示的消息
    static class MyHandler extends Handler {
        /**
         * Pending messages may outlive the activity. Holding it weakly lets a finished activity be
         * collected, and handleMessage skips the message once the activity is gone.
         */
        WeakReference<NewOrgMemberListActivity> activityRef;

        MyHandler(NewOrgMemberListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            NewOrgMemberListActivity activity = activityRef.get();
            if (activity != null) {
                // Only group-change notices are handled; msg.obj carries the dialog text prepared
                // by groupChangeHandler.
                if (msg.what == SelectMembersUtils.MSG_GROUP_CHANGE_INFO) {
                    String contentText = (String) msg.obj;
                    activity.showGroupChangeInfoDialog(contentText);
                }
            }
        }
    }

    private IMessageHandler groupChangeHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            // The topic for this group is the group-change topic string with currentGroupId
            // appended. handlMessage matches incoming destinations against the same string.
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + currentGroupId;
        }

        @Override
        public void handlMessage(String data) {

        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            // 当前用户Id
            UserProfileManager.getInstance().getCurrentUserInfo().getUserId();

            // 特定消息
            if (message.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + currentGroupId)) {
                // 操作类型:user(当前用户被移除或成员变动),dissolved(组群被解散),name(组群名称变更)
                String type = message.getData().getType();
                // 对应用户ID
                String value = message.getData().getValue();

                // Dissolution and membership changes are turned into dialog text and posted to
                // mHandler, so the dialog is shown on mHandler's looper rather than inside this
                // callback.
                if (type.equals("dissolved")) {
                    String contentText = getString(R.string.title_group_dissolved);
                    Message msg = mHandler.obtainMessage(SelectMembersUtils.MSG_GROUP_CHANGE_INFO, contentText);
                    mHandler.sendMessage(msg);
                } else if (type.equals("user")) {
                    String contentText;
                    // An empty value means other members changed. A value naming the logged-in
                    // user means this user was removed, and any other value is another member's
                    // change.
                    if (NMafStringUtils.isEmpty(value)) {
                        // 此种操作表示其他成员有变动,当前用户仍然在组群中
                        contentText = getString(R.string.title_group_member_changed);
                    } else {
                        // 当前用户被移除出组
                        if (ContactUtils.isCurrentLoginedUser(value)) {
                            contentText = getString(R.string.title_group_removed);
                        } else {
                            // 其他成员操作
                            contentText = getString(R.string.title_group_member_changed);
                        }
                    }

                    Message msg = mHandler.obtainMessage(SelectMembersUtils.MSG_GROUP_CHANGE_INFO, contentText);
                    mHandler.sendMessage(msg);
                } else if (type.equals("name")) {
                    if (!value.isEmpty()) {
                    }

                }
            }

        }
    };


    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * In selection mode, the current list is returned with RESULT_OK under the same
     * mySelectUserVOs key it was read from, so the caller receives the updated selection. Other
     * modes simply finish.
     */
    private void doBack() {
        if (isSelectMemberMode) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
            setResult(RESULT_OK, data);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate. The group handler is removed only when
        // currentGroupId is non-empty, which is exactly when it was added.
        if (isSelectMemberMode) {
            SelectMembersUtils.removeFromActivityStacks(this);
        }

        // 监听过组群变更消息时,需要移除掉
        if (NMafStringUtils.isNotEmpty(currentGroupId)) {
            imProvider.removeHandler(groupChangeHandler);
        }
        super.onDestroy();
    }
}
