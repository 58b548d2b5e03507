/*
 * Shows and edits three privacy flags for the current user: hide personal info, hide mobile
 * number, and require verification on friend requests. initData loads the profile from the
 * user/obtain endpoint, or from the locally stored profile when offline. initViewByData then
 * copies its three 0/1 fields into the checkboxes and the matching boolean fields. Tapping a row
 * flips the boolean and posts it as "1" or "0" to the edit URL. The callback then either commits
 * the value to the checkbox, mPersonInfo and the stored profile, or flips the boolean back.
 */
package com.neusoft.snap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.vo.PersonalInfoVO;

import org.json.JSONObject;

public class PrivacyFragment extends NmafBaseFragment implements View.OnClickListener {

    /**
     * Values sent for a flag: "1" turns the option on and "0" turns it off, matching the 1/0 ints
     * compared in initViewByData.
     */
    private static final String KEY_IS_OPEN = "1";
    private static final String KEY_IS_CLOSE = "0";

    private SnapTitleBar mTitleBar;
    private View mHidePersonalLayout;
    private View mHideTeleLayout;
    private View mFriendSwitchLayout;

    private CheckBox mPersonalChk;
    private CheckBox mTeleChk;
    private CheckBox mFriendSwitchChk;

    /**
     * Local copies of the three flags. Each is flipped before its request is sent, and the success
     * handlers copy it into the checkbox and mPersonInfo.
     */
    private boolean mIsHidePersonal;
    private boolean mIsHideTele;
    private boolean mIsOpenFriendVerify;
    /**
     * Set only by a successful online load. It stays null offline or when the load fails, and in
     * that case each toggle's success handler reverts its flag instead of committing it.
     */
    private PersonalInfoVO mPersonInfo;
    private Gson mGson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        initView(view);
        initListener();
        initData();
        return view;
    }

    /**
     * desc: 初始化数据
     */
    private void initData() {
        if (CheckNetUtil.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
            // Fetches the profile for the current user id. The "result" object becomes
            // mPersonInfo, which the toggle handlers later update and store.
            SnapHttpClient.get("user/obtain", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    hideLoading();
                    // A missing "result" key or a failed conversion to PersonalInfoVO ends here
                    // with the network error toast, and mPersonInfo keeps its previous value.
                    try {
                        mPersonInfo = mGson.fromJson(response.getJSONObject("result").toString(), PersonalInfoVO.class);
                        initViewByData(mPersonInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SnapToast.showToast(getActivity(), R.string.network_error);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideLoading();
                    SnapToast.showToast(getActivity(), R.string.network_error);
                }
            });
        } else {
            // Fills the checkboxes from the locally stored profile but leaves mPersonInfo null. As
            // a result, a later toggle on this screen is reverted even when its request succeeds.
            PersonalInfoVO info = UserProfileManager.getInstance().getCurrentUserInfo();
            initViewByData(info);
            SnapToast.showToast(getActivity(), R.string.network_error);
        }
    }

    /**
     * desc: 根据数据初始化页面
     * @param personInfo
     */
    private void initViewByData(PersonalInfoVO personInfo) {
        // Each line stores the flag and passes it to setChecked in one expression. A field value
        // of 1 means on, and any other value means off.
        mPersonalChk.setChecked(mIsHidePersonal = personInfo.getHide() == 1);
        mTeleChk.setChecked(mIsHideTele = personInfo.getHideMobile() == 1);
        mFriendSwitchChk.setChecked(mIsOpenFriendVerify = personInfo.getFriendSwitch() == 1);
    }

    /**
     * desc: 初始化页面监听器
     */
    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mHidePersonalLayout.setOnClickListener(this);
        mHideTeleLayout.setOnClickListener(this);
        mFriendSwitchLayout.setOnClickListener(this);
    }

    /**
     * desc: 初始化页面控件
     * @param view
     */
    private void initView(View view) {
        mTitleBar = (SnapTitleBar) view.findViewById(R.id.privacy_title_bar);
        mHidePersonalLayout = view.findViewById(R.id.privacy_hide_personal_info);
        mHideTeleLayout = view.findViewById(R.id.privacy_hide_tele);
        mFriendSwitchLayout = view.findViewById(R.id.privacy_friend_switch);

        mPersonalChk = (CheckBox) view.findViewById(R.id.privacy_hide_personal_info_chk);
        mTeleChk = (CheckBox) view.findViewById(R.id.privacy_hide_tele_chk);
        mFriendSwitchChk = (CheckBox) view.findViewById(R.id.privacy_friend_switch_chk);
    }

    @Override
    public void onClick(View v) {
        // The mobile-number toggle is refused with a hint while personal info is hidden. This
        // matches requestChangePersonal, which forces the number to hidden.
        switch (v.getId()) {
            case R.id.privacy_hide_personal_info:
                // 点击"隐藏我的个人信息"
                requestChangePersonal();
                break;
            case R.id.privacy_hide_tele:
                // 点击"隐藏我的手机号码"
                if (!mIsHidePersonal) {
                    requestChangeTele();
                } else {
                    SnapToast.showToast(getActivity(), getString(R.string.setting_phone_tip));
                }
                break;
            case R.id.privacy_friend_switch:
                // 点击"加好友需要填写验证信息"
                requestChangeFriendSwitch();
                break;
        }
    }

    /**
     * desc: 修改好友验证
     */
    private void requestChangeFriendSwitch() {
        // The flag is flipped before sending so that tempResult carries the new value; for
        // example, verification currently off sends friendSwitch=1. On success with a loaded
        // profile, the checkbox, mPersonInfo and the stored profile all take the new value.
        // Otherwise the flip is undone, so the field again matches the checkbox.
        if (CheckNetUtil.isNetworkAvailable()) {
            mIsOpenFriendVerify = !mIsOpenFriendVerify;
            final String tempResult = mIsOpenFriendVerify ? KEY_IS_OPEN : KEY_IS_CLOSE;
            String url = UrlConstant.getEditInfoUrl("friendSwitch", tempResult);
            // The field name and value go into the URL built by getEditInfoUrl, so no request
            // parameters are posted.
            SnapHttpClient.postDirect(url, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    if (mPersonInfo != null) {
                        mFriendSwitchChk.setChecked(mIsOpenFriendVerify);
                        mPersonInfo.setFriendSwitch(mIsOpenFriendVerify ? 1 : 0);
                        UserProfileManager.getInstance().updateCurrentUserInfo(MyJsonUtils.toJsonStr(mPersonInfo));
                    } else {
                        mIsOpenFriendVerify = !mIsOpenFriendVerify;
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    mIsOpenFriendVerify = !mIsOpenFriendVerify;
                    SnapToast.showToast(getActivity(), R.string.network_error);
                }
            });
        } else {
            SnapToast.showToast(getActivity(), R.string.network_error);
        }
    }

    /**
     * desc: 修改隐藏手机号码
     */
    private void requestChangeTele() {
        // Runs the same flip, send, then commit-or-revert sequence for the hideMobile field. It is
        // also called from requestChangePersonal, which bypasses the onClick check on hidden
        // personal info.
        if (CheckNetUtil.isNetworkAvailable()) {
            mIsHideTele = !mIsHideTele;
            final String tempResult = mIsHideTele ? KEY_IS_OPEN : KEY_IS_CLOSE;
            String url = UrlConstant.getEditInfoUrl("hideMobile", tempResult);
            SnapHttpClient.postDirect(url, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (mPersonInfo != null) {
                        mTeleChk.setChecked(mIsHideTele);
                        mPersonInfo.setHideMobile(mIsHideTele ? 1 : 0);
                        UserProfileManager.getInstance().updateCurrentUserInfo(MyJsonUtils.toJsonStr(mPersonInfo));
                    } else {
                        mIsHideTele = !mIsHideTele;
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    mIsHideTele = !mIsHideTele;
                    SnapToast.showToast(getActivity(), R.string.network_error);
                }
            });
        } else {
            SnapToast.showToast(getActivity(), R.string.network_error);
        }
    }

    /**
     * desc: 修改隐藏个人信息
     */
    private void requestChangePersonal() {
        if (CheckNetUtil.isNetworkAvailable()) {
            // Flipping first means that tapping while personal info is shown sends hide=1.
            mIsHidePersonal = !mIsHidePersonal;
            final String tempResult = mIsHidePersonal ? KEY_IS_OPEN : KEY_IS_CLOSE;
            String url = UrlConstant.getEditInfoUrl("hide", tempResult);
            SnapHttpClient.postDirect(url, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (mPersonInfo != null) {
                        mPersonalChk.setChecked(mIsHidePersonal);
                        mPersonInfo.setHide(mIsHidePersonal ? 1 : 0);
                        UserProfileManager.getInstance().updateCurrentUserInfo(MyJsonUtils.toJsonStr(mPersonInfo));
                        // mIsHideTele is set to false so that requestChangeTele flips it to true
                        // and sends hideMobile=1. For example, if the number was already hidden,
                        // the request still sends 1 rather than toggling it to 0. Unhiding
                        // personal info leaves the mobile setting unchanged.
                        if (mIsHidePersonal) {
                            // 隐藏个人信息时同时隐藏手机号码
                            mIsHideTele = false;
                            requestChangeTele();
                        }
                    } else {
                        mIsHidePersonal = !mIsHidePersonal;
                    }
                }

                // On failure the flag returns to its previous value, so it matches the checkbox,
                // which was never changed.
                @Override
                public void onFailure(Throwable error, String content) {
                    mIsHidePersonal = !mIsHidePersonal;
                    SnapToast.showToast(getActivity(), R.string.network_error);
                }
            });
        } else {
            SnapToast.showToast(getActivity(), R.string.network_error);
        }
    }
}
