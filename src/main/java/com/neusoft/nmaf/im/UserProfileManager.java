/*
 * Keeps the signed-in user's profile, login details, push token and personal settings in the
 * "UserProfile" key/value store, and turns the server's system configuration into feature flags
 * and home-screen content. Server refreshes run an HTTP request, parse the reply on a background
 * AsyncTask, write it to the store, and then send the caller's callback and a UI broadcast. The
 * config readers re-parse the stored "config_info" JSON on every call. They fall back to a field
 * default or a locally cached list when a key is absent. Most public methods synchronize on the
 * singleton, so reads and writes of the cached fields are serialized.
 */
package com.neusoft.nmaf.im;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.MyKeyValuesStore;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.reponse.PersonalInfoResponse;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.views.bannerview.ADInfo;
import com.neusoft.snap.vo.HomeAppVO;
import com.neusoft.snap.vo.HomeTabVO;
import com.neusoft.snap.vo.LastLoginInfo;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.neusoft.snap.vo.SysConfigInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户的功能描述
 * 
 */
public class UserProfileManager {
	// 单例
	private static UserProfileManager instance;

	/**
	 * Cached current user. It is loaded lazily from the "CurrentUser" entry and replaced whenever
	 * either update method receives new user data.
	 */
	private PersonalInfoVO currentUser = null;

	/**
	 * Feature flags. Each keeps its initial default until the matching config key is found with a
	 * recognized value, and afterwards keeps the last value it read.
	 */
	private boolean displayOrganizationFlag = true; // 显示/隐藏组织机构功能
	private boolean friendChatOnlyFlag = false; // 是否只允许好友聊天
	private boolean needChangePasswordFlag = false;
	private boolean registerableFlag = false; // 显示/隐藏注册功能
	private boolean showAboutFlag = true; // 显示关于功能
	private boolean microAppPersonalFlag = true; // 显示/隐藏微应用功能
	private boolean enableFriendFlag = true; // 启用/禁用好友功能
	private boolean enablePanFlag = true; // 启用/禁用网盘功能

	private String strSlidePictureUrls = "";
	/**
	 * Last parsed slide picture URLs. It stays empty until a SLIDE_PICTURES entry has been read.
	 */
	private String[] slidePictureUrls = {};

	/**
	 * Lazily loaded personal settings. Once set, this is served from memory and not re-read from
	 * the store.
	 */
	private PersonalSettingVO mySetting = null;

	/**
	 * Holds CurrentUser, config_info, config_https, LastPassword, AutoLogin, PushToken,
	 * UpdateLoadingFlag, the WENLIAN_APP_ entries and the cached home lists.
	 */
	private MyKeyValuesStore storeFileUserProfile = new MyKeyValuesStore("UserProfile");

	/**
	 * Creates the singleton lazily under the class lock, so concurrent first calls cannot build
	 * two instances.
	 */
	public static synchronized UserProfileManager getInstance() {
		if (instance == null) {
			instance = new UserProfileManager();
		}
		return instance;
	}

	private UserProfileManager() {

	}

	/**
	 * get current user info
	 * 
	 * @return
	 */
	public synchronized PersonalInfoVO getCurrentUserInfo() {
		// Only the first call, or a call made after nothing could be loaded, reads and parses the
		// stored JSON and recomputes SnapApplication.completion.
		if (currentUser == null) {
			String str = storeFileUserProfile.getString("CurrentUser", "");
			if (NMafStringUtils.isNotEmpty(str)) {
				currentUser = MyJsonUtils.fromJson(str, PersonalInfoVO.class);
			}
			if (currentUser != null) {// 计算完成度
				SnapApplication.completion = PersonalInfoResponse
						.getCompletion(currentUser);
			}
		}
		// Falls back to an empty PersonalInfoVO, so callers receive an object even before any
		// login data has been saved.
		if (currentUser == null) {
			currentUser = new PersonalInfoVO();
		}
		return currentUser;
	}

	public synchronized void setUpdateLoadingFlag(boolean b) {
		storeFileUserProfile.edit().putBoolean("UpdateLoadingFlag", b).commit();
	}

	public synchronized boolean getUpdateLoadingFlag() {
		boolean b = storeFileUserProfile.getBoolean("UpdateLoadingFlag", false);
		return b;
	}

	// get lb-pic
	public synchronized String[] getSlidePictureUrls() {
		// Re-reads config_info on each call. If there is no SLIDE_PICTURES key, the array from an
		// earlier call, or the empty initial array, is returned.
		String strConfigInfo = storeFileUserProfile.getString("config_info",
				"");
		if (NMafStringUtils.isNotEmpty(strConfigInfo)) {
			List<SysConfigInfo> list = MyJsonUtils.fromJsonArray(strConfigInfo,
					SysConfigInfo.class);
			if (list != null) {
				for (SysConfigInfo info : list) {
					if (info != null) {
						SysConfigInfo configInfo = info;
						if (NMafStringUtils.equals(configInfo.getParamKey(),
								"SLIDE_PICTURES")) {
							// Splits a comma-separated value, e.g. "a.png,b.png" gives two URLs.
							// The loop stops at the first matching entry.
							slidePictureUrls = NMafStringUtils.split(
									configInfo.getParamValue(), ",");
							break;
						}
					}
				}
			}
		}
		return slidePictureUrls;
	}

	/***
	 * 是否只能是朋友聊天
	 *
	 * @return
	 */
	public synchronized boolean isFriendChatOnly() {

		// "1" sets the flag and "2" clears it. Any other value, or a missing key, returns the
		// flag's current value, which starts as false.
		String strConfigInfo = storeFileUserProfile.getString("config_info",
				"");
		if (NMafStringUtils.isNotEmpty(strConfigInfo)) {
			List<SysConfigInfo> list = MyJsonUtils.fromJsonArray(strConfigInfo,
					SysConfigInfo.class);
			if (list != null) {
				for (SysConfigInfo info : list) {
					if (info != null) {
						SysConfigInfo configInfo = info;
						if (NMafStringUtils.equals(configInfo.getParamKey(),
								"FRIEND_CHAT_ONLY")) {
							String tmpStr = configInfo.getParamValue();
							if (NMafStringUtils.equals(tmpStr, "1")) {
								friendChatOnlyFlag = true;
							} else if (NMafStringUtils
									.equals(tmpStr, "2")) {
								friendChatOnlyFlag = false;
							}
							break;
						}
					}
				}
			}
		}
		return friendChatOnlyFlag;
	}




	/***
	 * 4判读是否有关于功能
	 * 
	 * @return
	 */
	public synchronized boolean isShowAbout() {

		// Same scan as the other flag readers, but this one uses "1"/"0". Other values leave
		// showAboutFlag as it was, which starts as true.
		String strConfigInfo = storeFileUserProfile.getString("config_info",
				"");
		if (NMafStringUtils.isNotEmpty(strConfigInfo)) {
			List<SysConfigInfo> list = MyJsonUtils.fromJsonArray(strConfigInfo,
					SysConfigInfo.class);
			if (list != null) {
				for (SysConfigInfo info : list) {
					if (info != null) {
						SysConfigInfo configInfo = info;
						if (NMafStringUtils.equals(configInfo.getParamKey(),
								"SHOW_ABOUT")) {
							String tmpStr = configInfo.getParamValue();
							if (NMafStringUtils.equals(tmpStr, "1")) {
								showAboutFlag = true;
							} else if (NMafStringUtils
									.equals(tmpStr, "0")) {
								showAboutFlag = false;
							}
							break;
						}
					}
				}
			}
		}
		return showAboutFlag;

	}

	/**
	 * 是否使用https，始终返回false */
	public synchronized boolean isUseHttps() {
		return false;
	}


	/***
	 * 获取朋友圈名称
	 * 
	 * @return
	 */
	public synchronized String getFriendsCycleName(Context context) {
		// The resource name is the default, used when there is no config, no CYCLE_OF_FRIENDS_NAME
		// key, or an empty value for that key.
		String tmpName = context.getResources().getString(R.string.friend_circle_name);

		String strConfigInfo = storeFileUserProfile.getString("config_info",
				"");
		if (NMafStringUtils.isNotEmpty(strConfigInfo)) {
			List<SysConfigInfo> list = MyJsonUtils.fromJsonArray(strConfigInfo,
					SysConfigInfo.class);
			if (list != null) {
				for (SysConfigInfo info : list) {
					if (info != null) {
						SysConfigInfo configInfo = info;
						if (NMafStringUtils.equals(configInfo.getParamKey(),
								"CYCLE_OF_FRIENDS_NAME")) {
							String tmpStr = configInfo.getParamValue();
							if (!TextUtils.isEmpty(tmpStr)) {
								tmpName = tmpStr;
							} else {
								tmpName = context.getResources().getString(R.string.friend_circle_name);
							}
							break;
						}
					}
				}
			}
		}
		return tmpName;
	}


	/***
	 * 判读是否需要修改密码
	 * 
	 * @return
	 */
	public synchronized boolean isNeedChangePassword() {
		// "1" sets and "0" clears needChangePasswordFlag. Any other value keeps the previous
		// result, which starts as false.
		String strConfigInfo = storeFileUserProfile.getString("config_info",
				"");
		if (NMafStringUtils.isNotEmpty(strConfigInfo)) {
			List<SysConfigInfo> list = MyJsonUtils.fromJsonArray(strConfigInfo,
					SysConfigInfo.class);
			if (list != null) {
				for (SysConfigInfo info : list) {
					if (info != null) {
						SysConfigInfo configInfo = info;
						if (NMafStringUtils.equals(configInfo.getParamKey(),
								"NEED_CHANGE_PASSWORD")) {
							String tmpStr = configInfo.getParamValue();
							if (NMafStringUtils.equals(tmpStr, "1")) {
								needChangePasswordFlag = true;
							} else if (NMafStringUtils
									.equals(tmpStr, "0")) {
								needChangePasswordFlag = false;
							}
							break;
						}
					}
				}
			}
		}
		return needChangePasswordFlag;

	}


	
	/***
	 * 1显示组织机构
	 * 
	 * @return
	 */
	public synchronized boolean isDisplayOrganization() {

		// DISPLAY_ORGANIZATION uses "1"/"0". It defaults to true when the key is absent or the
		// value is unrecognized.
		String strConfigInfo = storeFileUserProfile.getString("config_info",
				"");
		if (NMafStringUtils.isNotEmpty(strConfigInfo)) {
			List<SysConfigInfo> list = MyJsonUtils.fromJsonArray(strConfigInfo,
					SysConfigInfo.class);
			if (list != null) {
				for (SysConfigInfo info : list) {
					if (info != null) {
						SysConfigInfo configInfo = info;
						if (NMafStringUtils.equals(configInfo.getParamKey(),
								"DISPLAY_ORGANIZATION")) {
							String tmpStr = configInfo.getParamValue();
							if (NMafStringUtils.equals(tmpStr, "1")) {
								displayOrganizationFlag = true;
							} else if (NMafStringUtils
									.equals(tmpStr, "0")) {
								displayOrganizationFlag = false;
							}
							break;
						}
					}
				}
			}
		}
		return displayOrganizationFlag;

	}

	/***
	 * 7判断是否有朋友的功能
	 * 
	 * @return
	 */
	public synchronized boolean isEnableFriend() {

		// ENABLE_FRIEND uses "1"/"0". It defaults to true when the key is absent.
		String strConfigInfo = storeFileUserProfile.getString("config_info",
				"");
		if (NMafStringUtils.isNotEmpty(strConfigInfo)) {
			List<SysConfigInfo> list = MyJsonUtils.fromJsonArray(strConfigInfo,
					SysConfigInfo.class);
			if (list != null) {
				for (SysConfigInfo info : list) {
					if (info != null) {
						SysConfigInfo configInfo = info;
						if (NMafStringUtils.equals(configInfo.getParamKey(),
								"ENABLE_FRIEND")) {
							String tmpStr = configInfo.getParamValue();
							if (NMafStringUtils.equals(tmpStr, "1")) {
								enableFriendFlag = true;
							} else if (NMafStringUtils
									.equals(tmpStr, "0")) {
								enableFriendFlag = false;
							}
							break;
						}
					}
				}
			}
		}
		return enableFriendFlag;

	}

	/***
	 * 8判断是否有网盘功能
	 * 
	 * @return
	 */
	public synchronized boolean isEnablePan() {

		// ENABLE_PAN uses "1"/"0". It defaults to true when the key is absent.
		String strConfigInfo = storeFileUserProfile.getString("config_info",
				"");
		if (NMafStringUtils.isNotEmpty(strConfigInfo)) {
			List<SysConfigInfo> list = MyJsonUtils.fromJsonArray(strConfigInfo,
					SysConfigInfo.class);
			if (list != null) {
				for (SysConfigInfo info : list) {
					if (info != null) {
						SysConfigInfo configInfo = info;
						if (NMafStringUtils.equals(configInfo.getParamKey(),
								"ENABLE_PAN")) {
							String tmpStr = configInfo.getParamValue();
							if (NMafStringUtils.equals(tmpStr, "1")) {
								enablePanFlag = true;
							} else if (NMafStringUtils
									.equals(tmpStr, "0")) {
								enablePanFlag = false;
							}
							break;
						}
					}
				}
			}
		}
		return enablePanFlag;

	}

	/***
	 * 9判断是否有注册功能
	 * 
	 * @return
	 */
	public synchronized boolean isRegiesterable() {

		// The config key is matched as spelled, "REGIESTERABLE". The flag defaults to false.
		String strConfigInfo = storeFileUserProfile.getString("config_info",
				"");
		if (NMafStringUtils.isNotEmpty(strConfigInfo)) {
			List<SysConfigInfo> list = MyJsonUtils.fromJsonArray(strConfigInfo,
					SysConfigInfo.class);
			if (list != null) {
				for (SysConfigInfo info : list) {
					if (info != null) {
						SysConfigInfo configInfo = info;
						if (NMafStringUtils.equals(configInfo.getParamKey(),
								"REGIESTERABLE")) {
							String tmpStr = configInfo.getParamValue();
							if (NMafStringUtils.equals(tmpStr, "1")) {
								registerableFlag = true;
							} else if (NMafStringUtils
									.equals(tmpStr, "0")) {
								registerableFlag = false;
							}
							break;
						}
					}
				}
			}
		}
		return registerableFlag;

	}

	/**
	 * 获取获取当前用户id
	 * 
	 * @return
	 */
	public synchronized String getCurrentUserId() {
		// Returns the id of the cached user, which is the blank placeholder's id when no user has
		// been stored yet.
		String userId = "";
		if (this.getCurrentUserInfo() != null) {
			userId = this.getCurrentUserInfo().getUserId();
		}
		return userId;
	}

	/**
	 * An empty string leaves both the cached user and the stored copy untouched.
	 */
	public synchronized void updateCurrentUserInfo(String strUserInfo) {
		if (NMafStringUtils.isNotEmpty(strUserInfo)) {
			currentUser = MyJsonUtils.fromJson(strUserInfo, PersonalInfoVO.class);
			// Builds three avatar URLs from the user id, in the order large, middle, small, before
			// the user is stored.
			List<String> userAvatars = new ArrayList<String>();
			userAvatars.add(UrlConstant.getUserAvatarUrlLarge(currentUser
					.getUserId()));
			userAvatars.add(UrlConstant.getUserAvatarUrlMiddle(currentUser
					.getUserId()));
			userAvatars.add(UrlConstant.getUserAvatarUrlSmall(currentUser
					.getUserId()));
			currentUser.setAvatars(userAvatars);

			// The in-memory user and the "CurrentUser" entry are updated together, so a later lazy
			// load returns the same data.
			String value = MyJsonUtils.toJsonStr(currentUser);
			storeFileUserProfile.edit().putString("CurrentUser", value).commit();
		}
	}
	
		/**
		 * Fetches the same sysconfig list as updateConfigInfoFromServer. This method stores only
		 * the WENLIAN_APP_ entries, each under its own key, and does not change config_info.
		 */
		public synchronized void updateWenLianHomeInfoFromServer(final SnapCallBack callback) {
			String url = UrlConstant.getMainUrls() + "sysconfig/queryall";

			SnapHttpClient.getDirect(url, null, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, final JSONArray response) {
					try {
						AsyncTask<JSONArray, Integer, Boolean> asyncTask = new AsyncTask<JSONArray, Integer, Boolean>() {
							protected void onPreExecute() {
								super.onPreExecute();
							}

							@Override
							protected Boolean doInBackground(
									JSONArray... params) {
										// Reads the captured response rather than the AsyncTask
										// params. Each matching key is committed separately.
										for (int i=0; i<response.length(); i++) {
											JSONObject object = MyJsonUtils.getJSONObjectOfArray(response, i);
												String paramKey = MyJsonUtils.getString(object, "paramKey");
												String paramValue = MyJsonUtils.getString(object, "paramValue");
												if (paramKey.startsWith("WENLIAN_APP_")) {
													storeFileUserProfile.edit().putString(paramKey, paramValue).commit();
												}
											}
											// 不足15项时补充空的应用配置
											if (response.length() < 15) {
												// The bound is recomputed each pass from the
												// constant response length. For example, 12 entries
												// write empty strings to WENLIAN_APP_12,
												// WENLIAN_APP_13 and WENLIAN_APP_14.
												for(int i=0; i<   15 - response.length();i++) {
													String key = "WENLIAN_APP_" + (response.length() + i);
													storeFileUserProfile.edit().putString(key, "").commit();
												}
											}
									
										return true;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								super.onPostExecute(result);
								// Runs on the UI thread after the background write finishes, so
								// receivers of the callback and the broadcast can read the stored
								// keys.
								UIEventManager.getInstance().sendSuccessCallBack(
										callback, null);
								// 生成事件
								UIEvent event = new UIEvent();
								event.setType(UIEventType.GetConfigInfoSuccess);// 获取系统配置信息成功
								UIEventManager.getInstance().broadcast(event);
							}

						};
						asyncTask.execute(response);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// A transport failure reports error code -2 to the callback and sends no
					// broadcast.
					error.printStackTrace();
					UIEventManager.getInstance().sendErrorCallBack(callback, -2,
							"获取系统配置信息失败");
				}
			});
		}

	
	// 从服务器更新系统配置信息
	public synchronized void updateConfigInfoFromServer(
			final SnapCallBack callback) {
		// The reply is stored whole as config_info. Every flag and home-content reader parses that
		// entry.
		String url = UrlConstant.getMainUrls() + "sysconfig/queryall";
		
		SnapHttpClient.getDirect(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, final JSONArray response) {
				try {
					AsyncTask<JSONArray, Integer, Boolean> asyncTask = new AsyncTask<JSONArray, Integer, Boolean>() {
						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected Boolean doInBackground(
								JSONArray... params) {
											// Parsing and both store commits happen off the UI
											// thread.
											List<SysConfigInfo> configInfoList = MyJsonUtils.fromJsonArray(response.toString(), SysConfigInfo.class);
											// Copies USE_HTTPS out before config_info is written,
											// so both entries come from the same reply.
											setHttpsFlag(configInfoList);
											String value = MyJsonUtils
													.toJsonStr(configInfoList);
											storeFileUserProfile.edit().putString("config_info",
													value).commit();
									
										return true;
							}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							// The success callback comes first, and then a GetConfigInfoSuccess
							// broadcast tells listeners to re-read the config.
							UIEventManager.getInstance().sendSuccessCallBack(
									callback, null);
							// 生成事件
							UIEvent event = new UIEvent();
							event.setType(UIEventType.GetConfigInfoSuccess);// 获取系统配置信息成功
							UIEventManager.getInstance().broadcast(event);
						}

					};
					asyncTask.execute(response);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
				UIEventManager.getInstance().sendErrorCallBack(callback, -2,
						"获取系统配置信息失败");
			}
		});
	}


	/**
	 * Copies the first USE_HTTPS entry's value, as a string, to "config_https". When there is no
	 * such entry, the earlier value is left in place.
	 */
	private void setHttpsFlag(List<SysConfigInfo> configInfoList) {
		if (configInfoList != null) {
			for (SysConfigInfo info : configInfoList) {
				if (info != null) {
					SysConfigInfo configInfo = info;
					if (NMafStringUtils.equals(configInfo.getParamKey(), "USE_HTTPS")) {
						storeFileUserProfile.edit().putString("config_https",
								configInfo.getParamValue()).commit();
						Log.d("HTTPS =",configInfo.getParamValue());
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Requests the current user's record and, on success, replaces the cached and stored user.
	 */
	public synchronized void updateUserInfoFromServer(final SnapCallBack callback) {
		String userId = currentUser.getUserId();

		RequestParams params = new RequestParams();
		params.put("userId", userId);

		String url = "user/obtain";

		SnapHttpClient.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				try {
					// A missing code counts as 0, i.e. success. Any non-zero code reports
					// ERROR_UPDATE_USER_INFO and stops before the user is changed.
					int code = MyJsonUtils.getInt(jsonObject, "code", 0);
					MyJsonUtils.getString(jsonObject, "msg");
					if (code != 0) {// 更新用户信息失败
						UIEventManager.getInstance().sendErrorCallBack(callback,
								SnapCallBack.ERROR_UPDATE_USER_INFO, "更新用户信息失败");
						return;
					}
					// Throws when "result" is absent. The catch below turns that into the same
					// error callback.
					JSONObject objResult = jsonObject.getJSONObject("result");


					// The response arrives outside the outer synchronized method, so the lock is
					// taken again to keep the replacement consistent with other synchronized
					// readers.
					synchronized (UserProfileManager.this) {
					currentUser = MyJsonUtils.fromJson(objResult.toString(),
							PersonalInfoVO.class);
					// Unlike updateCurrentUserInfo, only two avatar URLs are set here, middle
					// first and then large.
					List<String> userAvatars = new ArrayList<String>();
					userAvatars.add(UrlConstant
							.getUserAvatarUrlMiddle(currentUser.getUserId()));
					userAvatars.add(UrlConstant
							.getUserAvatarUrlLarge(currentUser.getUserId()));
					currentUser.setAvatars(userAvatars);
					storeFileUserProfile.edit().putString("CurrentUser",
							MyJsonUtils.toJsonStr(currentUser)).commit();
					}
					// Listeners are notified only after the new user has been committed.
					UIEventManager.getInstance().sendSuccessCallBack(callback, null);
					// 生成事件
					UIEvent event = new UIEvent(UIEventType.UpdateUserInfoMsg);// 用户信息已更新
					UIEventManager.getInstance().broadcast(event);

				} catch (Exception ex) {
					ex.printStackTrace();
					UIEventManager.getInstance().sendErrorCallBack(callback, SnapCallBack.ERROR_UPDATE_USER_INFO,
							"更新用户信息失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
				UIEventManager.getInstance().sendErrorCallBack(callback, SnapCallBack.ERROR_UPDATE_USER_INFO,
						"更新用户信息失败");
			}
		});
	}

	/**
	 * 获取本地保存的上次登录信息
	 * 
	 * @return
	 */
	public synchronized LastLoginInfo getLastLoginInfo() {
		// Auto-login is returned as true only when the stored flag is set and a non-empty password
		// is stored. An empty password forces it off.
		LastLoginInfo info = new LastLoginInfo();
		boolean autoLogin = storeFileUserProfile.getBoolean("AutoLogin", false);
		info.setAutoLogin(autoLogin);

		PersonalInfoVO pVo = getCurrentUserInfo();
		if (pVo != null) {
			info.setUsername(pVo.getUserId());
		} else {
			info.setAutoLogin(false);
		}
		String password = storeFileUserProfile
				.getString("LastPassword", "");
		if (NMafStringUtils.isNotEmpty(password)) {
			info.setPassword(password);
		} else {
			info.setAutoLogin(false);
		}
		return info;
	}

	/**
	 * Stores the given string unchanged. getLastLoginInfo treats an empty value as having no saved
	 * password.
	 */
	public synchronized void setLastPassword(String pass) {
		storeFileUserProfile.edit().putString("LastPassword", pass)
				.commit();
	}

	public synchronized void setAutoLogin(boolean b) {
		storeFileUserProfile.edit().putBoolean("AutoLogin", b).commit();
	}

	/**
	 * 设置推送的token
	 * 
	 * @param token
	 */
	public synchronized void setPushToken(String token) {
		// Persisted immediately with commit. getPushToken returns "" until a token is set.
		storeFileUserProfile.edit().putString("PushToken", token).commit();
	}

	/**
	 * 获取推送的token
	 * 
	 * @return
	 */
	public synchronized String getPushToken() {
		return storeFileUserProfile.getString("PushToken", "");
	}

	/**
	 * 获取我的设置信息对象
	 * 
	 * @return
	 */
	public synchronized PersonalSettingVO getMySetting() {
		// Loads from the per-user store only when nothing is cached. A null store, meaning no user
		// id, leads to a new default object.
		if (mySetting == null) {
			MyKeyValuesStore kvFile = getSettingStoreFile();
			if (kvFile != null) {
				String strJson = kvFile.getString("usetting", "");
				if (NMafStringUtils.isNotEmpty(strJson)) {
					mySetting = MyJsonUtils.fromJson(strJson,
							PersonalSettingVO.class);
				}
			}
		}
		if (mySetting == null) {
			mySetting = new PersonalSettingVO();
		}
		return mySetting;
	}

	/**
	 * 获取我的保存信息文件对象
	 *
	 * @return
	 */
	private MyKeyValuesStore getSettingStoreFile() {
		// A store is returned only when the current user has a non-empty id. Otherwise settings
		// are neither read nor written.
		PersonalInfoVO info = this.getCurrentUserInfo();
		if (info != null && NMafStringUtils.isNotEmpty(info.getUserId())) {
			return new MyKeyValuesStore("usetting", true);
		}
		return null;
	}
	/**
	 * 保存我的设置信息
	 * 
	 * @param mySetting
	 */
	public synchronized void saveMySetting(final PersonalSettingVO mySetting) {

		// 此处一定要记录
		this.mySetting = mySetting;
		// The field is assigned before this thread starts, so getMySetting returns the new object
		// at once while the write runs in the background. A null setting is written as an empty
		// string.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonStr = "";
				if (mySetting != null) {
					jsonStr = MyJsonUtils.toJsonStr(mySetting);
				}
				MyKeyValuesStore kvFile = getSettingStoreFile();
				if (kvFile != null) {
					kvFile.edit().putString("usetting", jsonStr).commit();
				}
			}
		}).start();

	}

	/**
	 * A plain key/value write on the same store. The cached home lists use it.
	 */
	public void saveSetting(String key, String value) {
		storeFileUserProfile.edit().putString(key, value).commit();

	}

	/**
	 * A missing key returns "". Callers such as the home list fallbacks parse that result as JSON.
	 */
	public String getSetting(String key) {
		return storeFileUserProfile.getString(key, "");
	}


	/**
	 * Builds home tabs from the WENLIAN_TAB_ config entries. Each JSON value becomes a HomeTabVO
	 * tagged with its key, and empty or unparsable values are skipped.
	 */
	public synchronized ArrayList<HomeTabVO> getWenLianHomeTab(){
		ArrayList<HomeTabVO> homeVOList = new ArrayList<HomeTabVO>();
		String strConfigInfo = storeFileUserProfile.getString("config_info",
				"");
		if (NMafStringUtils.isNotEmpty(strConfigInfo)) {
			List<SysConfigInfo> list = MyJsonUtils.fromJsonArray(strConfigInfo,
					SysConfigInfo.class);
			if (list != null) {
				for (SysConfigInfo info : list) {
					if (info != null) {
						SysConfigInfo configInfo = info;
						if (NMafStringUtils.startWith(configInfo.getParamKey(),
								"WENLIAN_TAB_")) {
							String tmpStr = configInfo.getParamValue();
							if (!TextUtils.isEmpty(tmpStr)) {
								HomeTabVO homeTab = MyJsonUtils.fromJson(tmpStr,HomeTabVO.class);

								if (homeTab != null) {
									homeTab.key = configInfo.getParamKey();
									homeVOList.add(homeTab);
								}
							}

						}
					}
				}
			}
		}
		
		// When the config yields no tabs, the last saved list is used. Otherwise the list is
		// sorted with HomeTabVO's natural order and saved as the new local copy.
		if (homeVOList.isEmpty()) {
			homeVOList = (ArrayList<HomeTabVO>) MyJsonUtils.fromJsonArray(getSetting("WEN_LIAN_TAB_LOCAL"), HomeTabVO.class);
		} else {
			Collections.sort(homeVOList);
			this.saveSetting("WEN_LIAN_TAB_LOCAL", MyJsonUtils.toJsonStr(homeVOList));
		}
		return homeVOList;
	}
	/**
	 * Reads WENLIAN_APP_ entries from config_info rather than from the individual keys written by
	 * updateWenLianHomeInfoFromServer.
	 */
	public synchronized ArrayList<HomeAppVO> getWenLianHomeApp(){
		ArrayList<HomeAppVO> appList = new ArrayList<HomeAppVO>();
		String strConfigInfo =storeFileUserProfile.getString("config_info", "");
		if (NMafStringUtils.isNotEmpty(strConfigInfo)) {
			List<SysConfigInfo> list = MyJsonUtils.fromJsonArray(strConfigInfo,
					SysConfigInfo.class);
			if (list != null) {
				for (SysConfigInfo info : list){
					if (info != null) {
						SysConfigInfo configInfo = info;
						if (NMafStringUtils.startWith(configInfo.getParamKey(), "WENLIAN_APP_")) {
							String tmpStr = configInfo.getParamValue();
							if (!TextUtils.isEmpty(tmpStr)) {
								HomeAppVO appVo = MyJsonUtils.fromJson(tmpStr,HomeAppVO.class);
								if (appVo != null) {
									appVo.setKey(configInfo.getParamKey());
									// Every parsed app gets the same fixed background colour,
									// overriding any colour its JSON carried.
									appVo.setAppBgColor("#458e57");
									appList.add(appVo);
								}
							}
						}
					}
				}
			}
		}

		// Uses the same fallback-or-cache pattern as the tab list, with the WEN_LIAN_APP_LOCAL
		// key.
		if (appList.isEmpty()) {
			appList = (ArrayList<HomeAppVO>) MyJsonUtils.fromJsonArray(getSetting("WEN_LIAN_APP_LOCAL"),HomeAppVO.class);
		} else {
			Collections.sort(appList);
			this.saveSetting("WEN_LIAN_APP_LOCAL", MyJsonUtils.toJsonStr(appList));
		}
		return appList;
	}

	/**
	 * Slide entries are parsed by splitting on commas and are not sorted, so they keep their
	 * config order.
	 */
	public synchronized ArrayList<ADInfo> getWenLianSlideInfo(){
		ArrayList<ADInfo> slideInfoList = new ArrayList();
		String strConfigInfo =storeFileUserProfile.getString("config_info", "");
		if (NMafStringUtils.isNotEmpty(strConfigInfo)) {
			List<SysConfigInfo> list = MyJsonUtils.fromJsonArray(strConfigInfo,
					SysConfigInfo.class);
			if (list != null) {
				for (SysConfigInfo info : list){
					if (info != null) {
						SysConfigInfo configInfo = info;
						if (NMafStringUtils.startWith(configInfo.getParamKey(), "WENLIAN_SLIDE_")) {
							// At least three parts are needed. For "t,img,link,x" the content is
							// t, the image URL is img, the target URL is link, and the fourth part
							// is ignored. Entries with fewer parts are dropped.
							String[] vals = NMafStringUtils.split(configInfo.getParamValue(), ",");
							if (vals != null && vals.length >= 3) {
								ADInfo adInfo = new ADInfo();
								adInfo.setContent(vals[0]);
								adInfo.setUrl(vals[1]);
								adInfo.setGoToUrl(vals[2]);
								slideInfoList.add(adInfo);
							}
						}
					}
				}
			}
		}
		// When no slide entries are valid, the list saved under WEN_LIAN_BANNER_LOCAL is returned.
		// Otherwise the new list replaces that saved copy.
		if (slideInfoList.isEmpty()) {
			slideInfoList = (ArrayList<ADInfo>) MyJsonUtils.fromJsonArray(getSetting("WEN_LIAN_BANNER_LOCAL"),ADInfo.class);
		} else {
			this.saveSetting("WEN_LIAN_BANNER_LOCAL",MyJsonUtils.toJsonStr(slideInfoList));
		}
		return slideInfoList;
	}
}
