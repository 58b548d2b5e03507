/*
 * Shows the external organizations returned by the "dept/outer" request as a two-level expandable
 * list. Each entry of the response's "result" array becomes a group row, and its "mydepts" entries
 * become that group's children, stored in a map keyed by the group's deptId that the adapter
 * reads. Tapping a group or a child opens OrganizationListActivity for that dept id; in
 * select-member or add-friend mode the current selection travels with it, and onActivityResult
 * replaces the selection with whatever comes back. When a current group id is set,
 * groupChangeHandler listens for changes to that group and posts text through MyHandler so a
 * dialog can be shown.
 */
package com.neusoft.snap.activities.department;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.adapters.OrganizationAdapter;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.DeptVO;
import com.neusoft.snap.vo.SelectBaseVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalDeptsActivity extends NmafFragmentActivity {

    /**
     * Group rows in response order; the adapter holds this same list, so rows appended here appear
     * after notifyDataSetChanged.
     */
    private List<DeptVO> rootDeptList = new ArrayList<DeptVO>();
    /**
     * Children keyed by the group's deptId; a repeated deptId in the response overwrites the
     * earlier children while the group list keeps both rows.
     */
    private Map<String, List<DeptVO>> organizationMap = new HashMap<String, List<DeptVO>>();
    private OrganizationAdapter organizationAdapter;
    private ExpandableListView organizationListView;
    private String url = "dept/outer";
    /**
     * Assigned in onCreate before groupChangeHandler is registered, so the listener finds it set;
     * created on the main thread, so its messages run there.
     */
    Handler mHandler;

    private ImProvider imProvider;
    /**
     * Empty means no group is tracked; registration in onCreate and removal in onDestroy are both
     * gated on this being non-empty, keeping them paired.
     */
    private String currentGroupId = "";
    private IMessageHandler groupChangeHandler = new IMessageHandler() {
        @Override
        public String unSub() {

            // Same topic string that handlMessage compares destinations against, built from the
            // group id tracked at the time of the call.
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + currentGroupId;
        }

        @Override
        public void handlMessage(String msg) {

        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {

            String currentUserID = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();

            // Messages for any other destination fall through without effect.
            if (message.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + currentGroupId)) {
                String type = message.getData().getType();
                String value = message.getData().getValue();

                String contentText;
                // Example: type "user" with a value that ContactUtils matches to the logged-in
                // user gives the removed text; an empty value or another user's id gives the
                // member-changed text.
                if (type.equals("dissolved")) {
                    contentText = getString(R.string.title_group_dissolved);
                    // The text is posted to mHandler instead of being shown here, so the dialog is
                    // opened from the handler's thread.
                    Message msg = mHandler.obtainMessage(SelectMembersUtils.MSG_GROUP_CHANGE_INFO, contentText);
                    mHandler.sendMessage(msg);
                } else if (type.equals("user")) {
                    if (NMafStringUtils.isEmpty(value)) {
                        contentText = getString(R.string.title_group_member_changed);
                    } else {
                        if (ContactUtils.isCurrentLoginedUser(value)) {
                            contentText = getString(R.string.title_group_removed);
                        } else {
                            contentText = getString(R.string.title_group_member_changed);
                        }
                    }
                    Message msg = mHandler.obtainMessage(SelectMembersUtils.MSG_GROUP_CHANGE_INFO, contentText);
                    mHandler.sendMessage(msg);
                } else if (type.equals("name") && !value.isEmpty()) {
                }
            }
        }
    };

    //////////////////////// SELECT MEMBER OPRATION ////////////////////////////
    SelectMembersBottomView selectMembersBottom;
    /**
     * Current selection shown in the bottom view and sent to child screens; initCurrentSelect and
     * onActivityResult replace the whole reference, so other code must not cache it.
     */
    private ArrayList<ContactsInfoVO> lstCurrentSelectMembers = new ArrayList<ContactsInfoVO>();
    /**
     * Filled lazily by getExcludeUserIds.
     */
    private ArrayList<String> excludeUserIds = null;
    boolean isSelectMemberMode = false;

    boolean isAddFriendMode = false;
    /**
     * Request code used for every OrganizationListActivity launch that expects a selection back.
     */
    public static final int ACTIVITY_REQ_CODE_GET_MEMBERS = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_dept);
        // Both flags come from the launch intent; if both are true, the click handlers and doBack
        // follow select-member mode.
        isSelectMemberMode = SelectMembersUtils.isSelectMemberMode(getIntent());
        isAddFriendMode = SelectMembersUtils.isAddFriendMode(getIntent());

        if (isSelectMemberMode) {
            SelectMembersUtils.addToActivityStacks(this);
            selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
            // Must run after selectMembersBottom is found, since it pushes the selection into that
            // view.
            initCurrentSelect();

            selectMembersBottom.setSaveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Raw cast lets the ContactsInfoVO list pass where a SelectBaseVO list is
                    // expected.
                    ArrayList<SelectBaseVO> temp = (ArrayList)lstCurrentSelectMembers;
                    SelectMembersUtils.doOnSaveBtnClick(getActivity(), temp, selectMembersBottom);

                }
            });

            selectMembersBottom.setOnItemClickListener(new StretchedListView.OnItemClickListener() {
                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id) {
                    // Removal is by object, so the first element equal to the tapped one is
                    // removed.
                    lstCurrentSelectMembers.remove(lstCurrentSelectMembers.get(position));
                    selectMembersBottom.updateListView((ArrayList) lstCurrentSelectMembers);
                }
            });
        }

        // MyHandler must exist before groupChangeHandler is added a few lines below.
        mHandler = new MyHandler(this);
        imProvider = ImProvider.getInstance();
        if (NMafStringUtils.isNotEmpty(SelectMembersUtils.getCurrentGroupID())) {
            currentGroupId = SelectMembersUtils.getCurrentGroupID();
            imProvider.addHandler(groupChangeHandler);
        }

        intiView();
        // Fetch runs after intiView so the adapter and list view exist when refreshExternalDept is
        // called.
        getExternalDeptsData(url);
    }

    public void intiView() {
        SnapTitleBar snapTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        snapTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBack();
            }
        });

        organizationListView = (ExpandableListView) findViewById(R.id.external_dept_list);
        // 创建OrganizationAdapter适配器
        organizationAdapter = new OrganizationAdapter(getActivity(), rootDeptList, organizationMap);
        // The adapter keeps references to rootDeptList and organizationMap, which the response
        // handler fills in place.
        organizationListView.setAdapter(organizationAdapter);
    }

    private void getExternalDeptsData(String url) {
        // onStart shows the loading indicator and onFinish hides it.
        SnapHttpClient.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // A missing or empty "result" adds nothing and skips the refresh below.
                    JSONArray organizations = MyJsonUtils.getJSONArray(response, "result");

                    if (organizations != null && organizations.length() > 0) {
                        JSONObject myOrganization;
                        JSONObject myDept;
                        JSONArray myDeptsArray;
                        String rootDeptId;
                        for (int i = 0; i < organizations.length(); i++) {
                            myOrganization = organizations.getJSONObject(i);

                            // 获取跟组织信息
                            rootDeptId = MyJsonUtils.getString(myOrganization, "deptId");
                            String rootDeptName = MyJsonUtils.getString(myOrganization, "name");
                            DeptVO rootDeptVO = new DeptVO(rootDeptId, rootDeptName);
                            // Each successful response appends; a second call would add the groups
                            // again.
                            rootDeptList.add(rootDeptVO);

                            // 获取跟组织下级
                            myDeptsArray = MyJsonUtils.getJSONArray(myOrganization, "mydepts");
                            String myDeptId;
                            String myDeptName;
                            DeptVO myDeptVO;
                            ArrayList<DeptVO> myDeptVOList = new ArrayList<DeptVO>();
                            // An exception here ends parsing early; the refresh sits inside the
                            // same try, so groups already appended stay unshown until a later
                            // refresh.
                            for (int j = 0; j < myDeptsArray.length(); j++) {
                                myDept = myDeptsArray.getJSONObject(j);
                                myDeptId = MyJsonUtils.getString(myDept, "id");
                                myDeptName = MyJsonUtils.getString(myDept, "name");
                                myDeptVO = new DeptVO(myDeptId, myDeptName);
                                myDeptVOList.add(myDeptVO);
                            }
                            // 组装每个跟组织下级信息
                            organizationMap.put(rootDeptId, myDeptVOList);
                        }
                    }
                    // Refresh only when at least one group exists, so the listeners and expansion
                    // are set up only then.
                    if (rootDeptList.size() > 0) {
                        // 刷新
                        refreshExternalDept();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // Lists are left unchanged on failure.
                SnapToast.showToast(getActivity(), "获取数据失败");
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    public void refreshExternalDept() {
        // Listeners below are set again on every refresh, replacing the previous ones.
        organizationAdapter.notifyDataSetChanged();
        // 设置ExpandableListView需要的东西, 去掉Divider
        organizationListView.setChildDivider(null);
        organizationListView.setDivider(null);
        organizationListView.setDividerHeight(0);
        organizationListView.setGroupIndicator(null);
        // 处理下点击事件,
        organizationListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true below consumes the group click, so groups do not collapse and
                // stay expanded by the loop at the end.
                String rootDeptId = rootDeptList.get(groupPosition).getDeptId();
                //parent表示所在的ListView
                //v表示被点击的ExpandableListView Item
                //groupPosition是组的位置索引
                //id是这项id号
                if (isSelectMemberMode) {
                    // Select-member launch carries the mode flag, the shared extras and the
                    // current selection, and expects a result under ACTIVITY_REQ_CODE_GET_MEMBERS.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrganizationListActivity.class);
                    intent.putExtra("deptId", rootDeptId);
                    SelectMembersUtils.setSelectMemberMode(intent);
                    SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
                    intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);

                    startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
                } else if (isAddFriendMode) {
                    // Add-friend launch mirrors select-member but with the add-friend flag; its
                    // result also replaces the selection.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrganizationListActivity.class);
                    intent.putExtra("deptId", rootDeptId);
                    SelectMembersUtils.setAddFriendMode(intent);
                    SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
                    intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);

                    startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
                } else {
                    // Plain browsing opens the dept without expecting a result.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrganizationListActivity.class);
                    intent.putExtra("deptId", rootDeptId);

                    startActivity(intent);
                }

                return true;
            }
        });

        organizationListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                String rootDeptId = rootDeptList.get(groupPosition).getDeptId();
                // Child dept ids come from the map entry of the tapped group, matching the key
                // stored during parsing.
                List<DeptVO> orgList = organizationMap.get(rootDeptId);
                String myDeptId = orgList.get(childPosition).getDeptId();

                if (isSelectMemberMode) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrganizationListActivity.class);
                    intent.putExtra("deptId", myDeptId);
                    SelectMembersUtils.setSelectMemberMode(intent);
                    SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
                    intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);

                    startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
                } else if (isAddFriendMode) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrganizationListActivity.class);
                    intent.putExtra("deptId", myDeptId);
                    SelectMembersUtils.setAddFriendMode(intent);
                    SelectMembersUtils.copyCommonExtraData(getIntent(), intent);
                    intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);

                    startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrganizationListActivity.class);
                    intent.putExtra("deptId", myDeptId);

                    startActivity(intent);
                }
                return true;
            }
        });

        // 默认全部展开
        for (int i = 0; i < organizationAdapter.getGroupCount(); i++) {
            organizationListView.expandGroup(i);
        }
    }

    /**
     * 获取当前组织的id
     *
     * @return 当前组织的id
     */
    public String getDeptId() {
        // Read from the launch intent; the list shown here is built from the response, not from
        // this value.
        return getIntent().getStringExtra("deptId");
    }

    public boolean isTitleChanged() {
        // Defaults to true when the extra is absent.
        return getIntent().getBooleanExtra("isTitleChanged", true);
    }

    public ArrayList<String> getExcludeUserIds() {
        // Result is cached on first call; an absent extra becomes an empty list, so callers never
        // get null.
        if (excludeUserIds == null) {
            excludeUserIds = getIntent().getStringArrayListExtra("myExcludeUserIds");
        }
        if (excludeUserIds == null) {
            excludeUserIds = new ArrayList<String>();
        }
        return excludeUserIds;
    }

    ////////////////////////////////////// SELECT MEMBERS ///////////////
    private void doBack() {
        // Only select-member mode returns the selection; add-friend and browse modes just finish.
        if (isSelectMemberMode) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("mySelectUserVOs", (ArrayList) lstCurrentSelectMembers);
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

    @Override
    protected void onDestroy() {
        // Undoes the stack registration done in onCreate for select-member mode.
        if (isSelectMemberMode) {
            SelectMembersUtils.removeFromActivityStacks(this);
        }
        // Same non-empty check as registration, so only a handler that was added is removed.
        if(NMafStringUtils.isNotEmpty(currentGroupId)){
            imProvider.removeHandler(groupChangeHandler);
        }
        super.onDestroy();
    }

    private void initCurrentSelect() {
        // An absent extra becomes an empty list so later add, remove and size calls have a list to
        // work on.
        lstCurrentSelectMembers = getIntent().getParcelableArrayListExtra("mySelectUserVOs");
        if (lstCurrentSelectMembers == null) {
            lstCurrentSelectMembers = new ArrayList<ContactsInfoVO>();
        }
        selectMembersBottom.updateListView((ArrayList) lstCurrentSelectMembers);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_REQ_CODE_GET_MEMBERS && resultCode == RESULT_OK) {
            // The child screen's list replaces the local selection wholesale before the bottom
            // view is updated.
            lstCurrentSelectMembers = data.getParcelableArrayListExtra("mySelectUserVOs");
            selectMembersBottom.updateListView((ArrayList) lstCurrentSelectMembers);
        }
    }

    class MyHandler extends Handler {
        /**
         * Weak reference so a queued message does not keep a finished activity reachable.
         */
        WeakReference<ExternalDeptsActivity> ins;

        MyHandler(ExternalDeptsActivity activity) {
            ins = new WeakReference<ExternalDeptsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ExternalDeptsActivity acy = ins.get();
            if (acy != null) {
                switch (msg.what) {
                    // Only group-change messages are handled; other codes are ignored.
                    case SelectMembersUtils.MSG_GROUP_CHANGE_INFO:
                        String contentText = (String) msg.obj;
                        // Called on the enclosing activity instance, since MyHandler is an inner
                        // class.
                        showGroupChangeInfoDialog(contentText);
                }
            }
        }
    }
}
