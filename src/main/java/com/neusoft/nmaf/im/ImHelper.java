/*
 * Manages the IM server connection through static helpers around ImProvider. The login flags, the
 * retry budget and the retry permission are kept in a multi-process preferences file; the
 * connecting flag is kept only in memory. Connects go through doConnectToIM, which checks its
 * guards, gathers the IM-path cookies, then closes, initialises and opens the provider. A failure
 * reported to setIsImConnected may start a delayed retry that spends one unit of the budget, and a
 * success refills it. subChatStartHandler subscribes to the chat-start topic that matches the open
 * conversation.
 */
package com.neusoft.nmaf.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.AsyncHttpClient;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class ImHelper {

	private static final String LOGIN_KEY = "LOGIN_KEY";
	private static final String IM_KEY_CURRENT_TRY_COUNT = "im_current_try_count";
	private static final String IM_KEY_IS_LOGIN = "im_is_login";
	private static final String IM_KEY_IS_CONNECTING = "im_connecting";
	private static final String IM_KEY_IS_CAN_RE_CONN = "im_can_re_conn";
	private static final String IM_SHARE_PREF_STORE_KEY = "snap_im_config";
	/**
	 * Size of the retry budget, and also the value read back when no count is stored, so the first
	 * failure can retry before any success is reported.
	 */
	private static final int MAX_TRY_COUNT = 5;

	/**
	 * Describe the open conversation; subChatStartHandler does nothing while either is empty.
	 */
	public static String CURRENT_CHAT_USERID = "";
	public static String CURRENT_CHAT_TYPE = "";
	/**
	 * Held only in memory, so unlike the preference flags it is per process and starts false.
	 */
	private static boolean mImConnecting = false;
	private static SharedPreferences sp = null;

	/**
	 * Both overloads lock on the ImHelper class, so two callers cannot both pass the connecting
	 * check at once.
	 */
	public synchronized static void connectToIm(boolean isTrying) {
		doConnectToIM(isTrying);
	}

	public synchronized static void connectToIm() {
		connectToIm(false);
	}

	/**
	 * Also stores the retry permission as false, so no reconnect follows this close.
	 */
	public static void closeImConnection() {
		doCloseImConnection();
	}

	public static void subChatStartHandler() {
		// Read once; the handlers built below keep these copies even if the open conversation
		// changes.
		String chatType = CURRENT_CHAT_TYPE;
		final String targetUserId = CURRENT_CHAT_USERID;
		if (NMafStringUtils.isEmpty(chatType) || NMafStringUtils.isEmpty(targetUserId)) {
			return;
		}
		final ImProvider provider = ImProvider.getInstance();
		// One-to-one and micro-app chats register a handler that removes itself on the first
		// message addressed to the chat-start topic plus the target id.
		if (TextUtils.equals(chatType, MessageType.MSG_USER) || NMafStringUtils.equals(chatType, MessageType.MSG_MICRO_APP)) {
			IMessageHandler startChatHandler = new IMessageHandler() {
				@Override
				public String unSub() {
					return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + targetUserId;
				}

				@Override
				public void handlMessage(String msg) {
				}

				@Override
				public void handlMessage(ReceivedMessageBean responseData) {
					if (responseData.getDestination().equals(Constant.Topic.MOBILE_CHAT_START.getTopicStr() + targetUserId)) {
						provider.removeHandler(Constant.Topic.MOBILE_CHAT_START, targetUserId);
					}
				}
			};
			provider.addHandler(startChatHandler);
		} else if (TextUtils.equals(chatType, MessageType.MSG_SECURITY)) {
			Log.d("Imfragement。。。", "最近联系人中发发送密聊邀请。。。");
			provider.sendInviteMsg(CURRENT_CHAT_USERID);
		} else if (NMafStringUtils.equals(chatType, MessageType.MSG_GROUP) || NMafStringUtils.equals(chatType, MessageType.MSG_TEAM_GROUP)
			 || NMafStringUtils.equals(chatType, MessageType.MSG_OFFICIAL_ACCOUNTS_FIXED)
				|| NMafStringUtils.equals(chatType, MessageType.MSG_OFFICIAL_ACCOUNTS_OPTIONAL)) {
			// Group-like chats and both fixed official-account types subscribe with the target id
			// as the only parameter; their handlers ignore incoming messages.
			List<String> params = new ArrayList<String>();
			params.add(targetUserId);
			provider.subscribe(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr(), params, new IMessageHandler() {
				@Override
				public String unSub() {
					return Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr() + targetUserId;
				}

				@Override
				public void handlMessage(String msg) {
				}

				@Override
				public void handlMessage(ReceivedMessageBean responseData) {
				}
			});
		} else if (NMafStringUtils.equals(chatType, MessageType.MSG_SECURITY)) {
			provider.subscribe(Constant.App.SECURITY_CHAT_OPEN.getAppStr(), null, new IMessageHandler() {
				@Override
				public String unSub() {
					return Constant.App.SECURITY_CHAT_OPEN.getAppStr() + targetUserId;
				}

				@Override
				public void handlMessage(String msg) {
				}

				@Override
				public void handlMessage(ReceivedMessageBean responseData) {
				}
			});
		}
	}

	public static AsyncHttpClient getImHttpClient() {
		return SnapHttpClient.getClient();
	}

	/**
	 * Returns a new list of the shared client's cookies whose path equals the IM cookie path
	 * exactly; for an IM path of /im, a cookie with path / is left out.
	 */
	public static List<Cookie> getWebSocketCookies() {
		CookieStore cookieStore = SnapHttpClient.getClient().getCookieStore();
		List<Cookie> rtn = new ArrayList<Cookie>();
		List<Cookie> allCookies = cookieStore.getCookies();
		String imCookiePath = UrlConstant.getImCookiePath();
		Log.e("snap_im", "imCookiePath:" + imCookiePath);
		for (Cookie c : allCookies) {
				if (imCookiePath.equals(c.getPath())) {
					rtn.add(c);
					Log.e("snap_im_cookie", "websocket_cookie:" + c.getName());
				}
		}
		return rtn;
	}

	/**
	 * 标记聊天服务器是否连接成功，未连接时尝试重连
	 */
	public static void setIsImConnected(boolean isConnect) {
		if (isConnect) {
			setCurrentTryCount(MAX_TRY_COUNT);
		} else {
			// The provider is closed before any retry, so the next connect starts from a closed
			// socket.
			ImProvider.getInstance().close();
			if (isDoRetryConn()) {
				new Thread() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The count and isDoRetryConn are read again after the one-second wait,
						// because the state may change during it.
						int currTryCount = getCurrentTryCount();
						// Budget trace: stored 5 connects and stores 4, and so on until stored 1
						// connects and stores 0; at 0 it only logs, so five retries follow each
						// refill.
						if (currTryCount > 0 && isDoRetryConn()) {
							ImHelper.connectToIm(true);
							Log.i("snap_im", "try reconnect the im: count=" + currTryCount);
							setCurrentTryCount(currTryCount - 1);
						} else {
							Log.i("snap_im", "no need reconnect the im for: count=" + currTryCount + " ,isNetworkAvailable=" + CheckNetUtil.isNetworkAvailable()
									+ " isImLogined():" + isImLogined() + "  IS_CONNECTED:" + isImConnected() + " isconnecting:"
									+ ImProvider.getInstance().isWebSocketConnecting());
						}

					}

				}.start();
			}

		}

	}

	public static boolean isImConnected() {
		return isImConnected(false);
	}

	/**
	 * With reconnect true, a down socket that isDoRetryConn allows triggers a manual connect; the
	 * result is still the state read before it.
	 */
	public static boolean isImConnected(boolean reconnect) {
		boolean isConnect = ImProvider.getInstance().isWebSocketConnected();
		if (reconnect) {
			if (!isConnect && isDoRetryConn()) {
				connectToIm(false);
			}
		}
		return isConnect;
	}

	public static void doConnectToIM(boolean isTrying) {
		Log.i("snap_im", "in ImHelper.connectToIm(" + isTrying + ")");

		// No IM login or a connect in progress stops every call; only retries also need
		// isDoRetryConn.
		if (!isImLogined()) {
			Log.i("snap_im", "ImHelper.connectToIm() imLogined=false,then no need reconnect!");
			return;
		}
		if (isImConnecting()) {
			Log.i("snap_im", "ImHelper.connectToIm() isWebSocketConnecting=true,the no need reconnect!");
			return;
		}
		if (!isTrying) {
			setCurrentTryCount(MAX_TRY_COUNT);
		} else {
			if (!isDoRetryConn()) {
				Log.i("snap_im", "ImHelper.connectToIm() isDoRetryConn=false,then no need reconnect!");
				return;
			}
		}
		Log.i("snap_im", "start connectToIm...");

		// Set before the provider is touched; while true, connect calls return early and
		// isDoRetryConn reports false, until setImConnecting(false) is called.
		setImConnecting(true);
		List<Cookie> cookies = getWebSocketCookies();
		if (cookies == null) {
			Log.e("snap_im", "ImHelper->connectToIm cookies is null!");
		} else {
			ImProvider provider = ImProvider.getInstance();
			// 开始连接聊天服务器
			if (provider != null) {
				UIEvent event = new UIEvent();
				event.setType(UIEventType.WebSocketStartConn);
				UIEventManager.getInstance().broadcast(event);
				// Closing first drops any earlier socket before init receives the freshly
				// collected cookies.
				provider.close();
				provider.init(cookies);
				provider.openconnection();
			}
		}
	}

	public static void doCloseImConnection() {
		// The permission is cleared before closing, so isDoRetryConn returns false for any failure
		// reported after this close.
		setDoRetryConn(false);
		Log.i("snap_im", "ImHelper.closeImConnection()");
		ImProvider.getInstance().close();
	}

	/**
	 * 是否已登陆系统
	 */
	public static boolean isLogin() {
		return getShareRef().getBoolean(LOGIN_KEY, false);
	}

	public static void setIsLogin(boolean isLogin) {
		SharedPreferences sp = getShareRef();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(LOGIN_KEY, isLogin);
		editor.commit();
	}

	public static boolean isImLogined() {
		return getShareRef().getBoolean(IM_KEY_IS_LOGIN, false);
	}

	public static SharedPreferences getShareRef() {
		// Fetched on every call. MODE_MULTI_PROCESS lets every process of the app read the
		// same stored values.
		int mode = Context.MODE_MULTI_PROCESS;
		sp = SnapApplication.getApplication().getSharedPreferences(IM_SHARE_PREF_STORE_KEY, mode);
		return sp;
	}

	public static int getCurrentTryCount() {
		return getShareRef().getInt(IM_KEY_CURRENT_TRY_COUNT, MAX_TRY_COUNT);
	}

	public static void setCurrentTryCount(int num) {
		SharedPreferences sp = getShareRef();
		sp.edit().putInt(IM_KEY_CURRENT_TRY_COUNT, num).commit();
	}

	public static boolean isImConnecting() {
		return mImConnecting;
	}

	public static void setImConnecting(boolean imConnecting) {
		mImConnecting = imConnecting;
	}

	public static void setImLogined(boolean isImLogined) {
		SharedPreferences sp = getShareRef();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(IM_KEY_IS_LOGIN, isImLogined);
		editor.commit();
		// Logging out of IM closes the provider and clears its instance; later connects then stop
		// at the IM login check.
		if (!isImLogined) {
			// 退出登录，阻断im关联操作
			if (ImProvider.getInstance() != null) {
				ImProvider.getInstance().close();
				ImProvider.clearInstance();
			}
		}
	}

	/**
	 * The stored permission is read first, but live state can only turn it false: connected,
	 * connecting, not IM-logged-in or offline each force false.
	 */
	public static boolean isDoRetryConn() {
		boolean rtn = getShareRef().getBoolean(IM_KEY_IS_CAN_RE_CONN, false);
		if (isImConnected()) {
			rtn = false;
		} else if (isImConnecting()) {
			rtn = false;
		} else if (!isImLogined()) {
			rtn = false;
		} else if (!CheckNetUtil.isNetworkAvailable()) {
			rtn = false;
			Log.e("snap_im", "isDoRetryConn()=false for network unAvailable");
		}
		Log.i("snap_im", "isDoRetryConn:" + rtn);
		return rtn;
	}

	public static void setDoRetryConn(boolean b) {
		SharedPreferences sp = getShareRef();
		sp.edit().putBoolean(IM_KEY_IS_CAN_RE_CONN, b).commit();
	}

}
