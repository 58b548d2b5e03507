/*
 * Shows a team group's members in role sections and lets the creator or an admin remove members,
 * change admin rights and add people, while the creator can also hand ownership to another member.
 * onCreate builds the views, then wires the title bar, then reads the team id, name and creator id
 * from the intent and calls loadData. The loadData callback passes the member list to the inner
 * TeamGroupMemAdapter. The adapter sorts the members and groups them on a worker thread into
 * creator, admin and member sections, then renders each row with role icons and buttons chosen
 * from the current user's role. The activity and adapter share isCreatorTransferMode and the
 * selected section and position, which the title bar listeners and the row handlers both read and
 * reset. Events for group exit and member change react only when their group id matches mTeamId.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapContextMenuDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.common.NMafAppManager;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapTalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SectionedBaseAdapter;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TeamGroupMemActivity extends TeamBaseActivity {

    /**
     * The title bar serves two uses: back and add in normal mode, and Cancel and Sure while
     * ownership transfer is in progress.
     */
    SnapTitleBar titleBar;
    PinnedHeaderListView memListView;
    TeamGroupMemAdapter mAdapter;
    SelectMembersBottomView selectMembersBottom;
    /**
     * Read from the intent in initData; when true, the bottom selection bar and its save button
     * are set up.
     */
    boolean isSelectMemberMode = false;
    private SnapConfirmDialog confirmDeleteMemDialog = null;


    /**
     * Filled from the "creatorId" intent extra and compared against user ids to pick the creator's
     * icon, section and buttons.
     */
    String creatorId = "";
    String mTeamName = "";
    String mCurrentUserId = "";
    /**
     * Replaced whole by each loadData result; getCurrMemIds reads it, and the adapter gets a copy
     * via updateListView.
     */
    List<ContactsInfoVO> memList = new ArrayList<ContactsInfoVO>();

    /**
     * Turned on by the transfer button on the creator's own row and off by the left title action;
     * while on, tapping a row picks the new creator instead of opening the contact.
     */
    boolean isCreatorTransferMode = false;
    //群组转让-当前选择的群成员
    private ContactsInfoVO mSelectedContact = new ContactsInfoVO();
    /**
     * -1 in either index means no row is picked, and the right title action then sends nothing.
     */
    private int selectedSection = -1;
    private int selectedPosition = -1;
    /**
     * Replaced by the intent's preselected list in initCurrentSelect and handed to
     * SelectMembersUtils when saving.
     */
    private ArrayList<ContactsInfoVO> lstCurrentSelectMembers
            = new ArrayList<ContactsInfoVO>();
    /**
     * Filled lazily by getExcludeUserIds.
     */
    private ArrayList<String> excludeUserIds = null;

    /**
     * The order matters: initListener and initData use titleBar and mAdapter, which only initView
     * creates, and initData ends in loadData, which feeds mAdapter.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talkgroupmem_layout);
        initView();
        initListener();
        initData();
    }

    /**
     * Builds the title bar with the add icon but keeps it hidden until initData or loadData finds
     * the user may add members. The adapter starts empty so the list can show before any data
     * arrives.
     */
    public void initView() {
        // disable section
        findViewById(R.id.sidrbar).setVisibility(View.GONE);

        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.member_manager));
        titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ticon_add, null));
        titleBar.hideRightLayout();
        memListView = (PinnedHeaderListView) findViewById(R.id.groupmember_list);
        mAdapter = new TeamGroupMemAdapter(getActivity());
        memListView.setAdapter(mAdapter);
    }

    public void initListener() {


        // In transfer mode the left action acts as Cancel: it restores the icons, clears the pick
        // and redraws the rows so their buttons are enabled again. Outside transfer mode it closes
        // the screen.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreatorTransferMode) {
                    isCreatorTransferMode = false;
                    titleBar.hideLeftText();
                    titleBar.hideRightText();
                    // Both indexes go back to -1 so the next transfer session starts with no row
                    // checked.
                    selectedPosition = -1;
                    selectedSection = -1;
                    titleBar.setLeftLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.back_im, null));
                    titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ticon_add, null));
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    finish();
                }
            }
        });
        // In transfer mode the right action confirms the pick; otherwise it opens the add-member
        // flow.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreatorTransferMode) {
                    // A transfer is sent only after transferSelect has stored a section and
                    // position, and it uses the user id of mSelectedContact.
                    if (selectedSection >= 0 && selectedPosition >= 0 && mSelectedContact != null) {
                        creatorTransfer(mTeamId, mSelectedContact.getUserId());
                    }
                } else {
                    addMember();
                }
            }
        });

    }

    public void initData() {
        isSelectMemberMode = SelectMembersUtils.isSelectMemberMode(getIntent());
        // Selection mode binds the bottom bar, registers this activity with SelectMembersUtils and
        // loads the preselected contacts before the save listener is attached.
        if (isSelectMemberMode) {
            selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
            SelectMembersUtils.addToActivityStacks(this);
            initCurrentSelect();
            selectMembersBottom.setSaveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The cast through a raw ArrayList passes the same list object as
                        // ArrayList<SelectBaseVO>. Generics are erased, so no element is converted
                        // or checked at this point.
                        ArrayList<SelectBaseVO> selectBaseList = (ArrayList<SelectBaseVO>) (ArrayList) lstCurrentSelectMembers;
                        SelectMembersUtils.doOnSaveBtnClick(getActivity(), selectBaseList, selectMembersBottom);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            selectMembersBottom.setOnItemClickListener(new StretchedListView.OnItemClickListener() {
                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id) {

                }
            });
        }
        // The team id, name and creator id come from intent extras with these exact keys.
        mCurrentUserId = UserProfileManager.getInstance().getCurrentUserId();
        mTeamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        mTeamName = getIntent().getStringExtra("TEAM_TEAM_NAME");
        creatorId = getIntent().getStringExtra("creatorId");
        // If the "creatorId" extra is missing, getStringExtra returns null, equals is false, and
        // the add button stays hidden unless loadData later finds the user is an admin.
        if (mCurrentUserId.equals(creatorId)) {
            titleBar.showRightLayout(); //群主可以看到顶部+号
        } else {
            titleBar.hideRightLayout();
        }
        loadData(); //请求群成员列表
    }

    /**
     * Stops with a toast when there is no network, and otherwise shows the spinner and sends
     * groupId and userId to the IM transfer endpoint. Both success and failure hide the spinner; a
     * server-side refusal shows the server's msg text.
     */
    private void creatorTransfer(final String groupId, String userId) {
        if (!CheckNetUtil.isNetworkAvailable()) { //判断网络连接是否可用
            Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);
        params.put("userId", userId);
        String url = UrlConstant.getImUrl() + "group/creator/transfer";
        SnapHttpClient.getDirect(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                hideLoading();
                String code = MyJsonUtils.getString(response, "code");
                String msg = MyJsonUtils.getString(response, "msg");
                // Success is judged only by the response's "code" being the string "0";
                // TextUtils.equals treats a missing code as a mismatch, so the else branch shows
                // msg.
                if (TextUtils.equals("0", code)) {
                    SnapToast.showToast(getActivity(), "群主转让成功");
                    //关闭除主页外的所有Activity
                    List<Activity> activityList = NMafAppManager.getAppManager().getAllActivity();
                    // With no activity list, the method returns after the success toast and
                    // nothing is closed.
                    if(activityList == null){
                        return;
                    }
                    // Every listed activity except MainTabActivity is finished.
                    for (Activity activity : activityList) {
                        if (activity instanceof MainTabActivity) {
                            continue;
                        }
                        activity.finish();
                    }
                } else {
                    SnapToast.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideLoading();
                SnapToast.showToast(getActivity(), "群主转让失败");
            }
        });
    }

    /**
     * 群成员管理-添加成员
     */
    private void addMember() {
        // Sends the creator id, the current member ids, the team id and the team name to the
        // add-member screen, so that screen knows which users are already in the group.
        ContactUtils.AddTalkGroupMembersInfo addTalkGroupMembersInfo = new ContactUtils.AddTalkGroupMembersInfo();
        addTalkGroupMembersInfo.setCreatorId(creatorId);
        addTalkGroupMembersInfo.setCurMemberIds(getCurrMemIds());
        addTalkGroupMembersInfo.setGroupId(mTeamId);
        addTalkGroupMembersInfo.setGroupName(mTeamName);
        ContactUtils.goToAddTalkGroupMembers(getActivity(), addTalkGroupMembersInfo);

        // The cached group avatar is dropped so it is fetched fresh once the membership changes.
        SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(mTeamId));
    }

    /**
     * 获取当前群组成员ID集合
     *
     * @return
     */
    private ArrayList<String> getCurrMemIds() {
        // Always returns a new list, empty before any load. It follows memList's server order, not
        // the adapter's sorted order, because the adapter sorts its own copy. Members A and B give
        // [A, B].
        ArrayList<String> memberIdList = new ArrayList<String>();
        if (memList == null || memList.isEmpty()) {
            return memberIdList;
        }
        for (ContactsInfoVO memInfo : memList) {
            memberIdList.add(memInfo.getUserId());
        }
        return memberIdList;
    }

    public boolean isTeamAdmin(List<ContactsInfoVO> memList, String userId) {
        // Scans linearly and is true only when an entry with this exact id carries the admin flag.
        // A null list or an empty id gives false, and so does an id that is present but not
        // flagged as admin.
        boolean isTeamAdmin = false;
        if (memList == null || TextUtils.isEmpty(userId)) {
            return isTeamAdmin;
        }
        for (ContactsInfoVO contactsInfoVO : memList) {
            if (TextUtils.equals(userId, contactsInfoVO.getUserId()) && contactsInfoVO.getTeamAdmin()) {
                isTeamAdmin = true;
                break;
            }
        }
        return isTeamAdmin;
    }

    /**
     * Each call refetches the whole member list. A result of another shape throws inside the try
     * and is printed. In that case filterData never runs, so the adapter keeps showing its
     * previous sections.
     */
    public void loadData() {
        showLoading();
        SnapTalkGroupManager.getInstance().getTeamGroupMemberListAll(mTeamId, new SnapCallBack() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                try {
                    Map<String, Object> map = (Map<String, Object>) data;
                    memList = (List<ContactsInfoVO>) map.get("list");
                    // This branch can only show the add button, never hide it, so a creator who
                    // got the button in initData keeps it.
                    if (isTeamAdmin(memList, mCurrentUserId)) {
                        titleBar.showRightLayout();
                    }
                    mAdapter.updateListView(memList, creatorId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String error) {
                hideLoading();
                SnapToast.showToast(getActivity(), error);
            }

        });
    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent uiEvent) {
        String msg = (String) uiEvent.getData("group_exit_reason_msg");
        String groupId = (String) uiEvent.getData("groupId");
        if (TextUtils.equals(groupId, mTeamId)) {
            showGroupChangeInfoDialog(msg);
        }
    }

    @UIEventHandler(UIEventType.GroupNameChangeMsg)
    public void eventOnGroupNameChange(UIEvent uiEvent) {
        String groupId = (String) uiEvent.getData("groupId");
        String newName = (String) uiEvent.getData("group_new_name");
    }

    @UIEventHandler(UIEventType.GroupMemChangeMsg)
    public void eventOnGroupMemChange(UIEvent uiEvent) {
        String groupId = (String) uiEvent.getData("groupId");
        if (TextUtils.equals(groupId, mTeamId)) {
            loadData();
        }
    }

    /**
     * Reads "myExcludeUserIds" from the intent once and caches it; a missing extra becomes an
     * empty list, so callers never get null and repeated calls return the same list instance.
     */
    public ArrayList<String> getExcludeUserIds() {
        if (excludeUserIds == null) {
            excludeUserIds = getIntent().getStringArrayListExtra("myExcludeUserIds");
        }
        if (excludeUserIds == null) {
            excludeUserIds = new ArrayList<String>();
        }
        return excludeUserIds;
    }

    /**
     * 初始化当前选中的联系人
     */
    private void initCurrentSelect() {
        // The preselected contacts come from the "mySelectUserVOs" parcelable extra, or an empty
        // list when it is absent. selectMembersBottom must already be bound, because the list is
        // pushed into it.
        lstCurrentSelectMembers = getIntent().getParcelableArrayListExtra(
                "mySelectUserVOs");
        if (lstCurrentSelectMembers == null) {
            lstCurrentSelectMembers = new ArrayList<ContactsInfoVO>();
        }
        selectMembersBottom.updateListView(lstCurrentSelectMembers);
    }

    /**
     * Keeps two lists: dataList is its own sorted copy of the members, and filteredList holds the
     * role sections. The list view reads only filteredList, which changes only on the UI thread.
     */
    public class TeamGroupMemAdapter extends SectionedBaseAdapter {

        private List<ContactsInfoVO> dataList; //群成员数据列表
        private List<SectionVO> filteredList; //筛选后的数据列表，UI展示用
        private Context context;
        private String creatorId; //群主ID
        /**
         * Set on the worker thread when the current user's entry is found; getItemView uses it to
         * show manager buttons to a non-creator admin.
         */
        private boolean isAdmin = false;
        /**
         * Each filterData call increments this value. A worker's result is applied only if no
         * newer call has started, so if calls 1 and 2 overlap, result 1 is dropped whenever it
         * arrives.
         */
        private int filterGeneration = 0;

        public TeamGroupMemAdapter(Context context) {
            dataList = new ArrayList<ContactsInfoVO>();
            filteredList = new ArrayList<SectionVO>();
            this.context = context;
        }

        /**
         * 刷新数据，更新群成员列表视图
         *
         * @param dataList  成员列表
         * @param creatorId 群主ID
         */
        public void updateListView(List<ContactsInfoVO> dataList, String creatorId) {
            // The caller's list is copied, not kept, so sorting here never reorders the activity's
            // memList; the elements themselves are shared references.
            this.dataList.clear();
            this.dataList.addAll(dataList);
            this.creatorId = creatorId;
            filterData();
        }

        @Override
        public Object getItem(int section, int position) {
            // Both indexes must be valid for the current filteredList; sections that are still
            // pending on the worker are not reachable.
            return filteredList.get(section).getListData().get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            // The id is the position within its section only, so rows in different sections can
            // share an id.
            return position;
        }

        @Override
        public int getSectionCount() {
            return filteredList.size();
        }

        @Override
        public int getCountForSection(int section) {
            // An empty filteredList gives 0 for any section; otherwise section must be in range.
            return filteredList.isEmpty() ? 0 : filteredList.get(section).getListData().size();
        }

        @Override
        public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {

            // Caches the row's subviews in the view's tag so recycled rows skip the findViewById
            // lookups.
            class ViewHolder {
                TextView tvName;
                CircleImageView ivAvatar;
                ImageView roleImageView;
                Button btnManager;
                Button btnCreatorTransfer;
                TextView tvPos;
                TextView tvCompany;
                ImageView ivSlectMem;

            }

            // A row is inflated and its holder built only when there is no recycled view to reuse.
            if (convertView == null) {
                //根据配置文件创建相应子item View
                convertView = View.inflate(context, R.layout.item_team_group_mem, null);
                //获取子item对应的UI
                ViewHolder vh = new ViewHolder();
                vh.ivAvatar = (CircleImageView) convertView.findViewById(R.id.user_icon);
                vh.roleImageView = (ImageView) convertView.findViewById(R.id.roleImageView);
                vh.tvName = (TextView) convertView.findViewById(R.id.user_name);
                vh.tvPos = (TextView) convertView.findViewById(R.id.user_pos);
                vh.tvCompany = (TextView) convertView.findViewById(R.id.user_company);
                vh.btnManager = (Button) convertView.findViewById(R.id.btn_team_group_manager);
                vh.btnCreatorTransfer = (Button) convertView.findViewById(R.id.btn_team_group_creator_transfer);
                vh.ivSlectMem = (ImageView) convertView.findViewById(R.id.iv_selectmem);
                convertView.setTag(vh);

				/* 设置 view 的背景 */
                convertView.setBackgroundColor(Color.WHITE);
            }

            //数据配置
            ViewHolder vh = (ViewHolder) convertView.getTag();
            ContactsInfoVO item = filteredList.get(section).getListData().get(position);//根据section和position获取数据与适配
            vh.tvName.setText(item.getName());
            String pos = item.getPos();
            // An empty job position shows a default string resource instead of a blank.
            if (TextUtils.isEmpty(pos)) {
                pos = getActivity().getResources().getString(R.string.team_group_mem_info_default_pos);
            }
            vh.tvPos.setText(pos);
            String company = item.getCompany();
            if (TextUtils.isEmpty(company)) {
                company = getActivity().getResources().getString(R.string.team_group_mem_info_default_pos);
            }
            vh.tvCompany.setText(company);

            String imageUrl = UrlConstant.getUserAvatarUrlMiddle(item.getUserId());

            // Memory and disk caching are both off, so Universal Image Loader fetches each avatar
            // from its URL on every bind.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .build();
            ImageLoader.getInstance().displayImage(imageUrl, vh.ivAvatar, options);
            String currentUserId = UserProfileManager.getInstance().getCurrentUserId();
            // 设置身份图标
            if (item.getUserId().equals(creatorId)) {
                vh.roleImageView.setVisibility(View.VISIBLE);
                vh.roleImageView.setBackgroundResource(R.drawable.team_group_headman);
            } else if (item.getTeamAdmin()) {
                vh.roleImageView.setVisibility(View.VISIBLE);
                vh.roleImageView.setBackgroundResource(R.drawable.team_group_manager);
            } else {
                vh.roleImageView.setVisibility(View.INVISIBLE);
            }

            // 设置UI按钮的显示和隐藏
            if (currentUserId.equals(creatorId)) {// 当前用户是群主
                if (item.getUserId().equals(currentUserId)) {
                    vh.btnCreatorTransfer.setVisibility(View.VISIBLE);
                    vh.btnManager.setVisibility(View.INVISIBLE);
                } else {
                    vh.btnCreatorTransfer.setVisibility(View.INVISIBLE);
                    vh.btnManager.setVisibility(View.VISIBLE);
                }

            } else if (isAdmin) {// 当前用户不是群主是管理员
                vh.btnCreatorTransfer.setVisibility(View.INVISIBLE);
                if (!item.getUserId().equals(creatorId) && !item.getUserId().equals(currentUserId)) {
                    vh.btnManager.setVisibility(View.VISIBLE);

                } else {
                    vh.btnManager.setVisibility(View.INVISIBLE);
                }
            } else {// 当前用户即不是群主也不是管理员
                vh.btnCreatorTransfer.setVisibility(View.INVISIBLE);
                vh.btnManager.setVisibility(View.INVISIBLE);
            }
            //群主转让状态
            if (isCreatorTransferMode) {
                // The check mark appears only on the picked row, and never on the creator's row
                // even if that row was picked.
                if (selectedPosition >= 0 && selectedSection >= 0
                        && section == selectedSection && position == selectedPosition) {
                    if (TextUtils.equals(creatorId, item.getUserId())) {
                        vh.ivSlectMem.setVisibility(View.INVISIBLE);
                    } else {
                        vh.ivSlectMem.setVisibility(View.VISIBLE);
                    }
                } else {
                    vh.ivSlectMem.setVisibility(View.INVISIBLE);
                }
                // Both buttons are greyed, disabled and cleared of listeners, so the only action
                // while picking is a tap on the row.
                vh.btnManager.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_item_right_disable_selector));
                vh.btnCreatorTransfer.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_item_right_disable_selector));
                vh.btnManager.setEnabled(false);
                vh.btnCreatorTransfer.setEnabled(false);
                vh.btnManager.setOnClickListener(null);
                vh.btnCreatorTransfer.setOnClickListener(null);
                // The row's item is tagged so transferSelect can read which contact was tapped.
                convertView.setTag(R.id.tag_msg, item);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        transferSelect(v, section, position);
                    }
                });
            } else {
                // Normal mode resets every property that transfer mode changed, because a recycled
                // view may still carry the transfer look. The buttons and the row are each tagged
                // with the item that the shared listeners read.
                vh.ivSlectMem.setVisibility(View.GONE);
                vh.btnManager.setEnabled(true);
                vh.btnCreatorTransfer.setEnabled(true);
                vh.btnManager.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_team_group_member_right_bg));
                vh.btnCreatorTransfer.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_item_right_red_selector));
                vh.btnManager.setTag(R.id.tag_msg, item);
                vh.btnManager.setOnClickListener(mMemManagerClickListener);
                vh.btnCreatorTransfer.setTag(R.id.tag_msg, item);
                vh.btnCreatorTransfer.setOnClickListener(mCreatorTransferLinstener);
                convertView.setTag(R.id.tag_msg, item);
                convertView.setOnClickListener(mRowClickListener);
            }

            return convertView;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            return getCountForSection(section) > 0
                    ? LayoutInflater.from(context).inflate(R.layout.groups_list_null_head, null)
                    : LayoutInflater.from(context).inflate(R.layout.groups_list_null_head, null);
        }

        /**
         * Turns the title bar into Cancel and a grey Sure, enters transfer mode and redraws every
         * row into picker form. Sure turns purple only when transferSelect accepts a row.
         */
        private View.OnClickListener mCreatorTransferLinstener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                if (item != null) {
                    titleBar.setRightLayoutText(getActivity().getString(R.string.sure));
                    titleBar.setRightLayoutTextColor(getResources().getColor(R.color.button_gray));
                    titleBar.setLeftLayoutText(getActivity().getString(R.string.cancel));
                    //进入群转让模式
                    isCreatorTransferMode = true;
                    notifyDataSetChanged();

                    // Clears the cached group avatar at the moment transfer mode is entered.
                    SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(mTeamId));

                }
            }
        };

        /**
         * 群组转让视图
         *
         * @param v
         * @param section
         * @param position
         */
        private void transferSelect(View v, int section, int position) {
            // Reads the tapped contact from the row tag, ignores a missing tag, and stores the
            // section and position before a redraw, so only that row shows the check mark.
            mSelectedContact = (ContactsInfoVO) v.getTag(R.id.tag_msg);
            if (mSelectedContact == null) {
                return;
            }
            String currentUserId = UserProfileManager.getInstance().getCurrentUserId();
            //不允许群主自己转让自己
            if (TextUtils.equals(mSelectedContact.getUserId(), currentUserId)) {
                return;
            }
            // Purple marks Sure as ready once a valid member other than the current user has been
            // picked.
            titleBar.setRightLayoutTextColor(getResources().getColor(R.color.common_title_purple));
            //转让,刷新选中视图
            selectedSection = section;
            selectedPosition = position;
            notifyDataSetChanged();
        }

        RowClickListener mRowClickListener = new RowClickListener();

        /**
         * Opens the contact detail page for the row's user, always with isFriend set to false. In
         * normal mode getItemView tags every row, so the item is present.
         */
        private class RowClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                ContactUtils.ContactDetailInfo contactDetailInfo = new ContactUtils.ContactDetailInfo();
                contactDetailInfo.setUserId(item.getUserId());
                contactDetailInfo.setIsFriend(false);
                ContactUtils.goToContactDetailInfoPage(getActivity(), contactDetailInfo);
            }
        }

        MemManagerClickListener mMemManagerClickListener = new MemManagerClickListener();

        /**
         * Repeated fast taps are ignored. An admin target gets the menu with remove and
         * revoke-admin, and any other target gets the menu with remove and make-admin.
         */
        private class MemManagerClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                if (!SnapUtils.isFastDoubleClick()) {
                    ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                    if (item.getTeamAdmin()) {
                        showLeaderManagementMenu(item);
                    } else {
                        showManagementMenu(item);
                    }
                }
            }
        }

        /**
         * Sorts on the calling thread, then groups a copy on a worker thread and posts the sections
         * and notifyDataSetChanged back to the UI thread. Until that post, the adapter keeps
         * reporting the previous sections.
         */
        private void filterData() {
           //按比较器对群成员列表排序
            Collections.sort(dataList, comparator);
            // The worker loops over this snapshot, so later changes to dataList cannot disturb it.
            final List<ContactsInfoVO> snapshot = new ArrayList<ContactsInfoVO>(dataList);
            final int generation = ++filterGeneration;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Map<String, List<ContactsInfoVO>> sectionMap
                            = new LinkedHashMap<String, List<ContactsInfoVO>>();
                    // LinkedHashMap keeps the keys in the order they first appear, and after
                    // sorting that order is creator, admins, members. A role with no members gets
                    // no section.
                    for (ContactsInfoVO contactsInfoVO : snapshot) {//根据section分类数据
                        String sectionKey = "";
                        if (contactsInfoVO.getUserId().equals(creatorId)) {
                            sectionKey = getString(R.string.team_leader);
                        } else if (contactsInfoVO.getTeamAdmin()) {
                            sectionKey = getString(R.string.admin);
                        } else {
                            sectionKey = getString(R.string.team_menber);
                        }
                        List<ContactsInfoVO> ContactsInfoVOList = sectionMap.get(sectionKey);
                        if (ContactsInfoVOList == null) {
                            ContactsInfoVOList = new ArrayList<ContactsInfoVO>();
                            sectionMap.put(sectionKey, ContactsInfoVOList);
                        }
                        ContactsInfoVOList.add(contactsInfoVO);
                        // isAdmin is updated when the current user's own entry is met during
                        // grouping.
                        if (contactsInfoVO.getUserId().equals(UserProfileManager.getInstance().getCurrentUserId())) {
                            isAdmin = contactsInfoVO.getTeamAdmin();
                        }
                    }

                    List<String> sectionKeyList = new ArrayList<String>(sectionMap.keySet());
                    final List<SectionVO> result = new ArrayList<SectionVO>();
                    for (String key : sectionKeyList) {
                        SectionVO sectionVO = new SectionVO();
                        sectionVO.setTitle(key);
                        sectionVO.setListData(sectionMap.get(key));
                        result.add(sectionVO);
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result from an older generation is dropped, so the last call
                            // always wins, whatever order the workers finish in.
                            if (generation != filterGeneration) {
                                return;
                            }
                            filteredList.clear();
                            filteredList.addAll(result);
                            notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }

        /**
         * The creator sorts before everyone, and admins sort before plain members. Any other pair
         * compares equal, so the stable sort keeps their order; for example, [m1, a1, c] becomes
         * [c, a1, m1].
         */
        Comparator<ContactsInfoVO> comparator = new Comparator<ContactsInfoVO>() {
            @Override
            public int compare(ContactsInfoVO c1, ContactsInfoVO c2) {
                if (c1.getUserId().equals(creatorId)) { //群主排在最上面
                    return -1;
                } else if (c2.getUserId().equals(creatorId)) {
                    return 1;
                }

                if (c1.getTeamAdmin() && !c2.getTeamAdmin()) { //群主之后是管理员，最后是群成员
                    return -1;
                } else if (c2.getTeamAdmin() && !c1.getTeamAdmin()) {
                    return 1;
                }

                return 0;
            }
        };

        /**
         * One titled section of rows. The worker replaces listData with the list built for that
         * role.
         */
        private class SectionVO {
            private String title;
            private List<ContactsInfoVO> listData;

            SectionVO() {
                listData = new ArrayList<ContactsInfoVO>();
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public List<ContactsInfoVO> getListData() {
                return listData;
            }

            public void setListData(List<ContactsInfoVO> listData) {
                this.listData = listData;
            }

            public void addData(ContactsInfoVO data) {
                listData.add(data);
            }
        }

        /**
         * 删除成员确认对话框
         *
         * @return
         */
        private SnapConfirmDialog getConfirmDeleteFileDialog(final ContactsInfoVO item) {
            // Builds a new confirm dialog on each call and keeps it in confirmDeleteMemDialog. OK
            // removes the member on the server, then on success reloads the whole list and clears
            // the cached group avatar.
            confirmDeleteMemDialog = new SnapConfirmDialog(getActivity());
            confirmDeleteMemDialog.setContent(R.string.confirm_delete_mem);
            confirmDeleteMemDialog.setTitle(R.string.confirm_tip);
            confirmDeleteMemDialog.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    ContactUtils.deleteTeamMember(mTeamId, (item).getUserId(), new SnapCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            hideLoading();
                            SnapToast.showToast(getActivity(), getString(R.string.has_move_member));
                            // A full reload, instead of a local removal, also brings getCurrMemIds
                            // and the admin flags up to date.
                            loadData();
                            SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(mTeamId));
                        }

                        @Override
                        public void onError(int code, String error) {
                            hideLoading();
                            SnapToast.showToast(getActivity(), error);
                        }
                    });
                }
            });
            return confirmDeleteMemDialog;
        }

        /***
         *  设置为管理员
         * @param item
         */
        public void setAdmin(final ContactsInfoVO item) {

            // On server success the shared item is flagged as admin and filterData regroups it
            // into the admin section without a reload. Because memList holds the same object,
            // memList sees the new flag too.
            showLoading();
            ContactUtils.setTeamAdmin(mTeamId, item.getUserId(), new SnapCallBack() {
                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    SnapToast.showToast(getActivity(), getString(R.string.set_admin_success));
                    item.setTeamAdmin(true);
                    filterData();
                    SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(mTeamId));
                }

                @Override
                public void onError(int code, String error) {
                    hideLoading();
                    SnapToast.showToast(getActivity(), error);
                }
            });

        }

        /**
         * 取消管理员
         *
         * @param item
         */
        public void cancelAdmin(final ContactsInfoVO item) {
            // Mirrors setAdmin: on success the item loses its admin flag and filterData moves it
            // back into the member section.
            showLoading();
            ContactUtils.cancelTeamAdmin(mTeamId, item.getUserId(), new SnapCallBack() {
                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    SnapToast.showToast(getActivity(), getString(R.string.cancel_admin_success));
                    item.setTeamAdmin(false);
                    filterData();
                    SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(mTeamId));
                }

                @Override
                public void onError(int code, String error) {
                    hideLoading();
                    SnapToast.showToast(getActivity(), error);
                }
            });
        }

        /**
         * 对管理员的操作
         */
        private void showLeaderManagementMenu(final ContactsInfoVO contactItem) {

            // The menu for an admin target has three items: remove (after confirming), revoke
            // admin, and a cancel entry with no click listener.
            List<SnapContextMenuDialog.MenuItem> listItems = new ArrayList<SnapContextMenuDialog.MenuItem>();

            listItems.add(new SnapContextMenuDialog.MenuItem(
                    getString(R.string.team_group_mem_delete),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            getConfirmDeleteFileDialog(contactItem).show();

                        }
                    }));

            listItems.add(new SnapContextMenuDialog.MenuItem(
                    getString(R.string.team_group_mem_cancle_admin),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            cancelAdmin(contactItem);
                        }
                    }));


            listItems.add(new SnapContextMenuDialog.MenuItem(
                    getString(R.string.cancel_button),
                    null));


            if (listItems.size() > 0) {
                SnapContextMenuDialog contextMenu = new SnapContextMenuDialog(
                        getActivity());
                for (SnapContextMenuDialog.MenuItem item : listItems) {
                    contextMenu.addItem(item);
                }
                contextMenu.init();
                contextMenu.show();
            }
        }

        /**
         * 对普通成员的操作
         */
        private void showManagementMenu(final ContactsInfoVO contactItem) {
            // The menu for a plain member has three items: remove (after confirming), make admin,
            // and a cancel entry with no click listener.
            List<SnapContextMenuDialog.MenuItem> listItems = new ArrayList<SnapContextMenuDialog.MenuItem>();

            listItems.add(new SnapContextMenuDialog.MenuItem(
                    getString(R.string.team_group_mem_delete),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            getConfirmDeleteFileDialog(contactItem).show();

                        }
                    }));

            listItems.add(new SnapContextMenuDialog.MenuItem(
                    getString(R.string.team_group_mem_set_admin),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            setAdmin(contactItem);
                        }
                    }));


            listItems.add(new SnapContextMenuDialog.MenuItem(
                    getString(R.string.cancel_button),
                    null));


            if (listItems.size() > 0) {
                SnapContextMenuDialog contextMenu = new SnapContextMenuDialog(
                        getActivity());
                for (SnapContextMenuDialog.MenuItem item : listItems) {
                    contextMenu.addItem(item);
                }
                contextMenu.init();
                contextMenu.show();
            }
        }


    }

}
