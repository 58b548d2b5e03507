/*
 * Stores app settings and counters in one private SharedPreferences file behind a singleton
 * created on first use. Each setter opens an editor and applies a single key, and each getter
 * reads that key with a fixed default such as "", 0 or false. The official-account token is stored
 * encrypted with DesEncrypt and decrypted on read. Its time entry holds an expiry one day after
 * the time passed in.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.neusoft.nmaf.security.DesEncrypt;
import com.neusoft.snap.SnapApplication;

/**
 * 此工具类是用于应用程序中的共享数据的保存
 */
public class SharePreUtil {
	private static final String SHARED_PREFERENCE_KEY = "snap_shared_preference";

	private SharedPreferences mSharedPre = null;

	private static SharePreUtil s_Instance = null;

	private static final String OHWYAA_TOKEN_ENCODE_KEY = "YOUR_TOKEN_ENCODE_KEY";// 公众号token 加密解密使用的key

	private static final String OHWYAA_TOKEN_LAST_TIME = "ohwyaa_token_last_time";// 公众号token的上一次获取时间

	private static final String OHWYAA_TOKEN = "ohwyaa_token";// 公众号token

	private SharePreUtil() {
		mSharedPre = SnapApplication.getApplication().getSharedPreferences(
				SHARED_PREFERENCE_KEY, Activity.MODE_PRIVATE);
	}

	/**
	 * The first call builds the instance and opens the preferences file, so
	 * SnapApplication.getApplication() must already return the application.
	 */
	public static SharePreUtil getInstance() {
		if (s_Instance == null) {
			s_Instance = new SharePreUtil();
		}

		return s_Instance;
	}

	/**
	 * 聊天界面中拍照键中拍摄的图片的路径
	 * 
	 * @param picPath
	 */
	public void setChatCameraPicPath(String picPath) {
		Editor editor = mSharedPre.edit();
		editor.putString("chat_camera_pic_path", picPath);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// getter called next already sees the new value.
		editor.apply();
	}

	/**
	 * 获取聊天界面中拍照键中拍摄的图片的路径
	 * 
	 * @return
	 */
	public String getChatCameraPicPath() {
		return mSharedPre.getString("chat_camera_pic_path", "");
	}


	/**
	 * 未读的申请好友的个数
	 * 
	 * @param unReadCount
	 */
	public void setUnReadFriendCount(int unReadCount) {
		Editor editor = mSharedPre.edit();
		editor.putInt("un_read_friend_count", unReadCount);
		editor.apply();
	}
	
	/**
	 * Reads the same key that setUnReadFriendCount writes, returning 0 when nothing has been
	 * saved.
	 */
	public int getUnReandFriendCount(){
		return mSharedPre.getInt("un_read_friend_count", 0);
	}
	
	public void setUnReadGroupApplyCount(int unReadCount) {
		Editor editor = mSharedPre.edit();
		editor.putInt("un_read_group_apply", unReadCount);
		editor.apply();
	}
	
	public int getUnReadGroupApplyCount(){
		return mSharedPre.getInt("un_read_group_apply", 0);
	}
	
	public void setIsMainLoad(boolean isMainLoad) {
		Editor editor = mSharedPre.edit();
		editor.putBoolean("is_main_load", isMainLoad);
		editor.apply();
	}
	
	public boolean getIsMainLoad(){
		return mSharedPre.getBoolean("is_main_load", false);
	}
	
	public void setWebLoginValue(String value) {
		Editor editor = mSharedPre.edit();
		editor.putString("web_login_value", value);
		editor.apply();
	}
	
	public String getWebLoginValue(){
		return mSharedPre.getString("web_login_value", "");
	}

	/**
	 * 公众号Token的过期时间（保存时间加一天）
	 *
	 * @param updateTime
	 */
	public void setOhwyaaTokenUpdateTime(long updateTime) {
		// 24 * 3600 * 1000 is one day in milliseconds, so an updateTime of 1,000 stores
		// 86,401,000.
		long expiredTime = updateTime + 24 * 3600 * 1000;
		Editor editor = mSharedPre.edit();
		if (editor != null) {
			editor.putLong(OHWYAA_TOKEN_LAST_TIME, expiredTime);
			editor.apply();
		}
	}


	/**
	 * 获取当前公众号Token
	 *
	 * @return
	 */
	public String getOhwyaaToken() {
		if (mSharedPre == null) {
			return "";
		}
		// A missing or empty stored value returns "" without decrypting.
		String ohwyaaToken = mSharedPre.getString(OHWYAA_TOKEN, "");
		if (TextUtils.isEmpty(ohwyaaToken)) {
			return "";
		}
		ohwyaaToken = DesEncrypt.decodeStr(OHWYAA_TOKEN_ENCODE_KEY,
				ohwyaaToken);
		return ohwyaaToken;
	}

	/**
	 * 获取当前公众号的Token的上一次保存时间
	 *
	 * @return
	 */
	public long getOhwyaaTokenLastTime() {
		// Returns the expiry written by setOhwyaaTokenUpdateTime, not the raw save time, or 0 when
		// nothing was saved.
		return mSharedPre != null ? mSharedPre.getLong(OHWYAA_TOKEN_LAST_TIME,
				0) : 0;
	}

	/**
	 * 公众号的Token保存
	 *
	 * @param ohwyaaToken
	 */
	public void setOhwyaaToken(String ohwyaaToken) {
		// The token is encrypted before it is stored, so only getOhwyaaToken yields the plain
		// value.
		String encodedOhwyaaToken = DesEncrypt.encodeStr(
				OHWYAA_TOKEN_ENCODE_KEY, ohwyaaToken);
		Editor editor = mSharedPre.edit();
		if (editor != null) {
			editor.putString(OHWYAA_TOKEN, encodedOhwyaaToken);
			editor.apply();
		}
	}

	/**
	 * 获取租户Id
	 * 
	 * 
	 * @return
	 */
	public String getTenantId() {
		// Returns a fixed constant instead of a stored preference.
		return "YOUR_TENANT_ID";
	}

	/**
	 * 获取是否同意隐私保护
	 * @return
	 */
	public boolean isAgreePrivocy(){
		// Defaults to false, so the privacy policy counts as not accepted until
		// setAgreePrivocy(true) is called.
		return mSharedPre.getBoolean("privocy_policy", false);
	}
	
	public void setAgreePrivocy(boolean isAgreed){
		Editor editor = mSharedPre.edit();
		editor.putBoolean("privocy_policy", isAgreed);
		editor.apply();
	}
}
