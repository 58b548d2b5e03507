/*
 * Shows the phone's address book as a letter-sectioned list and marks which contacts the server
 * reports as users. Once the contacts permission is granted, loadData reads the device contacts,
 * hands them to ContactsAdapter, then sends every phone number to the server. The returned users
 * are merged into the rows by phone number, and server users with no matching row are appended.
 * The activity and adapter share sections and isSnapUser, both rebuilt in updateListView, and the
 * side bar scrolls using sections plus per-section counts. Friend accept and delete events change
 * relation on the shared objects and re-run the merge so row buttons follow.
 */
package com.neusoft.snap.activities.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapNoDataTip;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.contact.ContactModel;
import com.neusoft.snap.utils.ChineseToPinyin;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SectionedBaseAdapter;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.unistrong.yang.zb_permission.ZbPermission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机联系人页面
 */
public class MobileContactsActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;

    private SnapNoDataTip noDataTip;
    /**
     * ListView
     */
    private PinnedHeaderListView pinnedHeaderListView;
    /**
     * 右边的字母索引
     */
    private SideBar sideBar;
    /**
     * 联系人列表
     */
    private List<ContactsInfoVO> contactList = new ArrayList<ContactsInfoVO>();

    /**
     * 显示Snap的利用人的列表
     */
    private List<ContactsInfoVO> snapDataList = new ArrayList<>();
    /**
     * Section letters of the current dataList, replaced by updateListView; starts empty so the
     * side bar and section count see zero sections before any data loads.
     */
    private String[] sections = new String[0];

    /**
     * The single adapter; updateSnapDataList calls back into this field to rebuild the list, so it
     * must be the instance set on the list view.
     */
    private ContactsAdapter contactAdapter;

    /**
     * Per-row flag indexed by section and position within that section, set true in getItemView
     * when the row's phone matches a server user. It is reallocated all false in updateListView;
     * the second dimension is the full list size, so any in-section position fits.
     */
    private boolean[][] isSnapUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_contacts);
        // Views must exist before the adapter is attached, and the adapter must exist before
        // initData, because loadData writes into contactAdapter.
        initView();
        contactAdapter = new ContactsAdapter();
        pinnedHeaderListView.setAdapter(contactAdapter);
        initData();
    }

    private void initData() {
        // Contacts are read only after READ_CONTACTS is granted; a refusal shows the permission
        // dialog and leaves the list empty.
        ZbPermission.with(getActivity()).permissions("android.permission.READ_CONTACTS")
                .request(new ZbPermission.ZbPermissionCallback() {
            @Override
            public void permissionSuccess(int i) {
                loadData();
            }

            @Override
            public void permissionFail(int i) {
                showPermissionDeniedDlg(getString(R.string.permission_contact_des), false);
            }
        });
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.mobile_contacts_list);
        noDataTip = (SnapNoDataTip) findViewById(R.id.no_data_tip);
        sideBar = (SideBar) findViewById(R.id.side_bar);

        // This listener is set before onCreate creates the adapter, hence the null check on
        // contactAdapter inside it.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (contactAdapter != null) {
                    int position = 0;
                    boolean existFlag = false;
                    // The loop does not break, so if a letter appears twice in sections, the last
                    // match wins. If the letter is absent, existFlag stays false and the list does
                    // not move.
                    for (int i = 0; i < sections.length; i++) {
                        if (s.equals(sections[i])) {
                            position = i;
                            existFlag = true;
                        }
                    }
                    int pos = 0;
                    // Converts the section index to a flat list position, counting one header row
                    // per earlier section. Example: sections A, B, C with 3 and 2 rows; touching C
                    // gives position 2 and pos = (3+1)+(2+1) = 7, the header of C.
                    for (int i = 0; i < position; i++) {
                        pos += contactAdapter.getCountForSection(i) + 1;
                    }
                    if (existFlag) {
                        pinnedHeaderListView.setSelection(pos);
                    }
                }

            }
        });

    }

    public void loadData() {
        // Every branch below must call hideLoading: the null case, the empty case, and both
        // network callbacks.
        showLoading();

        contactList = ContactUtils.getMobileContacts(this);
        if (contactList != null) {
            // Rows are shown from the device data right away; server matching only enriches them
            // later through updateSnapDataList.
            contactAdapter.updateListView(contactList);
            contactAdapter.notifyDataSetChanged();

            if (contactList.size() == 0) {
                hideLoading();
                // An empty address book hides the list container as well as showing the tip; the
                // null case only shows the tip.
                findViewById(R.id.fragment_content).setVisibility(View.GONE);
                noDataTip.doTipsView(getString(R.string.no_data_or_no_permission));
            } else {
                // 收集手机号码
                List<String> numberList = new ArrayList<String>();
                for (ContactsInfoVO contactsInfoVO : contactList) {
                    numberList.add(contactsInfoVO.getMobilephone());
                }
                // All numbers go in one request under the contacts parameter, joined by
                // CommonUtils.List2String.
                String numbers = CommonUtils.List2String(numberList);

                String url = UrlConstant.getMainUrls() + "friend/mobiles";
                RequestParams params = new RequestParams();
                params.put("contacts", numbers);

                SnapHttpClient.getDirect(url, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int stateCode, JSONObject jsonData) {
                        hideLoading();
                        if (stateCode == 200) {
                            JSONArray mContactsListJson = MyJsonUtils.getJSONArray(jsonData, "friends");
                            if (mContactsListJson != null) {
                                // The server's friends array replaces snapDataList. These are the
                                // same objects later edited by the friend event handlers. A
                                // missing array leaves the earlier list untouched with no message.
                                snapDataList = MyJsonUtils.fromJsonArray(mContactsListJson.toString(), ContactsInfoVO.class);
                                contactAdapter.updateSnapDataList(snapDataList);
                            }
                        } else {
                            // Any status other than 200 and a transport failure show the same
                            // toast, and rows stay as plain contacts.
                            SnapToast.showToast(getActivity(), "用户匹配失败");
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        hideLoading();
                        SnapToast.showToast(getActivity(), "用户匹配失败");
                    }
                });
            }
        } else {
            hideLoading();
            noDataTip.doTipsView(getString(R.string.no_data_or_no_permission));
        }
    }

    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent uiEvent) {
        //好友请求同意
        ReceivedMessageBodyBean bodyBean = (ReceivedMessageBodyBean) uiEvent.getData("data");
        Log.d("FriendMsgAccept", "----FriendMsgAccept----" + bodyBean.getSender());

        // Only the first entry with a matching user id is changed. Because the adapter's copy
        // holds the same objects, re-running the merge copies the new relation into the matching
        // rows.
        boolean flg = false;
        for (ContactsInfoVO vo : snapDataList) {
            if (bodyBean.getSender().equals(vo.getUserId())) {
                //此人在自己的通信录列表里
                vo.setRelation("2");
                flg = true;
                break;
            }
        }
        if (flg) {
            //此联系人在自己的通信录里，更新通信录
            contactAdapter.updateSnapDataList(snapDataList);
        }


    }

    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent uiEvent) {
        ReceivedMessageBodyBean bodyBean = (ReceivedMessageBodyBean) uiEvent.getData("data");
        Log.d("FriendMsgDelete", "----FriendMsgDelete----" + bodyBean.getSender());

        boolean flt = false;
        for (ContactsInfoVO vo : snapDataList) {
            if (bodyBean.getSender().equals(vo.getUserId())) {
                // Clearing relation makes the row fall into the not-yet-added branch, which shows
                // the add button again.
                vo.setRelation("");
                flt = true;
                break;
            }
        }
        if (flt) {
            //此联系人在自己的通信录里，更新通信录
            contactAdapter.updateSnapDataList(snapDataList);
        }

    }

    /**
     * Caches the row's child views so a recycled row view skips findViewById.
     */
    class ViewHolder {
        CircleImageView imageView;
        TextView tvName;
        TextView tvSingleName;
        TextView tvContent;
        // 已添加好友
        TextView tvAdded;
        // 添加好友
        Button btnAdd;
    }

    /**
     * Sectioned adapter over dataList, the shown rows, and its own snapDataList, a copy of the
     * server users whose elements are shared with the activity's list.
     */
    class ContactsAdapter extends SectionedBaseAdapter {

        private List<ContactsInfoVO> dataList = new ArrayList<>();

        private List<ContactsInfoVO> snapDataList = new ArrayList<>();

        void updateSnapDataList(List<ContactsInfoVO> snapContactsList) {
            // The list is copied, not kept; later changes reach the adapter only through another
            // call to this method.
            snapDataList.clear();
            snapDataList.addAll(snapContactsList);

            // With no rows or no server users nothing is merged or redrawn, so an empty server
            // reply leaves the list as it was.
            if (dataList.size() > 0 && snapDataList.size() > 0) {
                // 所有人员详细信息
                List<ContactsInfoVO> newDataList = new ArrayList<>();
                for (ContactsInfoVO contactsInfoVO : dataList) {
                    // Each row is checked against every server user, n times m comparisons. On a
                    // phone match, the row takes the server's id, relation, name and friend
                    // switch. The server entry takes the row's address-book name, so it can be
                    // displayed if appended.
                    for (ContactsInfoVO snapContactInfo : snapDataList) {
                        // 搜索手机联系人中是否是Snap（IM）用户
                        if (TextUtils.equals(contactsInfoVO.getMobilephone(), snapContactInfo.getMobilephone())) {
                            contactsInfoVO.setUserId(snapContactInfo.getUserId());
                            contactsInfoVO.setRelation(snapContactInfo.getRelation());
                            contactsInfoVO.setUserName(snapContactInfo.getUserName());
                            contactsInfoVO.setFriendSwitch(snapContactInfo.getFriendSwitch());

                            snapContactInfo.setMobileContactName(contactsInfoVO.getMobileContactName());
                        }
                    }
                    newDataList.add(contactsInfoVO);
                }

                // 在服务器端找到了手机联系人中没有的用户（未有昵称，昵称为手机号码，没有分组标记）
                for (ContactsInfoVO contactsInfoVO : snapDataList) {
                    // Whether a server entry counts as already present depends on the equality
                    // ContactsInfoVO defines. Entries judged absent get a sort letter and are
                    // appended.
                    if (!newDataList.contains(contactsInfoVO)) {
                        try {
                            String sort = "";
                            if (NMafStringUtils.isNotEmpty(contactsInfoVO.getUserName())) {
                                // The first pinyin letter of the user name, upper-cased, becomes
                                // the section letter. An empty name or a non-letter result goes
                                // under "#". An exception is printed, and the entry is still
                                // appended with whatever sort letter it had.
                                sort = ChineseToPinyin.getPingYin(contactsInfoVO.getUserName()).substring(0, 1).toUpperCase();
                            }
                            if (sort.matches("[A-Z]")) {//正则表达式
                                contactsInfoVO.setSortLetters(sort.toUpperCase());
                            } else {
                                contactsInfoVO.setSortLetters("#");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        newDataList.add(contactsInfoVO);
                    }
                }
                // Rebuilds dataList, sections and isSnapUser from the merged list. newDataList is
                // a separate list, so the clear inside updateListView does not empty it.
                contactAdapter.updateListView(newDataList);
            }

        }

        public void updateListView(List<ContactsInfoVO> mContactsInfoVOs) {
            dataList.clear();
            dataList.addAll(mContactsInfoVOs);
            // sections and isSnapUser must be rebuilt together with dataList, because getItemView
            // indexes isSnapUser by the new section layout.
            sections = ContactUtils.getSections(dataList);
            isSnapUser = new boolean[sections.length][dataList.size()];
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int section, int position) {
            // Returns the position itself, not the contact; rows find their contact through the
            // section letter instead.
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
            // Each call counts the list that ContactUtils.getContactBySortLetter returns for this
            // section's letter, so the cost grows with dataList on every call. With no sections it
            // returns zero.
            return sections.length > 0 ? ContactUtils.getContactBySortLetter(dataList, sections[section]).size() : 0;
        }

        @Override
        public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The row's contact is found by filtering on the section letter and indexing by
            // position, the same lookup toggleSelect uses.
            ContactsInfoVO contactsInfoVO = ContactUtils.getContactBySortLetter(dataList, sections[section]).get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_mobile_contacts_list, null);
                viewHolder.imageView = (CircleImageView) convertView.findViewById(R.id.item_img);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.tvSingleName = (TextView) convertView.findViewById(R.id.item_name_single);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.item_content);
                viewHolder.tvAdded = (TextView) convertView.findViewById(R.id.item_right_text);
                viewHolder.btnAdd = (Button) convertView.findViewById(R.id.item_right_button);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 搜索手机联系人中是否是Snap（IM）用户
            for (int i = 0; i < snapDataList.size(); i++) {
                if (contactsInfoVO.getMobilephone().equals(snapDataList.get(i).getMobilephone())) {
                    isSnapUser[section][position] = true;
                }
            }


            viewHolder.tvName.setText(contactsInfoVO.getMobileContactName());
            viewHolder.tvSingleName.setText(contactsInfoVO.getMobileContactName());
            // Both branches set every view state, because convertView may be a recycled row from
            // the other branch.
            if (isSnapUser[section][position]) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelect(v, section, position);
                    }
                });

                //头像
                String avatarUrl = UrlConstant.getUserAvatarUrlSmall(contactsInfoVO.getUserId());
                ImageLoader.getInstance().displayImage(avatarUrl, viewHolder.imageView);

                //姓名
                viewHolder.tvSingleName.setVisibility(View.GONE);
                viewHolder.tvName.setVisibility(View.VISIBLE);

                //snap联系人
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setText("中国美协:" + contactsInfoVO.getUserName());

                // The current user's own row shows neither the add button nor the added label.
                if (UserProfileManager.getInstance().getCurrentUserId().equals(contactsInfoVO.getUserId())) {
                    //过滤自己
                    viewHolder.btnAdd.setVisibility(View.INVISIBLE);
                    viewHolder.tvAdded.setVisibility(View.INVISIBLE);
                } else if (contactsInfoVO.getRelation().equals("2")) {

                    // 已添加好友
                    viewHolder.btnAdd.setVisibility(View.INVISIBLE);
                    viewHolder.tvAdded.setVisibility(View.VISIBLE);
                } else {
                    // 未添加好友
                    viewHolder.btnAdd.setVisibility(View.VISIBLE);
                    viewHolder.tvAdded.setVisibility(View.INVISIBLE);
                    // The contact is stored on the button, so the click reads the contact bound at
                    // the last getItemView call even though the view is reused.
                    viewHolder.btnAdd.setTag(R.id.tag_msg, contactsInfoVO);
                    viewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);

                            // ContactUtils.needFriendVerify picks the path: open the add-friend
                            // screen, or send a request built from the current user's name right
                            // away.
                            if (ContactUtils.needFriendVerify(item)) {
                                //需要好友认证
                                ContactUtils.goToAddFriendActivity(getActivity(), item.getUserId());
                            } else {
                                //直接添加
                                String currentName = UserProfileManager.getInstance().getCurrentUserInfo().getUserName();
                                String message = ResourcesUtil.getString(R.string.friend_verify_request_msg, currentName);
                                // Id and name are captured before the async call, so the success
                                // callback uses them without going back to the row.
                                final String userId = item.getUserId();
                                final String userName = item.getUserName();
                                ContactUtils.addFriend(item.getUserId(), message, new ContactModel.AddFriendCallBack() {
                                    @Override
                                    public void addFriendSuccess() {
                                        SnapToast.showToast(getActivity(), ResourcesUtil.getString(R.string.friend_added));

                                        ContactUtils.SingleChatInfo singleInfo = new ContactUtils.SingleChatInfo();
                                        singleInfo.setAvatarUrl(UrlConstant.getUserAvatarUrlSmall(userId));
                                        singleInfo.setUserId(userId);
                                        singleInfo.setName(userName);
                                        // After a direct add succeeds, a one-to-one chat opens
                                        // with the new friend's avatar, id and name.
                                        ContactUtils.doSingleChat(getActivity(), singleInfo);
                                    }

                                    @Override
                                    public void addFriendFailed(String errMsg) {
                                        SnapToast.showToast(getActivity(), errMsg);
                                    }
                                });
                            }
                        }
                    });
                }

            } else {
                viewHolder.imageView.setImageResource(R.drawable.icon_default_person_small);
                // The click listener is removed, so a recycled row that was a server user no
                // longer opens a detail page.
                convertView.setOnClickListener(null);
                //姓名
                viewHolder.tvSingleName.setVisibility(View.VISIBLE);
                viewHolder.tvName.setVisibility(View.GONE);

                viewHolder.tvContent.setVisibility(View.GONE);

                viewHolder.btnAdd.setVisibility(View.INVISIBLE);
                viewHolder.tvAdded.setVisibility(View.INVISIBLE);
            }


            return convertView;
        }

        void toggleSelect(View v, int section, int position) {
            ContactUtils.ContactDetailInfo info = new ContactUtils.ContactDetailInfo();
            // The row is looked up again from the current dataList at click time, so it follows
            // list rebuilds made after the view was bound.
            ContactsInfoVO contactsInfoVO = ContactUtils.getContactBySortLetter(dataList, sections[section]).get(position);
            info.setUserId(contactsInfoVO.getUserId());

            ContactUtils.goToContactDetailInfoPage(getActivity(), info);
        }

        @Override
        public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
            // A new header view is inflated on every call, and convertView is ignored. A section
            // with no rows gets the empty header layout instead of a letter.
            if (getCountForSection(section) > 0) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_head, null);
                TextView tvGroupHeadName = (TextView) convertView.findViewById(R.id.group_head_name);
                tvGroupHeadName.setText(sections[section]);
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_null_head, null);
            }
            return convertView;
        }
    }

}
