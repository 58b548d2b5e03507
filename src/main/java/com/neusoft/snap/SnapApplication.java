/*
 * Application subclass that sets up third-party SDKs, listens for screen broadcasts and keeps
 * static shared state. onCreate stores the application context and runs CIUtil.onRegister, then
 * returns early in any process whose name is not the package name, so the rest of setup runs only
 * in the main process. The static contact lists are shared ArrayLists whose setters clear and
 * refill them, so lists taken earlier through the getters see the new contents. The RtcEngine is
 * created on the first setRtcEngine call and reports to the one MessageHandler built in onCreate.
 */
package com.neusoft.snap;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.huawei.android.pushagent.api.PushManager;
import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.nmaf.base.NMafApplication;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.activities.teleconfrence.BaseEngineEventHandlerActivity;
import com.neusoft.snap.activities.teleconfrence.MessageHandler;
import com.neusoft.snap.receivers.ScreenOnOffReceiver;
import com.neusoft.snap.security.screenlock.pattern.SecurePreference;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Application对象
 *
 */
public class SnapApplication extends NMafApplication {
    private static final String TAG = "snap_im";
    ScreenOnOffReceiver screenOnOffReceiver = null;

    /**
     * Set in onCreate to the application context, before the process check, so it is set in every
     * process; null until then.
     */
    public static Context context;


    //--------SNAP Property--------
    public static float completion = 0;

    /**
     * Null until setRtcEngine runs, so getRtcEngine can return null.
     */
    private RtcEngine rtcEngine;// RtcEngine 实例
    /**
     * Only created in the main process; in any other process it stays null.
     */
    private MessageHandler messageHandler;// RtcEngine 事件处理

    /* 语音会议中的与会人，以及选中人列表*/
    public static List<ContactsInfoVO> teleMemberList = new ArrayList<>();
    public static List<ContactsInfoVO> getTeleMemberList() {
        return teleMemberList;
    }
    public static void setTeleMemberList(List<ContactsInfoVO> teleMemberList) {
        SnapApplication.teleMemberList.clear();
        SnapApplication.teleMemberList.addAll(teleMemberList);
    }

    public static void addTeleMemberList(List<ContactsInfoVO> teleMemberList) {
        // Appends without checking for duplicates, so one contact can appear more than once.
        SnapApplication.teleMemberList.addAll(teleMemberList);
    }
    
    public static void delTeleMember(String userId) {
    	// After each removal the index steps back, so the entry that shifts into slot i is still
    	// checked when several members share the userId.
    	for(int i=0;i<teleMemberList.size();i++){
    		ContactsInfoVO c = teleMemberList.get(i);
    		if(c.getUserId().equals(userId)){
    			teleMemberList.remove(c);
    			i--;
    		}
    	}
    }

    //*现场直播中的参与人列表
    public static List<ContactsInfoVO> PlayersList = new ArrayList<ContactsInfoVO>();
    public static void setPlayersList(List<ContactsInfoVO> list){
        // Same clear-and-refill pattern: the list object never changes, only its contents.
        SnapApplication.PlayersList.clear();
        SnapApplication.PlayersList.addAll(list);
    }
    public static List<ContactsInfoVO> getPlayersList() {
        return PlayersList;
    }

    //*现场直播中的报道人列表
    public static List<ContactsInfoVO> ReportManList = new ArrayList<ContactsInfoVO>();
    public static void setReportManList(List<ContactsInfoVO> list) {
        SnapApplication.ReportManList.clear();
        SnapApplication.ReportManList.addAll(list);
    }
    public static List<ContactsInfoVO> getReportManList(){
        return ReportManList;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate loads classes that may sit in secondary
        // dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        // Runs before the process check, so it runs in every process of the app.
        CIUtil.onRegister(this);

        String processName = SnapUtils.getProcessName(getApplicationContext(), android.os.Process.myPid());
        // A null process name counts as a non-main process, and the setup below is skipped.
        if(processName == null ||!processName.equalsIgnoreCase(getApplicationContext().getPackageName())) {
            Log.e(TAG, "enter the service process!");
            return;
        }

        UIEventManager.getInstance();
        SDKInitializer.initialize(this);

        SecurePreference.load(context);

        // Only one push client is set up: PushManager.requestToken when Build.MANUFACTURER matches
        // the compared string, otherwise MiPushClient with an id and key read from manifest
        // meta-data.
        if (NMafStringUtils.equals(Build.MANUFACTURER, "HUAWEI")){
            PushManager.requestToken(this);
        } else {
            MiPushClient.registerPush(this, SnapUIUtils.getMetaValueFromManifest(this,"XIAOMI_APP_ID"), SnapUIUtils.getMetaValueFromManifest(this,"XIAOMI_APP_KEY"));
        }

        // Must exist before setRtcEngine passes it to RtcEngine.create;
        // setEngineEventHandlerActivity also calls it.
        messageHandler = new MessageHandler();

        //注册屏幕打开/关闭及解锁的广播
        screenOnOffReceiver = new ScreenOnOffReceiver();

        IntentFilter i = new IntentFilter();
        i.addAction(Intent.ACTION_SCREEN_ON);
        i.addAction(Intent.ACTION_SCREEN_OFF);
        i.addAction(Intent.ACTION_USER_PRESENT);

        // ACTION_SCREEN_ON and ACTION_SCREEN_OFF reach only receivers registered at runtime, so
        // the registration is done in code and not in the manifest.
        registerReceiver(screenOnOffReceiver, i);

        // 初始化微博的分享SDK
        AuthInfo authInfo = new AuthInfo(this, SnapUIUtils.getMetaValueFromManifest(this,"WEIBO_SHARE"),
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The app key comes from manifest meta-data; the redirect URL and scope list are fixed
        // strings.
        WbSdk.install(this, authInfo);
    }

    public void setRtcEngine(String vendorKey) {
        // Creates the engine only once; later calls with a different vendorKey are ignored and the
        // first engine stays.
        if (rtcEngine == null){
            rtcEngine = RtcEngine.create(getApplicationContext(), vendorKey , messageHandler);
        }
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public void setEngineEventHandlerActivity(BaseEngineEventHandlerActivity engineEventHandlerActivity){
        // Sends engine events to the given activity through the shared handler; only call it in
        // the main process, since messageHandler is built only there.
        messageHandler.setActivity(engineEventHandlerActivity);
    }
}
