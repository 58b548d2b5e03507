/*
 * Lists the departments under a department and, for a department with no child departments, lists
 * its members. The activity serves plain browsing, member selection, adding friends and department
 * picking. VG and MyAdapter show the department rows, fetched page by page from
 * "dept/organizations" into listView1. If the first page reports no child departments but some
 * members, loadData hides that list and calls VGMemberNew.init, which loads every member in one
 * request into an alphabetical sectioned list with a side bar. In selection mode,
 * lstCurrentSelectMembers is handed to each child screen through "mySelectUserVOs" and replaced by
 * the list it returns. While a group id is set, group-change IM messages are posted to MyHandler,
 * which shows a dialog.
 */
package com.neusoft.snap.activities.department;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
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
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.certify.WorkerCertifyInfo.WorkerCertifyInfoActivity;
import com.neusoft.snap.contact.ContactModel;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.TimeUtils;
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
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部门列表页面
 */
public class OrganizationListActivity extends NmafFragmentActivity {
   
    /**
     * Request code for every child screen started from here. onActivityResult only adopts a
     * returned selection when this code comes back with RESULT_OK.
     */
    public static final int ACTIVITY_REQ_CODE_GET_MEMBERS = 10;     //获取已选人员的请求码
    private ImProvider imProvider;
    /**
     * Created in onCreate before groupChangeHandler is registered, because that handler posts its
     * notices here and this Handler turns them into a dialog.
     */
    Handler mHandler;
    private DisplayImageOptions options1;
    /**
     * Empty means no group subscription. When it is set, it is appended to the group-change topic,
     * both to match incoming messages and to build the unSub string. onDestroy uses the same
     * non-empty test to unregister.
     */
    private String currentGroupId = "";

    /**
     * Becomes true only when loadData switches to the sectioned member view, that is, the
     * department has no child departments but has members. It guards calls that need vgMemberNew's
     * adapter or vg.myData.listTotalCount, both of which are set just before it.
     */
    private boolean meberViewFlag = false ;
    /**
     * Section letters of the sectioned member list. OrgMemberAdapter.updateListView rebuilds them
     * and the side-bar listener reads them. The array stays empty until the first member load, so
     * getSectionCount is 0 before then.
     */
    private String[] sections = new String[]{};

    /**
     * Controller for the alphabetical member list. Its views and orgMemberAdapter stay null until
     * init() runs, which is why callers check the adapter or meberViewFlag first.
     */
    VGMemberNew vgMemberNew = new VGMemberNew();
    /**
     * IM subscription callback for the current group. A "dissolved" or "user" change becomes a
     * message text that is posted to mHandler, so the dialog is shown by the handler rather than
     * from this callback. A "name" change produces no notice.
     */
    private IMessageHandler groupChangeHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            // Returns the same topic-plus-group-id string that handlMessage compares against,
            // built from currentGroupId at the moment of the call.
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + currentGroupId;
        }

        @Override
        public void handlMessage(String message) {
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            UserProfileManager.getInstance().getCurrentUserInfo().getUserId();
            // Only a destination exactly equal to the group-change topic for this group is
            // handled. Messages for other groups fall through with no effect.
            if (message.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + currentGroupId)) {
                String type = message.getData().getType();
                String value = message.getData().getValue();
                if (type.equals("dissolved")) {//解散群组
                    String contentText = OrganizationListActivity.this.getString(R.string.title_group_dissolved);
                    Message msg = mHandler.obtainMessage(SelectMembersUtils.MSG_GROUP_CHANGE_INFO, contentText);
                    mHandler.sendMessage(msg);
                } else if (type.equals("user")) {//群成员变化
                    // Picks the text for a member change. An empty value gives the generic
                    // member-changed text. A value naming the logged-in user gives the "removed
                    // from group" text. Any other user id also gives the generic text.
                    String contentText;
                    if (NMafStringUtils.isEmpty(value)) {
                        contentText = OrganizationListActivity.this.getString(R.string.title_group_member_changed);
                    } else {
                        if (ContactUtils.isCurrentLoginedUser(value)) {
                            contentText = getString(R.string.title_group_removed);
                        } else {
                            contentText = OrganizationListActivity.this.getString(R.string.title_group_member_changed);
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

    /**
     * Controller for the department list in listView1. initView runs in onCreate, and its
     * autoRefresh starts the first loadData.
     */
    VG vg = new VG();
    /**
     * Paged member list in listView2. init is called only from the friend event handlers, and only
     * in add-friend mode while the member view is shown.
     */
    VGMember vgMember = new VGMember();


  // -----------------------选择人员使用的数据结构-----------------------------
    private ArrayList<ContactsInfoVO> lstCurrentSelectMembers = new ArrayList<ContactsInfoVO>();
    /**
     * Filled lazily by getExcludeUserIds from the intent extra "myExcludeUserIds". It is an empty
     * list, never null, after the first call.
     */
    private ArrayList<String> excludeUserIds = null; //需要排除的人员ID列表
    SelectMembersBottomView selectMembersBottom;
    /**
     * Read from the launching intent in onCreate. Selection mode is checked first everywhere, so
     * if both flags are set, selection mode decides the behaviour.
     */
    boolean isSelectMemberMode = false;
    boolean isAddFriendMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_list);
        // The modes are read before any view setup, because the bottom selection bar and the row
        // click behaviour depend on them.
        isSelectMemberMode = SelectMembersUtils.isSelectMemberMode(getIntent());
        isAddFriendMode = SelectMembersUtils.isAddFriendMode(getIntent());
        if(isSelectMemberMode){
            // Registers with the selection activity stack only in selection mode. onDestroy
            // removes it under the same flag.
            SelectMembersUtils.addToActivityStacks(this);
            selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
            // Must run after selectMembersBottom is looked up, because it pushes the starting
            // selection into that view.
            initCurrentSelect();
            selectMembersBottom.setSaveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casting through the raw ArrayList reinterprets the same list object as a
                    // list of SelectBaseVO without building a new list; the cast is unchecked.
                    ArrayList<SelectBaseVO> data = (ArrayList<SelectBaseVO>) (ArrayList) lstCurrentSelectMembers;
                    SelectMembersUtils.doOnSaveBtnClick(OrganizationListActivity.this.getActivity(), data, selectMembersBottom);
                }
            });
            // Clicking an entry in the bottom bar removes that member from the selection. The
            // position indexes lstCurrentSelectMembers because the bar was filled from this same
            // list.
            selectMembersBottom.setOnItemClickListener(new StretchedListView.OnItemClickListener() {
                @Override
                public void onItemClick(final StretchedListView parent, final View view, final int position,
                                        final long id) {


                    // Only when the sectioned member list is showing, since orgMemberAdapter is
                    // null otherwise. The refresh lets its rows redraw their selection icons.
                    if (meberViewFlag) {
                        vgMemberNew.orgMemberAdapter.notifyDataSetChanged();
                    }

                    lstCurrentSelectMembers.remove(lstCurrentSelectMembers.get(position));
                    selectMembersBottom.updateListView(lstCurrentSelectMembers);
                }
            });
        }
        // Display options for the avatars loaded by OrgMemberAdapter. A transparent stub shows
        // while loading, and the default person icon shows for an empty URI or on failure. Bitmaps
        // are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.tranparent)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mHandler = new MyHandler(this);
        imProvider = ImProvider.getInstance();
        // The group id comes from SelectMembersUtils' current group. The subscription is added
        // only when that id is non-empty, which matches the check in onDestroy.
        if (NMafStringUtils.isNotEmpty(SelectMembersUtils.getCurrentGroupID())) {
            currentGroupId = SelectMembersUtils.getCurrentGroupID();
            imProvider.addHandler(groupChangeHandler);
        }
        // Finds the title bar and listView1, attaches MyAdapter and calls autoRefresh, which leads
        // to VG.onRefresh and loadData for page 1.
        vg.initView();

        // 判断是否直接显示部门
        // 如果需要显示部门，则根据点击部门跳转到认证页面
        Intent intent = getIntent();
        // Defaults to false when the extra is absent. The flag is read only in loadData's success
        // callback and in the department click listener, not during initView.
        if (intent.hasExtra("IS_SELECT_DEPT_KEY")) {
            mIsSelectDept = intent.getBooleanExtra("IS_SELECT_DEPT_KEY", false);
        }
    }

    /**
     * On friend acceptance, add-friend mode with the member view reloads listView2. The sender's
     * entry in the sectioned list, if present, gets relation "2" and the list redraws. Only the
     * first entry with that user id is changed, because the loop breaks.
     */
    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent uiEvent) {
        if(isAddFriendMode && meberViewFlag){
            vgMember.init();
        }
        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) uiEvent.getData("data");
        boolean isHave = false;
        Log.d("FriendMsgAccept","----FriendMsgAccept----"+data.getSender());
        // The sectioned adapter exists only after VGMemberNew.init, so without the member view
        // there is nothing to update.
        if (vgMemberNew.orgMemberAdapter == null) {
            return;
        }

        for (ContactsInfoVO vo : vgMemberNew.orgMemberAdapter.dataList) {
            if (data.getSender().equals(vo.getUserId())) {
                vo.setRelation("2");
                isHave = true;
                break;
            }
        }

        if (isHave) {
            vgMemberNew.orgMemberAdapter.notifyDataSetChanged();
        }


    }

    /**
     * On friend deletion, only the paged list in listView2 is rebuilt, and only in add-friend mode
     * with the member view shown. The sectioned list keeps its relation values.
     */
    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent uiEvent) {
        if(isAddFriendMode){
            if (meberViewFlag) {
                vgMember.init();
            }
        }
    }
    /**
     * The department this screen shows. It is sent with every request, and it is null when the
     * launching intent has no "deptId" extra.
     */
    public String getDeptId() {
        return getIntent().getStringExtra("deptId");
    }

    /**
     * Defaults to true, so the title follows the loaded department name unless the caller passes
     * false.
     */
    public boolean isTitleChanged() {
        return getIntent().getBooleanExtra("isTitleChanged", true);
    }

    /**
     * Loads every member of deptId in one request for the sectioned list. flag is true for the
     * first load from VGMemberNew.init, which shows the loading overlay. It is false for a
     * pull-to-refresh, where the header shows progress instead. Parsing runs in an AsyncTask, and
     * the result replaces the adapter contents on the main thread.
     */
    public void loadMemberListData(String deptId, final boolean flag) {
        RequestParams params = new RequestParams();
        params.put("deptId", deptId);
        String url = "dept/employees/all";
        SnapHttpClient.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                if (flag) {
                    showLoading();
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                // The JSON is turned into ContactsInfoVO objects off the main thread. Only
                // onPostExecute touches the views.
                new AsyncTask<JSONObject, Integer, List<ContactsInfoVO>>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected List<ContactsInfoVO> doInBackground(JSONObject... para) {
                        List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>();
                        try {
                            // Any JSONException in the loop ends parsing, but the list built so
                            // far is still returned. For example, if the third member lacks
                            // "relation", only the first two are shown.
                            JSONArray aryMembers = MyJsonUtils.getJSONArray(para[0], "members");
                            boolean isOutSideEmployee = false;
                            // A missing or non-boolean "isOutSideOrg" leaves the flag false, so
                            // each member's departments are read from "deptInfos". When the flag
                            // is true they are read from "outerDepts".
                            try {
                                isOutSideEmployee = para[0].getBoolean("isOutSideOrg");
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // A null or empty "members" array yields an empty list, which clears
                            // the sectioned list.
                            if (aryMembers != null && aryMembers.length() > 0) {
                                String userId = "";
                                String userName = "";
                                for (int i = 0; i < aryMembers.length(); i++) {
                                    ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                                    JSONObject mObject = (JSONObject) aryMembers.get(i);
                                    userId = mObject.getString("userId");
                                    contactsInfoVO.setUserId(userId);
                                    userName = mObject.getString("userName");
                                    contactsInfoVO.setUserName(userName);
                                    contactsInfoVO.setRelation(mObject.getString("relation"));
                                    contactsInfoVO.setPos(MyJsonUtils.getString(mObject, "pos"));
                                    contactsInfoVO.setFriendSwitch(MyJsonUtils.getInt(mObject, "friendSwitch", 0));
                                    // The sort letter derived from the user name decides which
                                    // section the member falls into and drives the side-bar index.
                                    contactsInfoVO.setSortLetters(ContactUtils.getSortLetter(userName));
                                    String depts;
                                    if(isOutSideEmployee)
                                    {
                                        depts = mObject.getString("outerDepts");
                                    }else
                                    {
                                         depts = mObject.getString("deptInfos");
                                    }
                                    contactsInfoVO.setDeptInfos(depts);
                                    list.add(contactsInfoVO);
                                }
                            }
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        return list;
                    }

                    @Override
                    protected void onPostExecute(List<ContactsInfoVO> result) {
                        super.onPostExecute(result);
                        // refreshComplete runs even after the first, non-pull load.
                        // VGMemberNew.init sets ptrFrameLayout before it calls this method, so the
                        // field is set by then.
                        vgMemberNew.ptrFrameLayout.refreshComplete();
                        if (flag) {
                            hideLoading();
                        }
                        vgMemberNew.orgMemberAdapter.updateListView(result);
                    }

                }.execute(response);

            }

            // Ends the pull-to-refresh animation and hides the overlay if it was shown. The list
            // keeps its previous contents and a request-error toast appears.
            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                vgMemberNew.ptrFrameLayout.refreshComplete();
                if (flag) {
                    hideLoading();
                }
                SnapToast.showToast(getActivity(), R.string.request_error);
            }

        });
    }

    /**
     * Loads one page of members into the paged listView2. onFinish stops both the refresh and
     * load-more indicators and hides the loading overlay. The page and size are sent as strings.
     */
    public void loadMemberListData(String deptId, final int pageNo, int pageSize) {
        RequestParams params = new RequestParams();
        params.put("deptId", deptId);
        params.put("page", "" + pageNo);
        params.put("size", "" + pageSize);
        String url = "dept/employees/list";
        Log.d("haha","deptId"+deptId+",page:"+pageNo+",size:"+pageSize);
        SnapHttpClient.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                if (vgMember != null) {
                    vgMember.loadStop();
                }
                hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("haha",response.toString());
                try {
                    JSONArray aryMembers = MyJsonUtils.getJSONArray(response, "members");
                    // Page 1 clears the adapter so a refresh replaces the rows. Later pages append
                    // to them.
                    if (pageNo == 1) {
                        vgMember.myMemberListAdapter.clearData();
                    }
                    if (aryMembers != null && aryMembers.length() > 0) {
                        List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>(aryMembers.length());
                        for (int i = 0; i < aryMembers.length(); i++) {
                            JSONObject jsonObject = aryMembers.getJSONObject(i);
                            // Each member is mapped through PersonalInfoVO into a ContactsInfoVO.
                            // A null result falls back to an empty object. The user id and name
                            // are then always taken from the raw JSON.
                            ContactsInfoVO vo = ContactUtils.createContactByPersonal(MyJsonUtils.<PersonalInfoVO>fromJson(jsonObject.toString(), PersonalInfoVO.class));
                            if (vo == null) {
                                vo = new ContactsInfoVO();
                            }
                            vo.setUserId(MyJsonUtils.getString(jsonObject, "userId"));
                            vo.setUserName(MyJsonUtils.getString(jsonObject, "userName"));
                            list.add(vo);

                        }
                        vgMember.myMemberListAdapter.addAllDatas(list);
                    }
                    // Compares the row count with vg.myData.listTotalCount to decide whether
                    // load-more stays enabled.
                    vgMember.onListDataLoad();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs even after a parse exception, so the view shows whatever was cleared or
                // added before the failure.
                vgMember.myMemberListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                SnapToast.showToast(getActivity(), R.string.request_error);
            }

        });
    }

    /**
     * Loads one page of child departments of deptId for the given tenant. The response is read as
     * result.organizations, holding name, deptId, memberCount, childDeptsCount and the childDepts
     * array. Page 1 also rebuilds the department header and decides between the department view
     * and the member view.
     */
    public void loadData(String deptId, final int pageNo, int pageSize) {

        RequestParams params = new RequestParams();
        params.put("deptId", deptId);
        params.put("page", "" + pageNo);
        params.put("size", "" + pageSize);
        params.put("tenantId", ""+SharePreUtil.getInstance().getTenantId());
        String url = "dept/organizations";
        SnapHttpClient.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                if (vg != null) {
                    vg.loadStop();
                }
                hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("haha",response.toString());
                try {
                    JSONObject jo = MyJsonUtils.getJSONObject(response, "result");
                    jo = MyJsonUtils.getJSONObject(jo, "organizations");
                    JSONArray arySubDepts = MyJsonUtils.getJSONArray(jo, "childDepts");
                    // Only page 1 carries the header. It clears the rows, records the department
                    // in vg.myData, and updates the title through initData.
                    if (pageNo == 1) {
                        int totalCount = MyJsonUtils.getInt(jo, "childDeptsCount", 0);
                        String orgName = MyJsonUtils.getString(jo, "name");
                        String deptId = MyJsonUtils.getString(jo, "deptId");
                        vg.myAdapter.clearData();

                        MyData data = new MyData();
                        data.memberCount = MyJsonUtils.getInt(jo, "memberCount", 0);
                        data.name = orgName;
                        data.id = deptId;
                        data.childDeptsCount = totalCount;

                        vg.initData(data);

                        //无子部门时直接显示成员列表
                        if ( data.childDeptsCount <= 0) {

                            if (data.memberCount > 0) {
                                data.listTotalCount = data.memberCount;
                                vg.mListView.setVisibility(View.GONE);
                                meberViewFlag = true ;
                                vgMemberNew.init();
                                return;
                            }
                            else {
                                SnapToast.showToast(getActivity(), R.string.msg_dept_no_members);

                            }
                        }else if (data.memberCount > 0&& !mIsSelectDept) {
                                MyListItem row = new MyListItem();
                                row.type = MyListItem.V_TYPE_UNASIGN_MEMBERS;
                                row.data = data;
                                vg.myAdapter.addOneData(row);
                            }
                    }


                    // Each child department becomes a row of the default department type, appended
                    // in server order after any pseudo row.
                    if (arySubDepts != null && arySubDepts.length() > 0) {
                        MyDeptRowItem item;
                        for (int i = 0; i < arySubDepts.length(); i++) {
                            jo = arySubDepts.getJSONObject(i);
                            item = new MyDeptRowItem();
                            item.name = MyJsonUtils.getString(jo, "name");
                            item.id = MyJsonUtils.getString(jo, "deptId");
                            item.memberCount = MyJsonUtils.getInt(jo, "memberCount", 0);
                            item.childDeptsCount = MyJsonUtils.getInt(jo, "childDeptsCount", 0);
                            MyListItem row = new MyListItem();
                            row.data = item;
                            vg.myAdapter.addOneData(row);
                        }
                    }

                    // Counts only department rows against childDeptsCount. That way the pseudo
                    // members row does not stop paging one row early.
                    vg.onListDataLoad();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                vg.myAdapter.notifyDataSetChanged();
            }


            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                // The toast is shown only if getActivity() returns a value.
                if (getActivity() != null) {
                    SnapToast.showToast(getActivity(), R.string.request_error);
                }
            }

        });
    }


    /**
     * True when this screen picks a department. It removes the pseudo members row and sends
     * leaf-department taps to WorkerCertifyInfoActivity. It is forwarded to child department
     * screens only in selection mode.
     */
    private boolean mIsSelectDept;


    ToggleSelectViewListener mToggleSelectViewListener;

    ToggleSelectViewListener getToggleSelectViewListener() {
        if (mToggleSelectViewListener == null) {
            mToggleSelectViewListener = new ToggleSelectViewListener();
        }
        return mToggleSelectViewListener;
    }

    /**
     * In selection and add-friend modes, opens NewOrgMemberListActivity for a result, passing the
     * mode flag, the common extras and the current selection. In plain mode, navigation is left to
     * ContactUtils.goToOrgMemberList.
     */
    private void goToOrgMemberList(String deptId, String deptName, int memberCount) {

        if (isSelectMemberMode) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), NewOrgMemberListActivity.class);
            intent.putExtra("deptId", deptId);
            intent.putExtra("deptName", deptName);
            intent.putExtra("memberCount", memberCount);
            SelectMembersUtils.setSelectMemberMode(intent);
            SelectMembersUtils.copyCommonExtraData(this.getIntent(), intent);
            intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
            startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
        } else {
            if (isAddFriendMode) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewOrgMemberListActivity.class);
                intent.putExtra("deptId", deptId);
                intent.putExtra("deptName", deptName);
                intent.putExtra("memberCount", memberCount);
                SelectMembersUtils.setAddFriendMode(intent);
                SelectMembersUtils.copyCommonExtraData(this.getIntent(), intent);
                intent.putParcelableArrayListExtra("mySelectUserVOs", lstCurrentSelectMembers);
                startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
            } else {
                ContactUtils.goToOrgMemberList(getActivity(), deptId, deptName, memberCount);
            }
        }
    }

    /**
     * The title-bar back button and the system back key both end here. In selection mode the
     * current list is returned with RESULT_OK, so a parent screen of this class adopts the edits
     * made at this level. Other modes just finish, which leaves the result at RESULT_CANCELED, and
     * the parent ignores that.
     */
    private void doBack(){
        if(isSelectMemberMode){
            Intent data = new Intent();
            data.putParcelableArrayListExtra("mySelectUserVOs",lstCurrentSelectMembers);
            setResult(RESULT_OK,data);
            finish();
        }
        else{
            finish();
        }
    }

    /**
     * Drives listView1. pageNo is the next or last requested page, and myData is the department
     * header captured from page 1. The XListView callbacks route refresh and load-more into
     * loadData.
     */
    class VG implements XListView.IXListViewListener {

        MyAdapter myAdapter;
        int pageNo = 1;
        SnapTitleBar mTitleBar;
        MyData myData;
        XListView mListView;

        public void setTitle(String title) {
            // Does nothing before initView has found the title bar.
            if (mTitleBar != null) {
                if (title.contains("根节点")) {//根节点下其实就是机构列表
                    title = "机构";
                }
                mTitleBar.setTitle(title);
            }
        }

        /**
         * The adapter must be attached before autoRefresh, because the load that follows writes
         * into myAdapter.
         */
        public void initView() {

            mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBack();
                }
            });
            mListView = (XListView) findViewById(R.id.listView1);
            myAdapter = new MyAdapter();
            mListView.setAdapter(myAdapter);

            mListView.setPullRefreshEnable(true);
            mListView.setPullLoadEnable(true);
            mListView.setAutoLoadEnable(false);
            mListView.setXListViewListener(this);
            mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
            mListView.autoRefresh();
        }

        @Override
        public void onRefresh() {
            pageNo = 1;
            loadData(getDeptId(), pageNo, SnapUtils.getCommonListPageSize());
        }

        @Override
        public void onLoadMore() {
            pageNo++;
            loadData(getDeptId(), pageNo, SnapUtils.getCommonListPageSize());
        }

        /**
         * Called from loadData's onFinish to end both indicators and stamp the refresh time.
         */
        public void loadStop() {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
        }

        /**
         * Stores the page-1 header and, unless the caller disabled it, shows the department name
         * as the title.
         */
        public void initData(MyData data) {
            myData = data;
            if (isTitleChanged()) {
                vg.setTitle(myData.name);
            }
        }

        /**
         * Turns load-more off once every child department is listed. For example, with 25 child
         * departments and 20 rows per page, page 1 gives 20 rows and load-more stays on. Page 2
         * adds 5, the count reaches 25, pageNo goes back from 2 to 1 and load-more is disabled.
         */
        public void onListDataLoad() {
            if (myAdapter.getSubDeptRowCount() == myData.childDeptsCount) {
                pageNo--;
                if (pageNo <= 0) {
                    pageNo = 1;
                }
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        }
    }

    /**
     * Header of the department shown, built from page 1 of loadData. It is also the payload of the
     * pseudo members row. listTotalCount is assigned only when the screen switches to the member
     * view.
     */
    public static class MyData {
        private String name;
        private String id;
        private Integer memberCount;
        private Integer childDeptsCount;
        private Integer listTotalCount;//该部门下，所有成员的数量
    }

    /**
     * One child department row. The two counts decide whether the row shows an arrow and what a
     * tap does.
     */
    public static class MyDeptRowItem {
        private String name;
        private String id;
        private Integer memberCount;
        private Integer childDeptsCount;
    }

    /**
     * One row of MyAdapter. For the default department type, data holds a MyDeptRowItem. For the
     * unassigned-members type, data holds the page's MyData.
     */
    public static class MyListItem {
        static final int V_TYPE_DEPT = 1;
        static final int V_TYPE_UNASIGN_MEMBERS = V_TYPE_DEPT + 1;
        Integer type = V_TYPE_DEPT;
        Object data;

    }

    /**
     * Adapter for listView1. Rows are added in order by loadData and shown as either a department
     * row or the members row.
     */
    class MyAdapter extends BaseAdapter {

        final List<MyListItem> list = new ArrayList<MyListItem>();

        public void clearData() {
            list.clear();
        }

        public void addOneData(MyListItem item) {
            list.add(item);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Counts only department rows. For example, [members row, dept A, dept B] gives 2, which
         * is compared with childDeptsCount.
         */
        public int getSubDeptRowCount() {
            int c = 0;
            for (MyListItem row : list) {
                // type is an Integer, so this comparison unboxes it and compares numbers, not
                // references.
                if (row.type == MyListItem.V_TYPE_DEPT) {
                    c++;
                }
            }
            return c;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each inflated item has two form rows, and exactly one is shown according to the row
         * type. The department row's click listener is attached once at inflation, since it reads
         * its MyDeptRowItem from the view tag set on each bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VH vh;
            MyListItem row = list.get(position);

            if (convertView == null) {
                convertView = View.inflate(OrganizationListActivity.this.getActivity(), R.layout.list_item_organization, null);
                vh = new VH();
                vh.formRowOrg = (SnapFormRow) convertView.findViewById(R.id.formrow1);
                vh.formRowOrg.setOnClickListener(onItemClickListener);
                vh.formRowMembers = (SnapFormRow) convertView.findViewById(R.id.formrow2);
                convertView.setTag(vh);
            } else {
                vh = (VH) convertView.getTag();
            }
            MyData unAsignMembers;
            MyDeptRowItem item;
            String cs;
            switch (row.type) {
                case MyListItem.V_TYPE_UNASIGN_MEMBERS:
                    vh = (VH) convertView.getTag();
                    // The members pseudo row reuses the same item layout with the department row
                    // hidden, so recycled views must set both visibilities each time.
                    vh.formRowMembers.setVisibility(View.VISIBLE);
                    vh.formRowOrg.setVisibility(View.GONE);

                    unAsignMembers = (MyData) row.data;
                    vh.formRowMembers.setText(OrganizationListActivity.this.getString(R.string.unasign_org_members));
                    cs = OrganizationListActivity.this.getString(R.string.count_person, unAsignMembers.memberCount);
                    vh.formRowMembers.setLabel("");
                    vh.formRowMembers.setTag(unAsignMembers);
                    if (unAsignMembers.memberCount > 0) {
                        vh.formRowMembers.setRightImage(ResourcesCompat.getDrawable(getResources(), R.drawable.arrow_big, null));
                    } else {
                        vh.formRowMembers.setRightImage(null);
                    }
                    // Opens the member list of the current department itself, since the MyData tag
                    // holds this page's id and name.
                    vh.formRowMembers.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyData myData = (MyData) v.getTag();

                            goToOrgMemberList(myData.id, myData.name, myData.memberCount);
                        }
                    });

                    break;
                case MyListItem.V_TYPE_DEPT:
                    vh = (VH) convertView.getTag();
                    vh.formRowMembers.setVisibility(View.GONE);
                    vh.formRowOrg.setVisibility(View.VISIBLE);

                    item = (MyDeptRowItem) row.data;
                    vh.formRowOrg.setText(item.name);
                    cs = OrganizationListActivity.this.getString(R.string.count_person, item.memberCount);
                    vh.formRowOrg.setLabel("");
                    vh.formRowOrg.setTag(item);
                    // An arrow marks rows that lead somewhere. A department with no child
                    // departments and no members shows none, and tapping it only gives a toast.
                    if (item.childDeptsCount > 0 || item.memberCount > 0) {
                        vh.formRowOrg.setRightImage(ResourcesCompat.getDrawable(getResources(), R.drawable.arrow_big, null));
                    } else {
                        vh.formRowOrg.setRightImage(null);
                    }
                    break;
            }
            return convertView;
        }

        class VH {
            SnapFormRow formRowOrg;
            SnapFormRow formRowMembers;
        }


        /**
         * A department with child departments opens another OrganizationListActivity for it. In
         * selection and add-friend modes this is for a result that carries the selection,
         * otherwise it goes through ContactUtils. A leaf department goes to
         * WorkerCertifyInfoActivity when picking departments. Otherwise it opens its member list,
         * or shows a toast when it has no members.
         */
        final View.OnClickListener onItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyDeptRowItem item = (MyDeptRowItem) v.getTag();
                if (item != null) {
                    if (item.childDeptsCount > 0) {
                        String deptId = item.id;
                        if (isSelectMemberMode) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), OrganizationListActivity.class);
                            intent.putExtra("deptId", deptId);
                            // Department-picking mode is forwarded only on this selection-mode
                            // path. The add-friend path below does not pass it.
                            intent.putExtra("IS_SELECT_DEPT_KEY", mIsSelectDept);
                            SelectMembersUtils.setSelectMemberMode(intent);
                            SelectMembersUtils.copyCommonExtraData(OrganizationListActivity.this.getIntent(), intent);
                            intent.putParcelableArrayListExtra("mySelectUserVOs",lstCurrentSelectMembers);
                            startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
                        } else {
                            if (isAddFriendMode) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), OrganizationListActivity.class);
                                intent.putExtra("deptId", deptId);
                                SelectMembersUtils.setAddFriendMode(intent);
                                SelectMembersUtils.copyCommonExtraData(OrganizationListActivity.this.getIntent(), intent);
                                intent.putParcelableArrayListExtra("mySelectUserVOs",lstCurrentSelectMembers);
                                startActivityForResult(intent, ACTIVITY_REQ_CODE_GET_MEMBERS);
                            } else {
                                ContactUtils.goToOrganizationList(getActivity(), deptId);
                            }
                        }
                    } else {

                        // 判断是否选择部门
                        if (mIsSelectDept) {
                            WorkerCertifyInfoActivity.gotoActivity(OrganizationListActivity.this, item.id, item.name);

                        } else {
                            if (item.memberCount > 0) {
                                String deptId = item.id;
                                String deptName = item.name;
                                int memberCount = item.memberCount;
                                goToOrgMemberList(deptId, deptName, memberCount);
                            } else {
                                SnapToast.showToast(getActivity(), R.string.msg_dept_no_members);
                            }
                        }
                    }
                }
            }

           };

    }

    /**
     * Paged member list in listView2. init takes vg.myData, which has listTotalCount by then,
     * because the callers run init only when meberViewFlag is true and loadData sets both
     * together.
     */
    class VGMember implements XListView.IXListViewListener {
        MyMemberListAdapter myMemberListAdapter;
        int pageNo = 1;
        SnapTitleBar mTitleBar;
        MyData myData;
        XListView mListView;

        /**
         * Each call makes a new adapter and auto-refreshes, so re-initialising drops the old rows
         * and reloads from page 1.
         */
        public void init() {
            myData = vg.myData;
            mListView = (XListView) OrganizationListActivity.this.findViewById(R.id.listView2);
            mListView.setVisibility(View.VISIBLE);
            myMemberListAdapter = new MyMemberListAdapter();
            mListView.setAdapter(myMemberListAdapter);
            mListView.setPullRefreshEnable(true);
            mListView.setPullLoadEnable(true);
            mListView.setAutoLoadEnable(false);
            mListView.setXListViewListener(this);
            mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
            mListView.autoRefresh();
        }

        @Override
        public void onRefresh() {
            pageNo = 1;
            // Page 1 makes loadMemberListData clear the adapter before adding rows.
            loadMemberListData(getDeptId(), pageNo, SnapUtils.getCommonListPageSize());
        }

        @Override
        public void onLoadMore() {
            pageNo++;
            loadMemberListData(getDeptId(), pageNo, SnapUtils.getCommonListPageSize());
        }

        public void loadStop() {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
        }

        public void initData(MyData data) {
            myData = data;
            if (isTitleChanged()) {
                vg.setTitle(myData.name);
            }
        }

        /**
         * Same stopping rule as the department list, but against listTotalCount. For example, a
         * total of 7 is reached on page 1 when the page size is at least 7, and load-more is
         * turned off.
         */
        public void onListDataLoad() {
            if (myMemberListAdapter.getCount() == myData.listTotalCount) {
                pageNo--;
                if (pageNo <= 0) {
                    pageNo = 1;
                }
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        }
    }

    /**
     * Alphabetical member list with a pinned section header, a letter side bar and a
     * pull-to-refresh frame, all inside org_member_list_layout. It loads everything at once
     * through the boolean variant of loadMemberListData.
     */
    class VGMemberNew {
        OrgMemberAdapter orgMemberAdapter;
        PinnedHeaderListView pinnedHeaderListView;
        SnapTitleBar titleBar;
        FrameLayout frameLayout;
        SideBar sideBar;
        PtrFrameLayout ptrFrameLayout;
        PullToRefreshHeader header;

        /**
         * Views and the adapter are set before loadMemberListData is called, because its callbacks
         * use ptrFrameLayout and orgMemberAdapter.
         */
        public void init() {

            frameLayout = (FrameLayout) OrganizationListActivity.this.findViewById(R.id.org_member_list_layout);
            frameLayout.setVisibility(View.VISIBLE);
            ptrFrameLayout = (PtrFrameLayout) OrganizationListActivity.this.findViewById(R.id.org_member_ptr);
            pinnedHeaderListView = (PinnedHeaderListView) OrganizationListActivity.this.findViewById(R.id.org_member_list);
            sideBar = (SideBar) OrganizationListActivity.this.findViewById(R.id.side_bar);
            orgMemberAdapter = new OrgMemberAdapter();
            pinnedHeaderListView.setAdapter(orgMemberAdapter);
            loadMemberListData(getDeptId(), true);
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // Jumps to the touched letter. The flat position of a section's header is the
                    // sum, over all earlier sections, of their item counts plus one header each.
                    // For example, with sections [A, B, C] holding 2, 3 and 1 members, touching C
                    // gives (2+1)+(3+1) = 7. A letter not in sections leaves the list where it is.
                    if (orgMemberAdapter != null) {
                        int position = 0;
                        int count = 0;
                        boolean existFlag = false;
                        for (int i = 0; i < sections.length; i++) {
                            if (s.equals(sections[i])) {
                                position = i;
                                existFlag = true;
                            }
                        }

                        for (int i = 0; i < position; i++) {
                            count = count + orgMemberAdapter.getCountForSection(i) +1;
                            }
                        if(existFlag)
                        {
                            pinnedHeaderListView.setSelection(count);
                        }
                    }
                }
            });
            // Configures the refresh header: pull resistance 1.7, refresh once pulled to 1.2 times
            // the header height, 200 ms and 500 ms close durations, and the header kept visible
            // while refreshing.
            header = new PullToRefreshHeader(getActivity());
            ptrFrameLayout.setResistance(1.7f);
            ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
            ptrFrameLayout.setDurationToClose(200);
            ptrFrameLayout.setDurationToCloseHeader(500);
            ptrFrameLayout.setPullToRefresh(false);
            ptrFrameLayout.setKeepHeaderWhenRefresh(true);

            ptrFrameLayout.setHeaderView(header);
            ptrFrameLayout.addPtrUIHandler(header);
            // A pull reloads all members without the loading overlay. Whether a pull may start is
            // left to PtrDefaultHandler.
            ptrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadMemberListData(getDeptId(), false);
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            });

        }
    }

    private class ToggleSelectViewListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);
            ImageView ivAddMem;
            if (v.getId() == R.id.iv_addmem) {
                ivAddMem = (ImageView) v;
            } else {
                ivAddMem = (ImageView) v.findViewById(R.id.iv_addmem);
            }

            if (SelectMembersUtils.isSingleSelect(OrganizationListActivity.this.getIntent())) {
                SelectMembersUtils.invokeListener(item);
            } else {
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
        }
    }

    /**
     * Flat adapter for the paged listView2. Rows are appended page by page by the paged
     * loadMemberListData, and each row is drawn according to the screen's mode.
     */
    class MyMemberListAdapter extends BaseAdapter {

        final List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>();


        public void clearData() {
            list.clear();
        }

        public void addAllDatas(Collection<ContactsInfoVO> items) {
            list.addAll(items);
        }

        public void addOneData(ContactsInfoVO item) {
            list.add(item);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a member row. Selection mode shows the pick icon. Add-friend mode shows an add
         * button or an "is friend" button, and nothing on the user's own row. Plain mode only
         * opens details on a row tap. The inflated row's plain tag holds the VH, while the tag_msg
         * key holds the member, so the two never overwrite each other.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VH vh;
            if (convertView == null) {
                convertView = View.inflate(OrganizationListActivity.this.getActivity(), R.layout.add_layout_item, null);
                vh = new VH();
                vh.imgPhoto = (ImageView) convertView.findViewById(R.id.contact_icon);
                vh.tvName = (TextView) convertView.findViewById(R.id.user_name);
                vh.ivAddMem = (ImageView) convertView.findViewById(R.id.iv_addmem);
                vh.btnAddFriend = (Button) convertView.findViewById(R.id.btn_add_friend);
                vh.bntIsFreind = (Button) convertView.findViewById(R.id.btn_is_friend);
                convertView.setTag(vh);
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                vh = (VH) convertView.getTag();
            }
            ContactsInfoVO item = list.get(position);
            vh.tvName.setText(item.getUserName());
            String userId = item.getUserId();
            String imageUrl = UrlConstant.getUserAvatarUrlMiddle(userId);
            SnapUtils.showImageByUrl(imageUrl, vh.imgPhoto);
            vh.data = item;
            if (OrganizationListActivity.this.isSelectMemberMode) {
                // Excluded users get the disabled icon, and their listeners and tag_msg values are
                // cleared, so a recycled view cannot keep a previous row's toggle.
                if (OrganizationListActivity.this.getExcludeUserIds().contains(userId)) {
                    vh.ivAddMem.setOnClickListener(null);
                    convertView.setOnClickListener(null);
                    vh.ivAddMem.setTag(R.id.tag_msg, null);
                    convertView.setTag(R.id.tag_msg, null);

                    vh.ivAddMem.setVisibility(View.VISIBLE);
                    vh.ivAddMem.setBackgroundResource(R.drawable.addmem_noselect);
                } else {
                    vh.ivAddMem.setVisibility(View.VISIBLE);
                    // Membership in the shared selection, tested with contains and therefore
                    // ContactsInfoVO.equals, decides the green or dark icon.
                    if (OrganizationListActivity.this.lstCurrentSelectMembers.contains(item)) {
                        vh.ivAddMem.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        vh.ivAddMem.setBackgroundResource(R.drawable.addmem_dark);
                    }
                    vh.ivAddMem.setTag(R.id.tag_msg, item);
                    convertView.setTag(R.id.tag_msg, item);

                    // One listener instance, made lazily, serves every row. It finds the member
                    // from the tag_msg of the clicked view.
                    vh.ivAddMem.setOnClickListener(getToggleSelectViewListener());
                    convertView.setOnClickListener(getToggleSelectViewListener());
                }
            } else if (OrganizationListActivity.this.isAddFriendMode) {
                vh.ivAddMem.setVisibility(View.GONE);
                // The logged-in user's own row hides both buttons. Otherwise ContactUtils.isFriend
                // on the relation chooses between "is friend" and "add friend".
                if (userId.equals(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())) {
                    vh.btnAddFriend.setVisibility(View.INVISIBLE);
                    vh.bntIsFreind.setVisibility(View.INVISIBLE);
                } else if (ContactUtils.isFriend(item.getRelation())) {
                    vh.btnAddFriend.setVisibility(View.INVISIBLE);
                    vh.bntIsFreind.setVisibility(View.VISIBLE);
                } else {
                    vh.btnAddFriend.setVisibility(View.VISIBLE);
                    vh.bntIsFreind.setVisibility(View.INVISIBLE);
                }

                vh.btnAddFriend.setTag(R.id.tag_msg, item);
                vh.btnAddFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                        // Users who need verification are sent to the add-friend screen. Others
                        // get a request with a message naming the current user, and the result is
                        // reported by toast.
                        if (ContactUtils.needFriendVerify(item)) {
                            ContactUtils.goToAddFriendActivity(getActivity(), item.getUserId());
                        } else {
                            String currentName = UserProfileManager.getInstance().getCurrentUserInfo().getUserName();
                            String addFriendMsg = ResourcesUtil.getString(R.string.friend_verify_request_msg, currentName);
                            ContactUtils.addFriend(item.getUserId(), addFriendMsg, new ContactModel.AddFriendCallBack() {
                                public void addFriendSuccess() {
                                    SnapToast.showToast(getActivity(), ResourcesUtil.getString(R.string.friend_added));
                                }

                                public void addFriendFailed(String errMsg) {
                                    SnapToast.showToast(getActivity(), errMsg);
                                }
                            });
                        }
                    }
                });
                convertView.setOnClickListener(onItemClickListener);
            } else {
                vh.ivAddMem.setVisibility(View.GONE);
                convertView.setOnClickListener(onItemClickListener);
            }
            return convertView;
        }

        class VH {
            ImageView imgPhoto;//人员和组织头像
            ImageView ivAddMem;//添加人员情况
            TextView tvName;//姓名
            Button btnAddFriend;
            Button bntIsFreind;

            ContactsInfoVO data;
        }

        /**
         * Row tap handler. It reads the VH from the row's plain tag and opens the contact detail
         * page, with the friend flag taken from the member's relation.
         */
        final View.OnClickListener onItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VH vh = (VH) v.getTag();
                ContactsInfoVO item = vh.data;
                if (item != null) {
                    ContactUtils.ContactDetailInfo contactDetailInfo = new ContactUtils.ContactDetailInfo();
                    contactDetailInfo.setUserId(item.getUserId());
                    if (ContactUtils.isFriend(item.getRelation())) {
                        contactDetailInfo.setIsFriend(true);
                    } else {
                        contactDetailInfo.setIsFriend(false);
                    }
                    ContactUtils.goToContactDetailInfoPage(getActivity(), contactDetailInfo);
                }
            }

        };

        ToggleSelectViewListener mToggleSelectViewListener;

        ToggleSelectViewListener getToggleSelectViewListener() {
            if (mToggleSelectViewListener == null) {
                mToggleSelectViewListener = new ToggleSelectViewListener();
            }
            return mToggleSelectViewListener;
        }

        /**
         * The clicked view is either the pick icon itself or the row containing it. In
         * single-select mode the member goes straight to SelectMembersUtils.invokeListener and the
         * list is left as is. Otherwise membership is toggled: an absent member is added and its
         * icon turns green, a present one is removed and turns dark. Then the bottom bar is
         * refreshed.
         */
        private class ToggleSelectViewListener implements View.OnClickListener {

            @Override
            public void onClick(final View v) {
                ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                ImageView ivAddMem;
                if (v.getId() == R.id.iv_addmem) {
                    ivAddMem = (ImageView) v;
                } else {
                    ivAddMem = (ImageView) v.findViewById(R.id.iv_addmem);
                }

                if (SelectMembersUtils.isSingleSelect(OrganizationListActivity.this.getIntent())) {
                    SelectMembersUtils.invokeListener(item);
                } else {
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
            }
        }
    }

    //-----------------选择人员功能处理逻辑-----------------------------
    public ArrayList<String> getExcludeUserIds() {
        // Read once from the intent and cached. A missing extra becomes an empty list, so callers
        // can call contains without a null check.
        if (excludeUserIds == null) {
            excludeUserIds = getIntent().getStringArrayListExtra("myExcludeUserIds");
        }
        if (excludeUserIds == null) {
            excludeUserIds = new ArrayList<String>();
        }
        return excludeUserIds;
    }

    /**
     * Routes the system back key through doBack so selection mode returns its list.
     */
    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    protected void onDestroy() {
        // Unregistering mirrors onCreate. currentGroupId is non-empty only when the group handler
        // was added together with it.
        if(isSelectMemberMode){
            SelectMembersUtils.removeFromActivityStacks(this);
        }

        if (NMafStringUtils.isNotEmpty(currentGroupId)) {
            imProvider.removeHandler(groupChangeHandler);
        }
        super.onDestroy();
    }

    /**
     * Starts from the selection passed by the caller, or an empty list, and shows it in the bottom
     * bar.
     */
    private void initCurrentSelect(){
        lstCurrentSelectMembers = getIntent().getParcelableArrayListExtra("mySelectUserVOs");
        if(lstCurrentSelectMembers == null){
            lstCurrentSelectMembers = new ArrayList<ContactsInfoVO>();
        }
        selectMembersBottom.updateListView(lstCurrentSelectMembers);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adopts the selection returned by a child screen. A child of this class returns RESULT_OK
        // only from doBack in selection mode, always with the "mySelectUserVOs" extra, so
        // add-friend children are ignored here.
        if (requestCode == ACTIVITY_REQ_CODE_GET_MEMBERS && resultCode == RESULT_OK) {
            lstCurrentSelectMembers = data.getParcelableArrayListExtra("mySelectUserVOs");
            selectMembersBottom.updateListView(lstCurrentSelectMembers);
        }
    }

    /**
     * Sectioned adapter over all members. dataList holds the full list, and sections holds the
     * letters from ContactUtils.getSections. Each section's rows are found by filtering dataList
     * by sort letter on every count or bind.
     */
    class OrgMemberAdapter extends SectionedBaseAdapter {

        private List<ContactsInfoVO> dataList = new ArrayList<ContactsInfoVO>();

        /**
         * Replaces the data with a fresh copy of the given list, rebuilds the shared section
         * letters, then redraws. An empty input leaves no sections.
         */
        public void updateListView(List<ContactsInfoVO> mContactsInfoVOs) {
            dataList.clear();
            dataList.addAll(mContactsInfoVOs);
            sections = ContactUtils.getSections(dataList);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int section, int position) {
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

        //返回相同字母的个数
        @Override
        public int getCountForSection(int section) {
            // With no sections, every count is 0.
            return sections.length >0?ContactUtils.getContactBySortLetter(dataList, sections[section]).size():0;
        }

        @Override
        public View getItemView(int section, int position, View convertView, final ViewGroup parent) {
            VH vh;
            if (convertView == null) {
                convertView = View.inflate(OrganizationListActivity.this.getActivity(), R.layout.add_layout_item, null);
                vh = new VH();
                vh.imgPhoto = (ImageView) convertView.findViewById(R.id.contact_icon);
                vh.tvName = (TextView) convertView.findViewById(R.id.user_name);
                vh.ivAddMem = (ImageView) convertView.findViewById(R.id.iv_addmem);
                vh.btnAddFriend = (Button) convertView.findViewById(R.id.btn_add_friend);
                vh.bntIsFreind = (Button) convertView.findViewById(R.id.btn_is_friend);
                convertView.setTag(vh);
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                vh = (VH) convertView.getTag();
            }
            // The position counts within the filtered members of this section, in the order
            // getContactBySortLetter returns them.
            ContactsInfoVO item = ContactUtils.getContactBySortLetter(dataList, sections[section]).get(position);
            vh.tvName.setText(item.getUserName());
            final String userId = item.getUserId();

            final String imageUrl = UrlConstant.getUserAvatarUrlMiddle(userId);
            final ImageView mImageView = vh.imgPhoto;
            // The image view is tagged with its URL before the asynchronous load. Each callback
            // applies its result only if the view still carries that URL, so a recycled row now
            // showing user B ignores a late bitmap for user A.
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
            vh.data = item;
            // Same mode handling as MyMemberListAdapter: disabled icon for excluded users, a
            // toggle for the others, or friend buttons in add-friend mode.
            if (OrganizationListActivity.this.isSelectMemberMode) {
                if (OrganizationListActivity.this.getExcludeUserIds().contains(userId)) {
                    vh.ivAddMem.setOnClickListener(null);
                    convertView.setOnClickListener(null);
                    vh.ivAddMem.setTag(R.id.tag_msg, null);
                    convertView.setTag(R.id.tag_msg, null);

                    vh.ivAddMem.setVisibility(View.VISIBLE);
                    vh.ivAddMem.setBackgroundResource(R.drawable.addmem_noselect);
                } else {
                    vh.ivAddMem.setVisibility(View.VISIBLE);
                    if (OrganizationListActivity.this.lstCurrentSelectMembers.contains(item)) {
                        vh.ivAddMem.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        vh.ivAddMem.setBackgroundResource(R.drawable.addmem_dark);
                    }
                    vh.ivAddMem.setTag(R.id.tag_msg, item);
                    convertView.setTag(R.id.tag_msg, item);

                    vh.ivAddMem.setOnClickListener(getToggleSelectViewListener());
                    convertView.setOnClickListener(getToggleSelectViewListener());
                }
            } else if (OrganizationListActivity.this.isAddFriendMode) {
                vh.ivAddMem.setVisibility(View.GONE);
                if (userId.equals(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())) {
                    vh.btnAddFriend.setVisibility(View.INVISIBLE);
                    vh.bntIsFreind.setVisibility(View.INVISIBLE);
                } else if (ContactUtils.isFriend(item.getRelation())) {
                    vh.btnAddFriend.setVisibility(View.INVISIBLE);
                    vh.bntIsFreind.setVisibility(View.VISIBLE);
                } else {
                    vh.btnAddFriend.setVisibility(View.VISIBLE);
                    vh.bntIsFreind.setVisibility(View.INVISIBLE);
                }

                vh.btnAddFriend.setTag(R.id.tag_msg, item);
                vh.btnAddFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                        if (ContactUtils.needFriendVerify(item)) {
                            ContactUtils.goToAddFriendActivity(getActivity(), item.getUserId());
                        } else {
                            String currentName = UserProfileManager.getInstance().getCurrentUserInfo().getUserName();
                            String addFriendMsg = ResourcesUtil.getString(R.string.friend_verify_request_msg, currentName);

                            // The id and name are captured as final locals so the callback can
                            // open the chat after the request succeeds.
                            final String userId = item.getUserId();
                            final String userName = item.getUserName();
                            ContactUtils.addFriend(userId, addFriendMsg, new ContactModel.AddFriendCallBack() {
                                // Unlike the paged list, a successful add here also opens a single
                                // chat with the new friend, using the small avatar URL.
                                public void addFriendSuccess() {
                                    SnapToast.showToast(getActivity(), ResourcesUtil.getString(R.string.friend_added));

                                    ContactUtils.SingleChatInfo singleChatInfo = new ContactUtils.SingleChatInfo();
                                    singleChatInfo.setAvatarUrl(UrlConstant.getUserAvatarUrlSmall(userId));
                                    singleChatInfo.setUserId(userId);
                                    singleChatInfo.setName(userName);
                                    ContactUtils.doSingleChat(getActivity(), singleChatInfo);
                                }

                                public void addFriendFailed(String errMsg) {
                                    SnapToast.showToast(getActivity(), errMsg);
                                }
                            });
                        }
                    }
                });
                convertView.setOnClickListener(onItemClickListener);
            } else {
                vh.ivAddMem.setVisibility(View.GONE);
                convertView.setOnClickListener(onItemClickListener);
            }

            return convertView;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            View view;
            if (getCountForSection(section) > 0) {
                view = LayoutInflater.from(OrganizationListActivity.this.getActivity()).inflate(R.layout.groups_list_head, null);
                TextView tvGroupHeadName = (TextView) view.findViewById(R.id.group_head_name);
                tvGroupHeadName.setText(sections[section]);
            } else {
                view = LayoutInflater.from(OrganizationListActivity.this.getActivity()).inflate(R.layout.groups_list_null_head, null);
            }
            return view;
        }

        class VH {
            ImageView imgPhoto;//人员头像
            ImageView ivAddMem;//添加人员情况
            TextView tvName;//姓名
            Button btnAddFriend;
            Button bntIsFreind;

            ContactsInfoVO data;
        }

        /**
         * Opens the contact detail page for the tapped member. The member comes from the VH in the
         * row's plain tag, and the friend flag from its relation.
         */
        final View.OnClickListener onItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VH vh = (VH) v.getTag();
                ContactsInfoVO item = vh.data;
                if (item != null) {
                    ContactUtils.ContactDetailInfo contactDetailInfo = new ContactUtils.ContactDetailInfo();
                    contactDetailInfo.setUserId(item.getUserId());
                    if (ContactUtils.isFriend(item.getRelation())) {
                        contactDetailInfo.setIsFriend(true);
                    } else {
                        contactDetailInfo.setIsFriend(false);
                    }

                    ContactUtils.goToContactDetailInfoPage(getActivity(), contactDetailInfo);
                }
            }

        };

        ToggleSelectViewListener mToggleSelectViewListener;

        ToggleSelectViewListener getToggleSelectViewListener() {
            if (mToggleSelectViewListener == null) {
                mToggleSelectViewListener = new ToggleSelectViewListener();
            }
            return mToggleSelectViewListener;
        }

        /**
         * Toggle for the sectioned rows. It works like the paged list's toggle and edits the same
         * shared selection, so both lists and the bottom bar agree.
         */
        private class ToggleSelectViewListener implements View.OnClickListener {

            @Override
            public void onClick(final View v) {
                ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                ImageView ivAddMem;
                if (v.getId() == R.id.iv_addmem) {
                    ivAddMem = (ImageView) v;
                } else {
                    ivAddMem = (ImageView) v.findViewById(R.id.iv_addmem);
                }

                if (SelectMembersUtils.isSingleSelect(OrganizationListActivity.this.getIntent())) {
                    SelectMembersUtils.invokeListener(item);
                } else {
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
            }
        }
    }

    /**
     * Runs the group-change notices posted from the IM callback. The weak reference is checked
     * first, so a dialog is shown only while the activity is still reachable and only for
     * MSG_GROUP_CHANGE_INFO.
     */
    class MyHandler extends Handler {
        WeakReference<OrganizationListActivity> ins;

        MyHandler(OrganizationListActivity activity) {
            ins = new WeakReference<OrganizationListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrganizationListActivity acy = ins.get();
            if (acy != null && msg.what == SelectMembersUtils.MSG_GROUP_CHANGE_INFO) {
                String contentText = (String) msg.obj;
                showGroupChangeInfoDialog(contentText);
            }
        }

    }
}
