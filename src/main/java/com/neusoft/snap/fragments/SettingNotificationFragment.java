/*
 * Shows three server-side new-message preferences (notification, sound and vibration) as switches
 * and lets the user change them. When the screen is created it finds the views, chooses which rows
 * to show by device manufacturer, attaches listeners and then loads state. That state comes from
 * the server when the network is up, and from the locally cached setting otherwise. mSettingVO is
 * the shared state: each tap sends the inverse of its current flag, and only a response whose code
 * is "0" updates that flag, the switch and the local cache. Taps are refused with a toast while
 * offline.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.vo.NewMsgNotifyVO;
import com.neusoft.snap.vo.PersonalSettingVO;

import org.json.JSONObject;

/**
 * 新消息通知设置，包括通知、声音和振动。
 */
public class SettingNotificationFragment extends NmafBaseFragment implements View.OnClickListener {
    private SnapTitleBar mTitleBar;
    private View mNotifyLayout;
    private SnapSwitchButton mNotifyBtn;
    private View mSoundLayout;
    private SnapSwitchButton mSoundBtn;
    private View mVibrateLayout;
    private SnapSwitchButton mVibrateBtn;
    private View mNotifyNoticeLayout;
    /**
     * One Gson instance parses every server response in this screen.
     */
    private Gson mGson = new Gson();
    /**
     * Current known state, starting as a default-built object until initData fills it from the
     * server or replaces it with the cached copy.
     */
    private PersonalSettingVO mSettingVO = new PersonalSettingVO();
    private View mNotifyInterval;
    private LinearLayout mSoundVibrateLayout;

    /**
     * A public no-argument constructor lets the framework recreate the fragment after its state is
     * restored.
     */
    public SettingNotificationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_notification, container, false);
        // initView must come first because initListener and initData both use the fields it sets.
        initView(v);
        initListener();
        initData();
        return v;
    }

    private void initData() {
        if (CheckNetUtil.isNetworkAvailable()) {
            ImHelper.getImHttpClient().get(UrlConstant.getAllNotifyStateUrl(), null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Parses the whole JSON body into the value object through Gson.
                    NewMsgNotifyVO notifyVO = mGson.fromJson(response.toString(), NewMsgNotifyVO.class);
                    if (TextUtils.equals(notifyVO.code, "0")) {
                        // Only the string "1" counts as on; any other value, including null, reads
                        // as off because TextUtils.equals accepts nulls.
                        mSettingVO.setAcceptNewMsgNotification(TextUtils.equals(notifyVO.data.notificationStatus, "1"));
                        mNotifyBtn.setSwitchOpen(TextUtils.equals(notifyVO.data.notificationStatus, "1"));
                        mSettingVO.setAcceptNewMsgSound(TextUtils.equals(notifyVO.data.sound, "1"));
                        mSoundBtn.setSwitchOpen(TextUtils.equals(notifyVO.data.sound, "1"));
                        mSettingVO.setAcceptNewMsgVibrate(TextUtils.equals(notifyVO.data.vibration, "1"));
                        mVibrateBtn.setSwitchOpen((TextUtils.equals(notifyVO.data.vibration, "1")));
                        // Caching the server state here lets the offline branch later show the
                        // same values.
                        UserProfileManager.getInstance().saveMySetting(mSettingVO);
                    } else {
                        // On a non-zero code the server's message is shown, and the switches keep
                        // whatever state the layout gave them.
                        SnapToast.showToast(getActivity(), notifyVO.msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Shows the failure content string as it came from the HTTP handler.
                    SnapToast.showToast(getActivity(), content);
                }
            });
        } else {
            // The offline branch replaces mSettingVO with the cached object, so later toggles
            // invert the cached flags.
            PersonalSettingVO settingVO = UserProfileManager.getInstance().getMySetting();
            mSettingVO = settingVO;
            mNotifyBtn.setSwitchOpen(settingVO.isAcceptNewMsgNotification());
            mSoundBtn.setSwitchOpen(settingVO.isAcceptNewMsgSound());
            mVibrateBtn.setSwitchOpen(settingVO.isAcceptNewMsgVibrate());
            SnapToast.showToast(getActivity(), getString(R.string.network_error));
        }
    }

    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Rows and their switches share this listener, so tapping either one toggles the same
        // setting.
        mNotifyLayout.setOnClickListener(this);
        mSoundLayout.setOnClickListener(this);
        mVibrateLayout.setOnClickListener(this);
        mNotifyNoticeLayout.setOnClickListener(this);
        mNotifyBtn.setOnClickListener(this);
        mSoundBtn.setOnClickListener(this);
        mVibrateBtn.setOnClickListener(this);
    }

    /**
     * The first listed manufacturer hides sound and vibration and shows the guide row and
     * interval. The second hides sound, vibration and the guide but shows the interval. All other
     * devices hide the guide and interval and leave sound and vibration at their layout
     * visibility.
     */
    private void initView(View rootView) {
        mTitleBar = (SnapTitleBar) rootView.findViewById(R.id.title_bar);
        mNotifyLayout = rootView.findViewById(R.id.row_msgNotify);
        mSoundLayout = rootView.findViewById(R.id.row_acceptNewMsgSound);
        mVibrateLayout = rootView.findViewById(R.id.row_acceptNewMsgVibrate);
        mNotifyNoticeLayout = rootView.findViewById(R.id.row_notifyNotice);
        mNotifyInterval = rootView.findViewById(R.id.notify_interval);
        mNotifyBtn = (SnapSwitchButton) rootView.findViewById(R.id.switchAcceptNotification);
        mSoundBtn = (SnapSwitchButton) rootView.findViewById(R.id.switchAcceptNewMsgSound);
        mVibrateBtn = (SnapSwitchButton) rootView.findViewById(R.id.switchAcceptNewMsgVibrate);
        mSoundVibrateLayout = (LinearLayout) rootView.findViewById(R.id.vgSoundVibrate);
        // 华为机型显示推送指引，华为和小米隐藏声音与振动设置
        if (TextUtils.equals(Build.MANUFACTURER, "HUAWEI")) {
            mSoundVibrateLayout.setVisibility(View.GONE);
            mNotifyNoticeLayout.setVisibility(View.VISIBLE);
            mNotifyInterval.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(Build.MANUFACTURER, "Xiaomi")) {
            mSoundVibrateLayout.setVisibility(View.GONE);
            mNotifyNoticeLayout.setVisibility(View.GONE);
            mNotifyInterval.setVisibility(View.VISIBLE);
        } else {
            mNotifyNoticeLayout.setVisibility(View.GONE);
            mNotifyInterval.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Checked before any branch, so the guide row is refused offline too.
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(getActivity(), getString(R.string.network_error));
            return;
        }
        int id = v.getId();
        if (id == R.id.row_msgNotify || id == R.id.switchAcceptNotification) {
            // For example, with the flag currently false, true is sent as "1", and the flag turns
            // true only after the server replies with code "0".
            setAcceptNewMsgNotification(!mSettingVO.isAcceptNewMsgNotification());

        } else if (id == R.id.row_acceptNewMsgSound || id == R.id.switchAcceptNewMsgSound) {
            setAcceptNewMsgSound(!mSettingVO.isAcceptNewMsgSound());
        } else if (id == R.id.row_acceptNewMsgVibrate || id == R.id.switchAcceptNewMsgVibrate) {
            setAcceptNewMsgVibrate(!mSettingVO.isAcceptNewMsgVibrate());

        } else if (id == R.id.row_notifyNotice) { //华为推送指引
            // Passes the push-guide URL and a true cookie flag under the keys the H5 activity
            // reads.
            Intent data = new Intent();
            data.putExtra("H5_URL", UrlConstant.getPushInstructionUrl());
            data.putExtra("H5_COOKIEIM_FLAG", true);
            ContactUtils.openH5Activity(getActivity(), data);
        }
    }

    /**
     * isOpen is final so the response callbacks can capture it; the request URL carries "1" for
     * true and "0" for false.
     */
    private void setAcceptNewMsgNotification(final boolean isOpen) {
        ImHelper.getImHttpClient().get(UrlConstant.getSetNotifyStateUrl(isOpen ? "1" : "0"), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                NewMsgNotifyVO notifyVO = mGson.fromJson(response.toString(), NewMsgNotifyVO.class);
                if (TextUtils.equals(notifyVO.code, "0")) {
                    mSettingVO.setAcceptNewMsgNotification(isOpen);
                    mNotifyBtn.setSwitchOpen(isOpen);
                    UserProfileManager.getInstance().saveMySetting(mSettingVO);
                } else {
                    SnapToast.showToast(getActivity(), notifyVO.msg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure mSettingVO and the cache keep their previous values, so the next tap
                // sends the same request again.
                SnapToast.showToast(getActivity(), R.string.network_error);
            }
        });
    }

    /**
     * Follows the same request-then-confirm pattern as the notification toggle, but for the sound
     * flag and switch.
     */
    private void setAcceptNewMsgSound(final boolean isOpen) {
        ImHelper.getImHttpClient().get(UrlConstant.getSetSoundStateUrl(isOpen ? "1" : "0"), null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                NewMsgNotifyVO notifyVO = mGson.fromJson(response.toString(), NewMsgNotifyVO.class);
                if (TextUtils.equals(notifyVO.code, "0")) {
                    mSettingVO.setAcceptNewMsgSound(isOpen);
                    mSoundBtn.setSwitchOpen(isOpen);
                    UserProfileManager.getInstance().saveMySetting(mSettingVO);
                } else {
                    SnapToast.showToast(getActivity(), notifyVO.msg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                SnapToast.showToast(getActivity(), R.string.network_error);
            }
        });

    }

    /**
     * Follows the same request-then-confirm pattern as the notification toggle, but for the
     * vibration flag and switch.
     */
    private void setAcceptNewMsgVibrate(final boolean isOpen) {
        ImHelper.getImHttpClient().get(UrlConstant.getSetVibrateStateUrl(isOpen ? "1" : "0"), null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                NewMsgNotifyVO notifyVO = mGson.fromJson(response.toString(), NewMsgNotifyVO.class);
                if (TextUtils.equals(notifyVO.code, "0")) {
                    mSettingVO.setAcceptNewMsgVibrate(isOpen);
                    mVibrateBtn.setSwitchOpen(isOpen);
                    UserProfileManager.getInstance().saveMySetting(mSettingVO);
                } else {
                    SnapToast.showToast(getActivity(), notifyVO.msg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                SnapToast.showToast(getActivity(), R.string.network_error);
            }
        });
    }
}
