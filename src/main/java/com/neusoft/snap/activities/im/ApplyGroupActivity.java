/*
 * Shows a preview of a chat group or team the user may join, and lets the user apply to it. On
 * create, the activity binds its views, attaches listeners, then loads data once based on the
 * intent's GROUP_TYPE extra: type "1" fetches group info with a GET through the IM client, and
 * type "3" fetches team info with a POST. The response callbacks fill in the avatar, name and
 * member count. They also enable the apply button only when the group still exists and the current
 * user's id is not among the members. Clicking apply for type "1" posts a join request and, on
 * success, opens the group chat using the creator id saved from the group info. For type "3" it
 * opens FriendVerifyRequestActivity instead.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.friends.FriendVerifyRequestActivity;
import com.neusoft.snap.reponse.TeamInfoResponse;
import com.neusoft.snap.reponse.team.inner.TeamInfo;
import com.neusoft.snap.reponse.team.inner.TeamInfoMember;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入讨论组界面
 */
public class ApplyGroupActivity extends NmafFragmentActivity {

    /** 标题栏 */
    private SnapTitleBar mTitleBar;
    /** 图像 */
    private CircleImageView mHeadIv;
    /** 讨论组名称 */
    private TextView mNameTv;
    /** 讨论组介绍 */
    private TextView mIntroduceTv;
    /** 讨论组成员数 */
    private TextView mMemberTv;
    /** 申请按钮 */
    private Button mApplyBtn;
    /** 提示语 */
    private TextView mHintTv;
    /** 图像显示option */
    private DisplayImageOptions mOptions;
    /** 群组id */
    private String mGroupId;
    /** 群组类型*/
    private String mGroupType;
    /** 群组名称*/
    private String mGroupName;
    /** 创建者id*/
    private String mCreatorId;
    /** 团队图标*/
    private View  mTeamIconIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there looks up ids in
        // this layout.
        setContentView(R.layout.activity_apply_group);

        // Order matters: initListener attaches to mTitleBar and mApplyBtn, and initData's
        // callbacks write to the views, so both need initView to have run first.
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化数据，根据ID加载讨论组信息。
     */
    private void initData() {
        // 判断网络是否可用
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
        } else {
            // These options are shared by both info requests. Placeholders cover an empty or
            // failed URL, power-of-two downsampling and RGB_565 reduce decoded bitmap memory, and
            // images are cached in memory and on disk.
            mOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.icon_default_person_small)
                    .showImageOnFail(R.drawable.icon_default_person_small)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            Intent yIntent = getIntent();
            if (yIntent != null) {
                mGroupId = yIntent.getStringExtra("groupId");
                mGroupType = yIntent.getStringExtra("GROUP_TYPE");
                mGroupName = yIntent.getStringExtra("groupName");
                // Any other type, including "2" or a missing extra, sends no request, so the views
                // keep their layout defaults.
                if (TextUtils.equals(mGroupType, "1")) {
                    requestGroupInfo(mGroupId);
                } else if (TextUtils.equals(mGroupType, "3")) {
                    requestTeamInfo(mGroupId);
                }
            }
        }
    }

    /**
     * 初始化listener
     */
    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mApplyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This dispatch mirrors initData: type "1" sends a join request here, and type "3"
                // hands the group id to the verify-request screen.
                if (TextUtils.equals(mGroupType, "1")) {
                    requestApplyGroup();
                } else if (TextUtils.equals(mGroupType, "3")) {
                    Intent yIntent = new Intent(ApplyGroupActivity.this, FriendVerifyRequestActivity.class);
                    yIntent.putExtra("groupId", mGroupId);
                    startActivity(yIntent);
                }
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.apply_group_title_bar);
        mTitleBar.setLeftLayoutText(getString(R.string.cancel));
        mNameTv = (TextView) findViewById(R.id.apply_group_name);
        mIntroduceTv = (TextView) findViewById(R.id.apply_group_introduce);
        mMemberTv = (TextView) findViewById(R.id.apply_group_member);
        mHeadIv = (CircleImageView) findViewById(R.id.apply_group_head);
        mTeamIconIv = findViewById(R.id.apply_group_team_icon);
        mApplyBtn = (Button) findViewById(R.id.apply_group_btn);
        mHintTv = (TextView) findViewById(R.id.apply_group_hint);
    }

    /**
     * 申请加入群组
     */
    private void requestApplyGroup() {
        // 判断网络是否可用
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
        } else {
            RequestParams params = new RequestParams();
            params.put("groupId", mGroupId);
            // Only the type "1" branch calls this method, so the mapped value is "group" here.
            params.put("groupType", getGroupTypeString(mGroupType));
            // The join request carries an empty message.
            params.put("message", "");
            SnapHttpClient.postDirect(UrlConstant.getGroupApplyJoinUrl(), params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    ApplyGroupActivity.this.showLoading();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    ApplyGroupActivity.this.hideLoading();
                    try {
                        if (TextUtils.equals(mGroupType, "3")) {
                            SnapToast.showToast(ApplyGroupActivity.this, response.getString("msg"));
                        }
                        // A response without "code" or "msg" throws JSONException, which is only
                        // logged, so the screen stays open with loading hidden.
                        if (TextUtils.equals("0", response.getString("code"))) {
                            finish();
                            // mCreatorId comes from requestGroupInfo, so it stays null if that
                            // response did not arrive first.
                            ContactUtils.gotoTalkGroup(ApplyGroupActivity.this.getActivity(), mCreatorId, mGroupId, mGroupName, "group");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    ApplyGroupActivity.this.hideLoading();
                    // A fixed failure message is shown, whatever the error.
                    SnapToast.showToast(ApplyGroupActivity.this, "\u52a0\u5165\u7fa4\u7ec4\u7533\u8bf7\u5931\u8d25");
                }
            });
        }
    }

    /**
     * Maps the intent's type to the server's groupType value: "1" becomes "group", "3" becomes
     * "teamGroup", and "2", null or any other value becomes the empty string.
     */
    private String getGroupTypeString (String groupType) {
        String groupTypeStr = "";
        if (TextUtils.equals(groupType, "1")) {
            groupTypeStr =  "group";
        } else if (TextUtils.equals(groupType, "2")) {
            groupTypeStr =  "";
        } else if (TextUtils.equals(groupType, "3")) {
            groupTypeStr =  "teamGroup";
        }
        return groupTypeStr;
    }

    /**
     * Posts the id as "teamId" and parses the whole reply into TeamInfoResponse instead of reading
     * fields by hand.
     */
    private void requestTeamInfo(String groupId) {
        RequestParams params = new RequestParams();
        params.put("teamId", groupId);
        SnapHttpClient.postDirect(UrlConstant.getTeamInfoUrl(), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                ApplyGroupActivity.this.showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApplyGroupActivity.this.hideLoading();
                TeamInfoResponse teamInfoResponse = MyJsonUtils.fromJson(response.toString(), TeamInfoResponse.class);
                // Nothing is rendered unless parsing succeeded, code is "0" and data has at least
                // one entry; otherwise loading is hidden silently, without a toast.
                if ((teamInfoResponse != null) && TextUtils.equals(teamInfoResponse.code, "0")
                        && (teamInfoResponse.data != null) && (!teamInfoResponse.data.isEmpty())) {
                    // Only the first team in the data list is used.
                    TeamInfo memberInfo = teamInfoResponse.data.get(0);
                    String imgUrl = "";
                    // If the team has no avatar, the group avatar URL is built from teamId;
                    // otherwise the avatar value goes into the large user-avatar URL.
                    if (NMafStringUtils.isEmpty(memberInfo.avatar)) {
                        imgUrl = UrlConstant.getGroupAvatarUrl(memberInfo.teamId);
                    } else {
                        imgUrl = UrlConstant.getUserAvatarUrlLarge(memberInfo.avatar);
                    }
                    ImageLoader.getInstance().displayImage(imgUrl, mHeadIv,
                            mOptions);
                    // The team badge is shown only on this path; the group path never touches it.
                    mTeamIconIv.setVisibility(View.VISIBLE);

                    // Falls back to the name passed in the intent when the server's teamName is
                    // empty.
                    String name = mGroupName;
                    if (!TextUtils.isEmpty(memberInfo.teamName)) {
                        name = memberInfo.teamName;
                    }
                    mNameTv.setText(name);
                    mIntroduceTv.setVisibility(View.VISIBLE);
                    mIntroduceTv.setText(memberInfo.introduce);
                    // The count comes from the member list size, so 5 members gives "5" plus a
                    // fixed suffix; a null list leaves the text empty.
                    String memberNum = "";
                    if(memberInfo.members != null) {
                        memberNum = memberInfo.members.size() + "\u4eba";
                    }
                    mMemberTv.setText(memberNum);
                    // A team is treated as existing when creatorId is non-empty, unlike the group
                    // path, which compares against the text "null".
                    boolean isGroupExist = !TextUtils.isEmpty(memberInfo.creatorId);
                    //是否已经在群组中
                    boolean isInTeam;
                    if (isGroupExist) {
                        // The member objects are reduced to their userId strings so the same
                        // isInGroup check serves both paths.
                        isInTeam = isInGroup(makeMemberIdList(memberInfo.members));
                        mApplyBtn.setEnabled(!isInTeam);
                        mApplyBtn.setText(isInTeam ? getString(R.string.already_in_group) : getString(R.string.apply_group));
                        mApplyBtn.setBackgroundResource(isInTeam ?
                                R.color.button_gray : R.drawable.btn_create_team_group_selector);
                        // The hint is hidden for existing members and shown to people who can
                        // still apply.
                        int v = isInTeam ? View.GONE : View.VISIBLE;
                        mHintTv.setVisibility(v);
                    } else {
                        mApplyBtn.setEnabled(false);
                        mApplyBtn.setBackgroundResource(R.color.button_gray);
                        // For a team without a creator, the button is disabled and gray, shows a
                        // fixed text, and the hint is hidden.
                        mApplyBtn.setText("\u8be5\u7fa4\u5df2\u89e3\u6563");
                        mHintTv.setVisibility(View.GONE);
                    }
                    // The button is made visible only after a successful load, whichever branch
                    // was taken.
                    mApplyBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                ApplyGroupActivity.this.hideLoading();
                // On a network failure the generic request-error string is shown and no views are
                // filled.
                SnapToast.showToast(ApplyGroupActivity.this, getString(R.string.request_error));
            }
        });
    }

    /**
     * Collects each member's userId in order, duplicates and nulls included; a null or empty list
     * yields an empty list, never null.
     */
    private ArrayList<String> makeMemberIdList (List<TeamInfoMember> memberList) {
        ArrayList<String> retList = new ArrayList<String>();
        if ((memberList != null) && !memberList.isEmpty()) {
            for (TeamInfoMember member : memberList) {
                retList.add(member.userId);
            }
        }
        return retList;
    }

    /**
     * 请求群组信息
     */
    private void requestGroupInfo(String groupId) {
        RequestParams params = new RequestParams();
        // The single id is sent under the key "groupList" as a GET query parameter through the IM
        // client, not SnapHttpClient.
        params.put("groupList", groupId);
        ImHelper.getImHttpClient().get(UrlConstant.getGroupInfoUrl(), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                ApplyGroupActivity.this.showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApplyGroupActivity.this.hideLoading();
                try {
                    if (TextUtils.equals(response.getString("code"), "0")) {
                        // Only the first group is used. If data is missing or empty, the lookup
                        // throws JSONException, which the catch below logs, so nothing is
                        // rendered.
                        JSONObject json = (JSONObject) response.getJSONArray("data").get(0);
                        String headUrl = UrlConstant.getGroupAvatarUrl(json.getString("id"));
                        ImageLoader.getInstance().displayImage(headUrl, mHeadIv, mOptions);
                        String name = "";
                        // On Android's org.json, getString turns a JSON null into the text "null",
                        // so an empty-name check only catches a truly empty string.
                        if (TextUtils.isEmpty(json.getString("name"))) {
                            name = mGroupName;
                        } else {
                            name = json.getString("name");
                        }
                        mNameTv.setText(name);
                        // Groups have no introduction field, so the line is hidden.
                        mIntroduceTv.setVisibility(View.GONE);
                        // The member count comes from the server's "count" field, not from the
                        // length of userList.
                        String memberNum = json.getInt("count") + "\u4eba";
                        mMemberTv.setText(memberNum);
                        // Saved for requestApplyGroup, which passes it to the chat screen after a
                        // successful join.
                        mCreatorId = json.getString("creatorId");
                        // 判断该群是否还存在,true:存在; false:不存在
                        boolean isGroupExist = !TextUtils.equals("null", mCreatorId);
                        //是否已经在群组中
                        boolean isInTeam;
                        if (isGroupExist) {
                            // userList must be an array of id strings. If it is absent, the
                            // JSONException skips the rest, including making the button visible.
                            isInTeam = isInGroup(makeMemberIdList(json.getJSONArray("userList")));
                            mApplyBtn.setEnabled(!isInTeam);
                            // Unlike the team path, this path leaves the hint text as it is.
                            mApplyBtn.setText(isInTeam ? getString(R.string.already_in_group) : "\u52a0\u5165\u7fa4\u7ec4");
                            mApplyBtn.setBackgroundResource(isInTeam ? R.color.button_gray
                                    : R.drawable.btn_create_team_group_selector);
                        } else {
                            mApplyBtn.setEnabled(false);
                            mApplyBtn.setBackgroundResource(R.color.button_gray);
                            mApplyBtn.setText("\u8be5\u7fa4\u5df2\u89e3\u6563");
                        }

                        mApplyBtn.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable e, String s) {
                ApplyGroupActivity.this.hideLoading();
                // Shows the same generic request-error string as the team path.
                SnapToast.showToast(ApplyGroupActivity.this, ApplyGroupActivity.this.getResources()
                                .getString(R.string.request_error
                        )
                );
            }
        });
    }

    /**
     * 创建成员id列表
     *
     * @param array
     *              JSONArray类型
     * @return ArrayList<String>
     */
    private ArrayList<String> makeMemberIdList(JSONArray array) {
        // Each element must be a JSON string for the cast. If a JSONException occurs partway
        // through, the ids gathered so far are still returned.
        ArrayList<String> strList = new ArrayList<String>();
        if (array != null) {
            try {
                if (array.length() > 0) {
                    int m = array.length();
                    for (int j = 0; j < m; j++) {
                        strList.add((String) array.get(j));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strList;
    }

    /**
     * 判断用户是否在群组成员列表中
     * @param memberUsrIdList 成员列表
     * @return true:在成员列表中;false:不在成员列表中
     */
    private boolean isInGroup(ArrayList<String> memberUsrIdList) {
        // Membership uses String.equals, so with the list ["a", "b"] and current user "b" the
        // result is true; an empty list always gives false.
        boolean isInGroup = false;
        String currUserId =
                UserProfileManager.getInstance().getCurrentUserId();
        isInGroup = memberUsrIdList.contains(currUserId);
        return isInGroup;
    }

}
