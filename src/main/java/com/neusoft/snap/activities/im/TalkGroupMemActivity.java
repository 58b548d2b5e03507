/*
 * Shows a chat group's members in a sectioned list with a letter side bar and a search box, and in
 * select mode lets the user pick members instead of opening their details. Members are loaded once
 * through SnapTalkGroupManager into listMembers. filterData then rebuilds the sections on a worker
 * thread into listFiltered and posts MSG_REFRESH, and MyHandler copies those sections into
 * TalkGroupMemAdapter. Both lists are read and written from more than one thread, so every access
 * to them that the code guards takes a lock on the list itself. Group-change pushes from
 * ImProvider and the creator's remove-member replies report back through MyHandler or
 * runOnUiThread. In select mode the picked members live in lstCurrentSelectMembers, are mirrored
 * in the bottom view and are returned in the result intent on back.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapTalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.ChineseToPinyin;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.views.SectionedBaseAdapter;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TalkGroupMemActivity extends NmafFragmentActivity {

    /**
     * Posted by filterData once listFiltered holds new sections; MyHandler then copies
     * listFiltered into the adapter and ignores any msg.obj.
     */
    static
    final int MSG_REFRESH = 1;
    /**
     * 修改群名称
     */
    static
    final int MSG_CHANGE_GROUP_NAME = 2;
    /**
     * 群信息发生变化，提示用户
     */
    static
    final int MSG_CHANGE_GROUP_INFO = 3;

    /**
     * Avatar display options built in onCreate before initData runs, so rows bound after the
     * member load already use them.
     */
    private DisplayImageOptions options1;

    /**
     * 群组ID
     */
    private String groupId = "";

    /**
     * 创建者ID
     */
    private String creatorId = "";
    private String groupName = "";
    /**
     * Title from the "myTitle" extra; when it is empty, the member load sets a title with the
     * member count instead.
     */
    private String title = "";

    SnapTitleBar titleBar;

    private PinnedHeaderListView mPinnedHeaderListView;

    private View mListViewHead;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * 原始列表数据（未参加筛选）
     */
    final private ArrayList<ContactsInfoVO> listMembers = new ArrayList<ContactsInfoVO>();

    private HashMap<String, Integer> alphaIndexer;
    /**
     * 字母列表数据（高效索引）
     */
    private SideBar sideBar;

    /**
     * 过滤后的列表数据（需添加section标题项）
     */
    final private List<SectionVO> listFiltered = new ArrayList<SectionVO>();

    private SearchEditText mSearchEditText;

    private TextView tvNoGroupMembers;

    private TalkGroupMemAdapter mTalkGroupMemAdapter;

    private MyHandler mHandler = new MyHandler(this);

    private ImProvider imProvider;

    private SnapConfirmDialog confirmDialog;

    public void updateGroupName(String name) {
        groupName = name;
        // 更新界面显示
        if (titleBar != null) {
            titleBar.setTitle(name);
        }
    }

    /**
     * 群组变化处理，包括：群信息发生变化、群成员改变
     */
    private IMessageHandler groupChangeHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            // The topic string plus groupId, the same value handlMessage compares with the
            // destination, so pushes for other groups are ignored.
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId;
        }

        @Override
        public void handlMessage(String message) {
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            // 当前登录用户ID
            final String currentUserId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();
            // 判断是否为本群的变化消息
            if (message.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId)) {
                final String type = message.getData().getType();
                final String value = message.getData().getValue();
                // Three change types are handled: "dissolved", "user" and "name". A "user" push
                // whose value is the logged-in user's ID gets the removed-from-group text, while
                // an empty value or another user's ID gets the member-changed text. Any other type
                // is dropped.
                if (type.equals("dissolved")) {
                    // 解散群
                    String contentText = getString(R.string.title_group_dissolved);
                    Message msg = mHandler.obtainMessage(MSG_CHANGE_GROUP_INFO, contentText);
                    mHandler.sendMessage(msg);
                } else if (type.equals("user")) {
                    String contentText;
                    if (NMafStringUtils.isEmpty(value)) {
                        // 群成员列表有变化
                        contentText = getString(R.string.title_group_member_changed);
                    } else if (ContactUtils.isCurrentLoginedUser(value)) {
                        // 被群主移除出了该群
                        contentText = getString(R.string.title_group_removed);
                    } else {
                        // 群成员列表有变化
                        contentText = getString(R.string.title_group_member_changed);
                    }
                    Message msg = mHandler.obtainMessage(MSG_CHANGE_GROUP_INFO, contentText);
                    mHandler.sendMessage(msg);
                } else if (type.equals("name")) {
                    // 群名称变化
                    if (!value.isEmpty()) {
                        Message msg = new Message();
                        msg.what = MSG_CHANGE_GROUP_NAME;
                        msg.obj = value;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    };
    /**
     * Picked members in multi-select mode. initCurrentSelect replaces this list with the one
     * passed in the intent, so earlier picks survive a round trip through this screen.
     */
    private ArrayList<ContactsInfoVO> lstCurrentSelectMembers = new ArrayList<>();
    /**
     * Loaded lazily by getExcludeUserIds, and never null after that call.
     */
    private ArrayList<String> excludeUserIds = null;
    SelectMembersBottomView selectMembersBottom;
    boolean isSelectMemberMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talkgroupmem_layout);
        getWindow().setBackgroundDrawableResource(android.R.color.white);

        groupId = getIntent().getStringExtra("groupId");
        creatorId = getIntent().getStringExtra("creatorId");
        groupName = getIntent().getStringExtra("groupName");

        // Must be set before initViews, which reads it to decide on the header row, the add-all
        // button and the row layout.
        isSelectMemberMode = SelectMembersUtils.isSelectMemberMode(getIntent());
        if (isSelectMemberMode) {
            SelectMembersUtils.addToActivityStacks(this);
            selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
            // Runs before the listeners are set so that the bottom view starts out showing any
            // selection passed in.
            initCurrentSelect();
            selectMembersBottom.setSaveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<SelectBaseVO> list = (ArrayList) lstCurrentSelectMembers;
                    SelectMembersUtils.doOnSaveBtnClick(getActivity(), list, selectMembersBottom);
                }
            });
            selectMembersBottom.setOnItemClickListener(new StretchedListView.OnItemClickListener() {

                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id) {
                    // The row rebinding happens on the next layout pass, after this click handler
                    // has returned. By then the removal below has taken effect, so the row's add
                    // icon goes back to dark.
                    mTalkGroupMemAdapter.notifyDataSetChanged();
                    lstCurrentSelectMembers.remove(lstCurrentSelectMembers.get(position));
                    selectMembersBottom.updateListView(lstCurrentSelectMembers);
                }
            });
        }
        initViews();

        imProvider = ImProvider.getInstance();
        // Registered here and removed in onDestroy, so group-change pushes are handled only while
        // the activity exists.
        imProvider.addHandler(groupChangeHandler);

        // Empty or failed avatar URLs show the default person icon. The images are cached in
        // memory and on disk, and the RGB_565 config stores two bytes per pixel instead of the
        // four used by ARGB_8888.
        options1 = new DisplayImageOptions.Builder().showStubImage(0).showImageForEmptyUri(R.drawable.icon_default_person_small).showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory()
                .// 允许缓存到内存
                        cacheOnDisc().// 允许缓存到硬盘
                        imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).
                        build();
        // Starts the member load last, because its callback writes to titleBar and triggers list
        // binding, which needs the views and options1 to be ready.
        initData();
    }

    private void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        title = getIntent().getStringExtra("myTitle");
        if (NMafStringUtils.isNotEmpty(title)) {
            titleBar.setTitle(title);
        }
        // The add-all button appears only in multi-select mode. It passes the whole listMembers,
        // which already excludes the excluded IDs, to the same save step as the bottom view's
        // button.
        if (isSelectMemberMode && !SelectMembersUtils.isSingleSelect(getIntent())) {
            titleBar.setRightLayoutText(getString(R.string.add_all_member));
            titleBar.setRightLayoutClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArrayList<SelectBaseVO> list = (ArrayList) listMembers;
                    SelectMembersUtils.doOnSaveBtnClick(getActivity(), list, selectMembersBottom);
                }
            });
        }
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });

        mPinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.groupmember_list);
        mPinnedHeaderListView.setDividerHeight(0);
        // In single-select mode a header row is added that picks everyone at once. It builds a
        // contact whose ID is "All+" followed by the current user's ID and hands it to the
        // selection listener.
        if (isSelectMemberMode && SelectMembersUtils.isSingleSelect(getIntent())) {
            mListViewHead = LayoutInflater.from(getActivity()).inflate(R.layout.talkgroupmem_layout_header, null);
            mPinnedHeaderListView.addHeaderView(mListViewHead);
            mListViewHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                    contactsInfoVO.setUserId("All+" + UserProfileManager.getInstance().getCurrentUserId());
                    contactsInfoVO.setUserName(getString(R.string.at_all));
                    SelectMembersUtils.invokeListener(contactsInfoVO);

                }
            });
        }
        sideBar = (SideBar) findViewById(R.id.sidrbar);

        mSearchEditText = (SearchEditText) findViewById(R.id.groupmem_filter_edit);

        mTalkGroupMemAdapter = new TalkGroupMemAdapter();
        mPinnedHeaderListView.setAdapter(mTalkGroupMemAdapter);

        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tvNoGroupMembers = (TextView) findViewById(R.id.title_layout_no_groupmember);

        // Scrolls to the section whose firstChar matches the touched letter. pos counts one header
        // plus all items for each earlier section, plus the matched section's own header. Example:
        // sections creator(1), A(3) and B(2) with "B" touched give 1+1, then +1+3, then +1, so pos
        // is 7. A letter that has no section leaves the list where it is.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int pos = 0;
                boolean find = false;
                SideBar.getListChars();
                // 计算该字母分组标题在列表中的位置（每个分组含一个标题项）
                synchronized (listFiltered) {
                for (int i = 0; i < listFiltered.size(); i++) {
                    SectionVO sectionVO = listFiltered.get(i);
                    pos++;
                    if (NMafStringUtils.equals(sectionVO.getFirstChar(), s)) {
                        find = true;
                        break;
                    }
                    pos += sectionVO.getListData().size();
                }
                }
                if (find) {
                    mPinnedHeaderListView.setSelection(pos);
                }
            }
        });
    }

    /**
     * Each call starts its own thread, and the last thread to finish sets listFiltered. The list
     * is snapshotted from listMembers under its lock and then processed without holding the lock.
     */
    private void filterData(final String filterStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ContactsInfoVO> list = new ArrayList<>();
                ContactsInfoVO groupCreater = null;

                synchronized (listMembers) {
                if (TextUtils.isEmpty(filterStr)) {
                    list.addAll(listMembers);
                } else {
                    list.clear();
                    for (ContactsInfoVO sortModel : listMembers) {
                        String name = sortModel.getUserName();
                        // A member matches if the filter is a substring of the name, or a prefix
                        // of the name's pinyin, of its pinyin head characters, or of the
                        // upper-cased pinyin. Example: the filter "zh" can match by the pinyin
                        // prefix even when the name has no Latin letters.
                        if (name != null && (name.indexOf(filterStr.toString()) != -1 || ChineseToPinyin.getPingYin(name).startsWith(filterStr.toString()) || ChineseToPinyin.getPinYinHeadChar(name).startsWith
                                (filterStr.toString()) || ChineseToPinyin.getPingYin(name).toUpperCase().startsWith(filterStr.toString()))) {
                            list.add(sortModel);
                        }
                    }
                }
                }

                // 查找群创建者
                for (ContactsInfoVO vo : list) {
                    if (NMafStringUtils.equals(vo.getUserId(), creatorId)) {
                        groupCreater = vo;
                        break;
                    }
                }

                final List<SectionVO> sections = new ArrayList<>();
                // If the creator passes the filter, they are moved into a leading section with a
                // fixed title and an empty firstChar, so the side bar's letter lookup skips that
                // section.
                if (groupCreater != null) {
                    list.remove(groupCreater);
                    SectionVO sectionVO = new SectionVO();
                    sectionVO.setTitle("群组创建者");
                    sectionVO.setFirstChar("");
                    sectionVO.addData(groupCreater);
                    sections.add(sectionVO);
                }

                // The LinkedHashMap groups members by first character in the order they come.
                // Within a section, members keep their order from listMembers.
                Map<String, List<ContactsInfoVO>> sectionMap = new LinkedHashMap<>();
                for (ContactsInfoVO vo : list) {
                    String firstChar = vo.getUserNameFirstChar();
                    List<ContactsInfoVO> subList = sectionMap.get(firstChar);
                    if (subList == null) {
                        subList = new ArrayList<>();
                        sectionMap.put(firstChar, subList);
                    }
                    subList.add(vo);
                }

                List<String> firstCharKeys = new ArrayList<>(sectionMap.keySet());
                Collections.sort(firstCharKeys, new Comparator<String>() {

                    @Override
                    public int compare(String lhs, String rhs) {
                        // Sorts section keys in natural string order, with "#" always last.
                        // Example: the keys "#", "C" and "A" become "A", "C" and "#". The keys are
                        // unique map keys, so two "#" keys never meet.
                        return NMafStringUtils.equals(lhs, "#") ? 1 : NMafStringUtils.equals(rhs, "#") ? -1 : lhs.compareTo(rhs);
                    }
                });

                for (String firstChar : firstCharKeys) {
                    SectionVO sectionVO = new SectionVO();
                    sectionVO.setTitle(firstChar);
                    sectionVO.setFirstChar(firstChar);
                    sectionVO.setListData(sectionMap.get(firstChar));
                    sections.add(sectionVO);
                }

                // The new sections are swapped in under the lock so that MyHandler and the side
                // bar never see a half-filled list.
                synchronized (listFiltered) {
                    listFiltered.clear();
                    listFiltered.addAll(sections);
                }

                mHandler.sendEmptyMessage(MSG_REFRESH);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        showLoading();
        SnapTalkGroupManager.getInstance().getGroupMemberListAll(groupId, new SnapCallBack() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                List<ContactsInfoVO> list = (List<ContactsInfoVO>) ((Map<String, Object>) data).get("list");
                if (isSelectMemberMode) {
                    List<String> userIds = getExcludeUserIds();
                    if (userIds != null && userIds.size() > 0) {
                        // Walks backwards so that removing an element does not shift the indices
                        // still to be visited.
                        for (int x = list.size() - 1; x >= 0; x--) {
                            if (userIds.contains(list.get(x).getUserId())) {
                                list.remove(x);
                            }
                        }
                    }
                }
                synchronized (listMembers) {
                    listMembers.addAll(list);
                }
                if (NMafStringUtils.isEmpty(title)) {
                    // Example: with 12 members loaded and no "myTitle" extra, the title becomes
                    // the group-members string followed by "（12）".
                    titleBar.setTitle(getString(R.string.group_members) + "（" + listMembers.size() + "）");
                }
                // An empty filter puts every member into the sections.
                filterData("");
            }

            @Override
            public void onError(int code, String error) {
                hideLoading();
                SnapToast.showToast(getActivity(), error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        imProvider.removeHandler(groupChangeHandler);
        super.onDestroy();
    }

    /**
     * Asks for confirmation, then sends a removal request with the gId and uId parameters and
     * waits for its reply on the same topic with those parameters filled in. The dialog stays open
     * until a reply with code "0" arrives. That reply triggers a refresh message, a local removal
     * on the UI thread and the dialog's dismissal.
     */
    public void showkickPeopleDialog(final ContactsInfoVO user) {
        confirmDialog = new SnapConfirmDialog(this);
        confirmDialog.setContent("确定移除" + user.getUserName() + "吗？");
        confirmDialog.setTitle(R.string.confirm_tip);
        confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("gId", groupId);
                paramsMap.put("uId", user.getUserId());
                imProvider.subscribeWithParams(Constant.Topic.REMOVE_GROUP_MB.getTopicStr(), paramsMap, new IMessageHandler() {
                    @Override
                    public String unSub() {
                        return CommonUtils.replaceStr(Constant.Topic.REMOVE_GROUP_MB.getTopicStr(), paramsMap);
                    }

                    @Override
                    public void handlMessage(java.lang.String message) {
                    }

                    @Override
                    public void handlMessage(ReceivedMessageBean message) {
                        // Replies for other removals or other groups are ignored by this handler
                        // instance, which then stays registered.
                        if (message.getDestination().equals(CommonUtils.replaceStr(Constant.Topic.REMOVE_GROUP_MB.getTopicStr(), paramsMap))) {
                            if (message.getData().getCode().equals("0")) {
                                // 通知刷新列表
                                Message msg = new Message();
                                msg.what = MSG_REFRESH;
                                msg.obj = user;
                                mHandler.sendMessage(msg);

                                // The handler unregisters itself once this removal's reply
                                // arrives, whatever its code.
                                imProvider.removeHandler(this);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 更新群成员列表
                                        onMemberDeleted(user.getUserId());
                                        if (confirmDialog.isShowing()) {
                                            confirmDialog.dismiss();
                                        }
                                    }
                                });
                            } else {
                                imProvider.removeHandler(this);
                            }
                        }
                    }
                });
            }
        });
        confirmDialog.show();
    }

    /**
     * 群成员删除后的处理
     */
    private void onMemberDeleted(String userId) {
        // 更新群成员列表
        ContactsInfoVO deleteVo = null;
        // Finds the member by user ID. A second match is never removed, because the loop stops at
        // the first one.
        for (ContactsInfoVO vo : listMembers) {
            if (NMafStringUtils.equals(vo.getUserId(), userId)) {
                deleteVo = vo;
                break;
            }
        }
        if (deleteVo != null) {
            synchronized (listMembers) {
                listMembers.remove(deleteVo);
            }
            // Filters again with the current search text, so the list keeps the user's filter
            // after a deletion.
            filterData(mSearchEditText.getText().toString());
        }
    }

    /**
     * Reads "myExcludeUserIds" from the intent once and falls back to an empty list. Callers
     * therefore never get null, and an empty result excludes nobody.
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
     * In select mode the result always carries the current selection under "mySelectUserVOs", the
     * same key that initCurrentSelect reads, even when nothing changed. Outside select mode the
     * screen just closes.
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
    public void onBackPressed() {
        doBack();
    }

    private void initCurrentSelect() {
        lstCurrentSelectMembers = getIntent().getParcelableArrayListExtra("mySelectUserVOs");
        if (lstCurrentSelectMembers == null) {
            lstCurrentSelectMembers = new ArrayList<ContactsInfoVO>();
        }
        selectMembersBottom.updateListView(lstCurrentSelectMembers);
    }

    /**
     * One list section. title is the header text and firstChar is the key that the side bar
     * searches for. Letter sections use the letter for both, while the creator section has a fixed
     * title and an empty firstChar.
     */
    private class SectionVO {
        String firstChar;
        String title;
        List<ContactsInfoVO> listData = new ArrayList<>();

        public String getFirstChar() {
            return firstChar;
        }

        public void setFirstChar(String firstChar) {
            this.firstChar = firstChar;
        }

        public List<ContactsInfoVO> getListData() {
            return listData;
        }

        /**
         * Replaces the list rather than copying it, so the section shares the list built in
         * filterData's map.
         */
        public void setListData(List<ContactsInfoVO> listData) {
            this.listData = listData;
        }

        public void addData(ContactsInfoVO vo) {
            listData.add(vo);
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Keeps its own copy of the sections, filled by updateListView, so binding never reads
     * listFiltered while a worker thread is rewriting it.
     */
    private class TalkGroupMemAdapter extends SectionedBaseAdapter {
        private final List<SectionVO> listDatas = new ArrayList<>();

        @Override
        public Object getItem(int section, int position) {
            return listDatas.get(section).getListData().get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            return position;
        }

        @Override
        public int getSectionCount() {
            return listDatas.size();
        }

        @Override
        public int getCountForSection(int section) {
            return listDatas.get(section).getListData().size();
        }

        /**
         * Reuses rows through the holder stored as the view's plain tag. The current item is
         * stored under R.id.tag_msg on the row and its buttons, and the shared listeners read it
         * from there on click.
         */
        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            // 复用已经存在的view
            final TalkGroupMemAdapter.ViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new TalkGroupMemAdapter.ViewHolder();

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.talkgroupmem_item, null);
                mViewHolder.civGroupMemImg = (CircleImageView) convertView.findViewById(R.id.departmem_icon);
                mViewHolder.ivAddMem = (ImageView) convertView.findViewById(R.id.iv_addmem);
                mViewHolder.tvMemName = (TextView) convertView.findViewById(R.id.user_name);
                mViewHolder.ibtDelMem = convertView.findViewById(R.id.right_image);
                mViewHolder.rlDelMem = (RelativeLayout) convertView.findViewById(R.id.right_layout);

                mViewHolder.ibtDelMem.setOnClickListener(mDeleteListener);
                mViewHolder.rlDelMem.setOnClickListener(mDeleteListener);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (TalkGroupMemAdapter.ViewHolder) convertView.getTag();
            }

            ContactsInfoVO item = (ContactsInfoVO) getItem(section, position);
            mViewHolder.tvMemName.setText(item.getUserName());
            // 头像的具体设置
            ImageLoader.getInstance().displayImage(item.getAvatarUrl(), mViewHolder.civGroupMemImg, options1);
            // 如果是群主，就显示删人按钮
            mViewHolder.ibtDelMem.setTag(R.id.tag_msg, item);
            mViewHolder.rlDelMem.setTag(R.id.tag_msg, item);
            // In select mode, rows whose user is excluded lose the add icon's listener and tag.
            // Other rows show green when selected and dark when not. The single-select check that
            // follows then sets the icon's visibility for every row, so it decides the final
            // state.
            if (isSelectMemberMode) {
                mViewHolder.ibtDelMem.setVisibility(View.GONE);
                if (getExcludeUserIds().contains(item.getUserId())) {
                    mViewHolder.ivAddMem.setOnClickListener(null);
                    convertView.setOnClickListener(null);
                    mViewHolder.ivAddMem.setTag(R.id.tag_msg, null);
                    convertView.setTag(R.id.tag_msg, null);
                    mViewHolder.ivAddMem.setVisibility(View.INVISIBLE);
                } else {
                    mViewHolder.ivAddMem.setVisibility(View.VISIBLE);
                    if (lstCurrentSelectMembers.contains(item)) {
                        mViewHolder.ivAddMem.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        mViewHolder.ivAddMem.setBackgroundResource(R.drawable.addmem_dark);
                    }
                    mViewHolder.ivAddMem.setTag(R.id.tag_msg, item);
                    mViewHolder.ivAddMem.setOnClickListener(mRowClickListener);
                }
                if (SelectMembersUtils.isSingleSelect(getIntent())) {
                    mViewHolder.ivAddMem.setVisibility(View.GONE);
                } else {
                    mViewHolder.ivAddMem.setVisibility(View.VISIBLE);
                }
                mViewHolder.rlDelMem.setVisibility(View.GONE);
                mViewHolder.ibtDelMem.setVisibility(View.GONE);
            } else {
                // Delete controls appear only when the current user is the creator, and never on
                // the creator's own row.
                if (creatorId.equals(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())
                        // 创建者不能自己删自己
                        && !creatorId.equals(item.getUserId())) {
                    mViewHolder.rlDelMem.setVisibility(View.VISIBLE);
                    mViewHolder.ibtDelMem.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.rlDelMem.setVisibility(View.GONE);
                    mViewHolder.ibtDelMem.setVisibility(View.GONE);
                }
                mViewHolder.ivAddMem.setVisibility(View.GONE);
            }

            // Every row in both modes gets its item as tag and the shared row listener, after the
            // mode-specific steps above.
            convertView.setTag(R.id.tag_msg, item);
            convertView.setOnClickListener(mRowClickListener);
            return convertView;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            View view;
            // An empty section gets a separate header layout with no title. Headers are inflated
            // fresh on every call rather than reused.
            if (getCountForSection(section) > 0) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_head, null);
                TextView tvGroupHeadName = (TextView) view.findViewById(R.id.group_head_name);
                tvGroupHeadName.setText(listDatas.get(section).getTitle());
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_null_head, null);
            }
            return view;
        }

        /**
         * Called only from MyHandler under the listFiltered lock. It copies the section
         * references, so later changes to listFiltered do not affect what the adapter shows.
         */
        public void updateListView(List<SectionVO> datas) {
            listDatas.clear();
            listDatas.addAll(datas);
            notifyDataSetChanged();
        }

        private final View.OnClickListener mDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsInfoVO user = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                showkickPeopleDialog(user);
            }
        };

        /**
         * The click may come from the add icon itself or from the whole row, so the icon is found
         * either as the view itself or inside it.
         */
        private class RowClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                if (isSelectMemberMode) {// 发起群聊，此时是选择人员
                    selectMembersBottom.setZeroMode(true);
                    ImageView ivAddMem;
                    if (v.getId() == R.id.iv_addmem) {
                        ivAddMem = (ImageView) v;
                    } else {
                        ivAddMem = (ImageView) v.findViewById(R.id.iv_addmem);
                    }
                    if (SelectMembersUtils.isSingleSelect(getIntent())) {
                        SelectMembersUtils.invokeListener(item);
                    } else {
                        // Toggles membership using the list's contains and remove, which compare
                        // items with equals. The icon color is then set from the resulting state,
                        // and the bottom view is refreshed.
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
                        selectMembersBottom.updateListView(lstCurrentSelectMembers);
                    }
                } else {// 普通，只显示人员详情
                    // Outside select mode, a click opens the contact detail page for the user,
                    // passed with isFriend false.
                    ContactUtils.ContactDetailInfo info = new ContactUtils.ContactDetailInfo();
                    info.setUserId(item.getUserId());
                    info.setIsFriend(false);
                    ContactUtils.goToContactDetailInfoPage(getActivity(), info);
                }
            }

        }

        final private RowClickListener mRowClickListener = new RowClickListener();

        // 列表项视图缓存
        private final class ViewHolder {
            CircleImageView civGroupMemImg;
            ImageView ivAddMem;
            View ibtDelMem;
            TextView tvMemName;
            RelativeLayout rlDelMem;
        }
    }

    /**
     * "@" sorts before everything and "#" after everything. Example: "#", "B", "@" becomes "@",
     * "B", "#". Equal first characters compare equal.
     */
    private class PinyinComparator implements Comparator<ContactsInfoVO> {
        @Override
        public int compare(ContactsInfoVO info1, ContactsInfoVO info2) {
            String str1 = info1.getUserNameFirstChar();
            String str2 = info2.getUserNameFirstChar();
            if (str1.equals(str2)) {
                return 0;
            } else if (str1.equals("@") || str2.equals("#")) {
                return -1;
            } else if (str1.equals("#") || str2.equals("@")) {
                return 1;
            } else {
                return str1.compareTo(str2);
            }
        }
    }

    /**
     * Holds the activity weakly so that queued messages do not keep a destroyed activity alive.
     * Each message is dropped once the activity has been collected.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final TalkGroupMemActivity activity = (TalkGroupMemActivity) mActivityReference.get();
            // 页面已被回收时不再处理
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH:
                    // Takes the same lock as the worker thread's swap, so the adapter copies a
                    // complete section list.
                    synchronized (activity.listFiltered) {
                        activity.mTalkGroupMemAdapter.updateListView(activity.listFiltered);
                    }
                    break;
                case MSG_CHANGE_GROUP_NAME: {
                    final String name = (String) msg.obj;
                    activity.updateGroupName(name);
                    break;
                }
                case MSG_CHANGE_GROUP_INFO: {
                    final String contentText = (String) msg.obj;
                    activity.showGroupChangeInfoDialog(contentText);
                    break;
                }
            }
        }
    }
}
