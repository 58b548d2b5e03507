/*
 * Ties an Activity's lifecycle to the app's activity registry and to the IM connection; the owning
 * activity forwards its callbacks here. onCreate and onDestroy add and remove the activity in
 * NMafAppManager. When run on the top activity, onStop closes IM and marks the app as backgrounded
 * once the app leaves the foreground or the screen turns off. onResume on the top activity
 * reconnects IM when it is logged in but disconnected, and after a background trip it checks for
 * an update and calls the session endpoint.
 */
package com.neusoft.nmaf.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.utils.UpdateManager;
import com.neusoft.snap.activities.SplashActivity;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.activities.account.SetPwdActivity;
import com.neusoft.snap.activities.account.StartPageActivity;
import com.neusoft.snap.activities.account.VerifyCodeActivity;
import com.neusoft.snap.activities.account.WenLianRegisteActivity;
import com.neusoft.snap.utils.SnapUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;

public class IMActivityListener {
	Activity activity;

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Set by startActivityForResult and cleared in onActivityResult, so a screen opened for a
	 * result does not count as the app going to the background.
	 */
	boolean isExcludeActivity = false;
	public IMActivityListener(Activity activity){
		this.activity = activity;
	}
	public void finish() {
		
	}
	
	public void startActivityForResult(Intent intent, int requestCode, Bundle options){
		// A requestCode of -1 means no result is expected, so the flag stays unchanged.
		if(requestCode != -1){
			isExcludeActivity = true;
		}
	}
		
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		isExcludeActivity = false;
	}

	/**
	 * True on the splash, start, login, registration, verification and password screens, or while
	 * the flag is set; these screens skip the update and session checks and the background
	 * disconnect.
	 */
	private boolean isExcludeActivity(){
		boolean b = false;
		//属于指定的Activity类 或 通过startActivityForResult打开了其他activity
		if((getActivity().getClass().equals(SplashActivity.class) || getActivity().getClass().equals(StartPageActivity.class)
				|| getActivity().getClass().equals(LoginActivity.class)  || getActivity().getClass().equals(WenLianRegisteActivity.class)
				|| getActivity().getClass().equals(VerifyCodeActivity.class) || getActivity().getClass().equals(SetPwdActivity.class)) 
				|| isExcludeActivity){
        	//判断是否属于指定Activity
			Log.d("snap_im","ExcludeActivity:"+String.valueOf(getActivity().getClass()));
        	b = true;
        }
		return b;
	}
	
	public void onDestroy(){
		//Activity销毁时，从Activity管理中移除
		NMafAppManager.getAppManager().removeActivity(getActivity());
	}
	

	public void onCreate(Bundle savedInstanceState){
		NMafAppManager.getAppManager().addActivity(getActivity());
	
	}
	
	
	    
	/**
	 * Starts true, so the first onResume does no update check; only onStop sets it false.
	 */
	private boolean isForeground = true;
	public void onResume(){
		//是否为顶层Activity
		if(NMafAppManager.getAppManager().currentActivity() != getActivity()){
			return;
		}
		//清除通知栏
		if(Build.MANUFACTURER.equals("Xiaomi")){
			MiPushClient.clearNotification(activity);
		}
		PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);		
		//当前在线状态，IM连接状态
		if(!ImHelper.isImConnected(false) && ImHelper.isImLogined() && pm.isScreenOn()){	
			//执行断网重连
			ImHelper.setImConnecting(false);
			ImHelper.setDoRetryConn(true);
			ImHelper.connectToIm(true);
		}

		/*后台状态进入前台*/
		if (!isForeground && !isExcludeActivity()){
			isForeground = true;
			//检查新版本
			if(!UserProfileManager.getInstance().getUpdateLoadingFlag()){
				UpdateManager mManager = new UpdateManager(getActivity());
				mManager.checkUpdateInfo();
			}
			checkCookie();
		}

	}
	
	public void onStop(){
		//是否为顶层Activity
		if(NMafAppManager.getAppManager().currentActivity() != getActivity()){
			return;
		}
		PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);	
		//应用进入后台或屏幕关闭
		if((!SnapUtils.isAppOnForeground(getActivity()) && !isExcludeActivity()) || !pm.isScreenOn()){
			isForeground = false;
			//停止重连并关闭IM连接
			ImHelper.setDoRetryConn(false);
			if(ImHelper.isImConnected(false)){
				ImHelper.closeImConnection();	
			}

		}
		
	}
		
	/*检查会话是否仍然有效*/
	public void checkCookie(){
		ImHelper.getImHttpClient().get(UrlConstant.getImUrl() + "mobile/session/continue", new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject resultBean) {
				super.onSuccess(statusCode, resultBean);
			}

			@Override
			public void onFailure(Throwable e, String content) {
				super.onFailure(e, content);
			}
		});
	}
}
