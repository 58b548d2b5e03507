/*
 * Settings screen with two switches, fingerprint unlock and screen lock, backed by the per-user
 * flags in FingerPrintUtil. initView sets each switch from the stored flags and shows the
 * fingerprint row only when fingerprint hardware is detected. Taps on the rows flip the flags, and
 * turning fingerprint on also turns screen lock off. Turning screen lock on goes through
 * CreateScreenLockDialog. The ChangeScreenClockState event handler then switches screen lock on
 * and fingerprint off. Each switch change is written to the matching stored flag at the same time.
 */
package com.neusoft.snap.security.screenlock.fingerprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.R;
import com.neusoft.snap.security.screenlock.view.CreateScreenLockDialog;
import com.neusoft.snap.utils.SnapToast;

public class UserSecuritySettingFragment extends NmafBaseFragment implements View.OnClickListener {

    private SnapTitleBar mTitleBar;
    private SnapSwitchButton mFingerPrintManagementBtn;
    private SnapSwitchButton mScreenLockManagementBtn;

    /**
     * Stays null when no fingerprint hardware is detected; initListener checks it before attaching
     * the click listener.
     */
    private View mFingerPrintLayout;
    private View mScreenLockManagementLayout;
    private TextView mFingerPrintHintText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_user_secure_layout, container, false);
        initView(rootView);
        initListener();
        return rootView;
    }

    private void initView(View rootView){
        mTitleBar = (SnapTitleBar) rootView.findViewById(R.id.security_setting_page_title_bar);
        mScreenLockManagementLayout = rootView.findViewById(R.id.row_screen_lock_management);
        // Without detected hardware, the fingerprint row keeps its layout visibility and the
        // fingerprint switch field stays null.
        if (FingerPrintUtil.isSupportFingerPrint()) {
            mFingerPrintLayout = rootView.findViewById(R.id.row_finger_print_management);
            if (mFingerPrintLayout != null) {
                mFingerPrintLayout.setVisibility(View.VISIBLE);
            }
            mFingerPrintManagementBtn = (SnapSwitchButton) rootView.findViewById(R.id.finger_print_management_btn);
            if (mFingerPrintManagementBtn != null) {
                boolean hasStartFinger = FingerPrintUtil.hasStartedFingerPrint();
                // The switch shows on only when the user enabled fingerprint unlock and
                // fingerprints are still enrolled.
                if (hasStartFinger && FingerPrintUtil.hasGotFingerPrint()) {
                    mFingerPrintManagementBtn.setSwitchOpen(true);
                } else {
                    // 未开启指纹解锁或系统中已没有指纹；若系统中已没有指纹，同时清除开启状态
                    mFingerPrintManagementBtn.setSwitchOpen(false);
                    if (!FingerPrintUtil.hasGotFingerPrint()) {
                        FingerPrintUtil.setFingerPrintState(false);
                    }
                }
            }
        }else  {
            // With no hardware detected but enrolled fingerprints reported, a hint text is shown
            // instead of the row.
            if(FingerPrintUtil.hasGotFingerPrint()){
                mFingerPrintHintText = (TextView) rootView.findViewById(R.id.user_secure_finger_print_remind);
                if(mFingerPrintHintText != null){
                    mFingerPrintHintText.setVisibility(View.VISIBLE);
                }
            }
        }
        // The screen lock switch mirrors the stored flag directly.
        mScreenLockManagementBtn = (SnapSwitchButton) rootView.findViewById(R.id.screen_lock_management_btn);
        mScreenLockManagementLayout.setOnClickListener(this);
        if (mScreenLockManagementBtn != null) {
            if(FingerPrintUtil.hasSetScreenLock()){
                mScreenLockManagementBtn.setSwitchOpen(true);
            }else {
                mScreenLockManagementBtn.setSwitchOpen(false);
            }
        }
    }

    private void initListener(){

        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title bar's left button closes the hosting activity.
                getActivity().finish();
            }
        });

        mScreenLockManagementLayout.setOnClickListener(this);

        // The fingerprint row gets a listener only when it was found, which happens only with
        // detected hardware.
        if (mFingerPrintLayout != null) {
            mFingerPrintLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.row_finger_print_management:
                // There are three cases. If fingerprint unlock is enabled, it is turned off. If it
                // is not enabled and fingerprints are enrolled, it is turned on and screen lock is
                // turned off. With no enrolled fingerprints, a toast points the user to system
                // settings.
                boolean hasStarted =FingerPrintUtil.hasStartedFingerPrint();
                if(hasStarted){
                    mFingerPrintManagementBtn.setSwitchOpen(false);
                    FingerPrintUtil.setFingerPrintState(false);
                }else if(FingerPrintUtil.hasGotFingerPrint() && !hasStarted){
                    mFingerPrintManagementBtn.setSwitchOpen(true);
                    FingerPrintUtil.setFingerPrintState(true);
                    if(FingerPrintUtil.hasSetScreenLock()){
                        mScreenLockManagementBtn.setSwitchOpen(false);
                        FingerPrintUtil.setScreenLockState(false);
                    }
                }else if(!FingerPrintUtil.hasGotFingerPrint()){
                    SnapToast.showToastInCenter(getActivity(), getString(R.string.finger_print_go_to_setting));
                }

                break;
            case R.id.row_screen_lock_management:
                // Turning screen lock on only opens the creation dialog; the switch and flag
                // change later in changeScreeenLockState. Turning it off needs no dialog.
                if(!FingerPrintUtil.hasSetScreenLock()){
                    showScreenLock();
                }else {
                    mScreenLockManagementBtn.setSwitchOpen(false);
                    FingerPrintUtil.setScreenLockState(false);
                }
                break;
        }
    }


    /**
     * 决定了屏幕锁状态后的处理
     */
    private void dealScreenLockState(){
        // Flips the screen lock flag. When turning it on, fingerprint unlock is switched off
        // first, so this path never leaves both on.
        boolean hasSet = FingerPrintUtil.hasSetScreenLock();
        if(hasSet){
            mScreenLockManagementBtn.setSwitchOpen(false);
            FingerPrintUtil.setScreenLockState(false);
        }else {
            if(mFingerPrintManagementBtn != null){
                boolean startedFingerPrint = FingerPrintUtil.hasStartedFingerPrint();
                if(startedFingerPrint){
                    mFingerPrintManagementBtn.setSwitchOpen(false);
                    FingerPrintUtil.setFingerPrintState(false);
                }
            }
            mScreenLockManagementBtn.setSwitchOpen(true);
            FingerPrintUtil.setScreenLockState(true);
        }
    }

    private void showScreenLock(){
        CreateScreenLockDialog dlg = new CreateScreenLockDialog(getActivity(), -1);
        if (dlg != null) {
            dlg.show();
        }
    }

    /**
     * Runs on the ChangeScreenClockState UI event. Fingerprint unlock is turned off if it was on,
     * then screen lock is switched on and stored. The null checks let it run even if the views
     * were not found.
     */
    @UIEventHandler(UIEventType.ChangeScreenClockState)
    public void changeScreeenLockState(UIEvent uiEvent) {
        if(mFingerPrintManagementBtn != null){
            boolean startedFingerPrint = FingerPrintUtil.hasStartedFingerPrint();
            if(startedFingerPrint){
                mFingerPrintManagementBtn.setSwitchOpen(false);
                FingerPrintUtil.setFingerPrintState(false);
            }
        }
        if(mScreenLockManagementBtn != null){
            mScreenLockManagementBtn.setSwitchOpen(true);
            FingerPrintUtil.setScreenLockState(true);
        }
    }

}
