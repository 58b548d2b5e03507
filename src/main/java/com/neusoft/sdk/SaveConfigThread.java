/*
 * Reads the SDK settings from the application's manifest meta-data, fills in defaults for missing
 * keys, clamps the session timeout and stores everything in the private preferences file
 * "Neusoft_Stat_SDK_SendRem". The upload runnables read that same file later (onlyWIFI and
 * encryptFlag in UploadDataThread), so until this has run they see their getBoolean defaults of
 * false.
 */
package com.neusoft.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.neusoft.sdk.util.Utils;

import java.lang.ref.WeakReference;

public class SaveConfigThread implements Runnable{

	
	/**
	 * Held weakly so a queued task does not keep an Activity alive; if it has been collected,
	 * get() yields null and the resulting exception is caught and logged in run.
	 */
	private WeakReference<Context> contextRef;
	
	public SaveConfigThread(Context context)
	{
		contextRef = new WeakReference<Context>(context); 	
	}
	
	@Override
	public void run() {
		if(contextRef != null)
		{
			try
			{
				Context context = contextRef.get();
				String channel = "";
				String appID = "";
				String sendStrategy = "";
				int sessionTimeout = 0;
				boolean onlyWIFI = false;
				boolean exceptionLog = false;
				boolean debugFlag = false;
				boolean encryptFlag = false;
				
				// GET_META_DATA is needed for metaData to be filled in; an unknown package name
				// throws NameNotFoundException, which lands in the catch and leaves the
				// preferences untouched.
				ApplicationInfo localApplicationInfo = context
						.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (localApplicationInfo != null) 
				{
					if(localApplicationInfo.metaData.containsKey("NeuSoftSDK_CHANNEL"))
					{
						channel = localApplicationInfo.metaData.getString("NeuSoftSDK_CHANNEL");
					}
					else
					{
						Utils.logger("E","channel is null");
					}
					
					if(localApplicationInfo.metaData.containsKey("NeuSoftSDK_APP_ID"))
					{
						appID = localApplicationInfo.metaData.getString("NeuSoftSDK_APP_ID");
						// IDs of eight characters or fewer get "android" appended, so "ABC12345"
						// becomes "ABC12345android" while a nine-character ID is stored as is; the
						// codeless uploader applies the same rule to its appKey.
						if(appID !=null && appID.length() <= 8)
						{
							appID= appID+"android";
						}
					}
					else
					{
						Utils.logger("E","app id is null");
					}
					
					if(localApplicationInfo.metaData.containsKey("NeuSoftSDK_SEND_STRATEGY"))
					{
						sendStrategy = localApplicationInfo.metaData.getString("NeuSoftSDK_SEND_STRATEGY");
					}
					else//默认为SESSIONID改变
					{
						sendStrategy="SESSIONID_CHANG";
					}
					
					
					if(localApplicationInfo.metaData.containsKey("NeuSoftSDK_EXCEPTION_LOG"))
					{
						exceptionLog = localApplicationInfo.metaData.getBoolean("NeuSoftSDK_EXCEPTION_LOG");
					}
					else//默认为false
					{
						exceptionLog=false;
					}

					if(localApplicationInfo.metaData.containsKey("NeuSoftSDK_ONLY_WIFI"))
					{
						onlyWIFI = localApplicationInfo.metaData.getBoolean("NeuSoftSDK_ONLY_WIFI");
					}
					else
					{
						onlyWIFI=false;
					}
					
					if(localApplicationInfo.metaData.containsKey("NeuSoftSDK_SESSION_TIMEOUT"))
					{
						// Bundle.getInt returns 0 when the value is not stored as an integer,
						// which the clamp below raises to 1.
						sessionTimeout = localApplicationInfo.metaData.getInt("NeuSoftSDK_SESSION_TIMEOUT");
					}
					else
					{
						sessionTimeout=30;
					}

					
					//未指定时默认为false
					if(localApplicationInfo.metaData.containsKey("NeuSoftSDK_DEBUG_FLAG"))
					{
						debugFlag = localApplicationInfo.metaData.getBoolean("NeuSoftSDK_DEBUG_FLAG");
					}
					else
					{
						debugFlag=false;
					}
					
					//开启加密,默认否
					if(localApplicationInfo.metaData.containsKey("NeuSoftSDK_ENCIPHERMENT_FLAG"))
					{
						encryptFlag = localApplicationInfo.metaData.getBoolean("NeuSoftSDK_ENCIPHERMENT_FLAG");
					}
					else
					{
						encryptFlag=false;
					}
					
					
					//session超时限制在1到600之间
					if(sessionTimeout > 600)
					{
						// Worked values: 900 becomes 600, and 0 or -5 becomes 1, each with an
						// error log; the default of 30 passes unchanged.
						sessionTimeout=600;
						Utils.logger("E","SESSION 600");
					}
					else if(sessionTimeout < 1)
					{
						sessionTimeout=1;
						Utils.logger("E","SESSION 1");
					}
					
					SharedPreferences saveSess = context.getSharedPreferences(
							"Neusoft_Stat_SDK_SendRem", Context.MODE_PRIVATE);					
					SharedPreferences.Editor editor = saveSess.edit();
					editor.putString("channel", channel);
					editor.putString("appId", appID);
					editor.putString("sendStrategy", sendStrategy);
					editor.putInt("sessionTimeout", sessionTimeout);
					editor.putBoolean("onlyWIFI", onlyWIFI);// WIFI模式
					editor.putBoolean("exceptionLog", exceptionLog);// 是否发送异常日志
					editor.putBoolean("debugFlag", debugFlag);
					editor.putBoolean("encryptFlag", encryptFlag);
					// debugFlag is copied into the shared Utils.LOG_FLAG before the summary below
					// is logged.
					Utils.LOG_FLAG=debugFlag;
					Utils.logger("d","metaData: channel -> "+channel+", appID -> "+appID+", sendStrategy -> "+sendStrategy+", sessionTimeout -> "+sessionTimeout+", onlyWIFI -> "+onlyWIFI+", exceptionLog -> "+exceptionLog);
					// Nothing reaches the file until commit, which writes synchronously on this
					// thread, so an exception anywhere above leaves the previous values in place.
					editor.commit();

				}
			}
			catch(Exception e)
			{
				Utils.logger("e","SaveConfigThread error", e);
			}
		}
		else
		{
			Utils.logger("e","SaveConfigThread context is null");
		}


	}

}
