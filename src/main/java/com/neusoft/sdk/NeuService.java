/*
 * Public static entry points of the SDK for lifecycle tracking, page and event timing, account
 * setting, custom and typed item events, and recommendation queries. Most calls check their
 * arguments, log an error through Utils.logger and return early when a required argument is null
 * or empty; otherwise they hand off to the NeuDispatcher singleton. Tracking calls first take the
 * current time in whole seconds and pass it along. Each typed item event builds an attribute map
 * and funnels into eventCustom, which turns the map into JSON. Most methods are static
 * synchronized, so they queue on the class lock, and overloads that call one another re-enter it
 * freely.
 */
package com.neusoft.sdk;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.neusoft.sdk.util.DeviceInfoUtil;
import com.neusoft.sdk.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 此类提供Neusoft SDK API方法函数
 */
public class NeuService {
	
	/**
	 * 检查调用函数是否在指定的函数中执行
	 */
	static boolean checkCalledMethod(String methodName) {
		// A fresh Throwable captures the current call stack. Index 0 is this method and index 1 is
		// the NeuService method that called it, so the scan starts at index 2.
		Throwable ta = new Throwable();
		StackTraceElement[] elements = ta.getStackTrace();
		if (elements.length >= 2) {
			for (int i = 2; i < elements.length; i++) {
				StackTraceElement element = elements[i];
				// Frames belonging to NeuService are skipped, so the SDK's own delegating
				// overloads, such as onResume(Context) calling onResume(Context, String), never
				// satisfy the check. Only a frame from another class whose method has exactly this
				// name does. The match is on the method name alone and may be anywhere up the
				// stack, not only at the immediate caller.
				if (!NeuService.class.getName().equals(element.getClassName())
						&& element.getMethodName().equals(methodName)) {
					return true;
				}
			}
		}
		// Reached when no outside frame has that name, for example when onResume is invoked from a
		// click handler instead of a lifecycle method.
		return false;
	}
	
	/**
	 * 此API接口提供在Activity类<code>onResume()</code>函数中调用，页面名称为空
	 * 
	 * @param context
	 *            当前Activity界面上下文，通常该参数值传入为this
	 */
	public static synchronized void onResume(Context context) {
		// The one-argument form passes an empty page name, which the two-argument form accepts
		// because it only rejects null. onPageStart, by contrast, also rejects "".
		onResume(context, "");
	}
	
	/**
	 * 此API接口提供在Activity类<code>onResume()</code>函数中调用，该页面名称自定义指定
	 * 
	 * @param context
	 *            当前Activity界面上下文，通常该参数值传入为this
	 * @param pageName
	 *            当前页面名，通常该页面名称指定为该页面Activity类名
	 */
	public static synchronized void onResume(Context context, String pageName) {
		// Both arguments are required. A null page name is refused, but "" passes through as the
		// unnamed-page default.
		if (context == null || null == pageName) {
			Utils.logger("e", "Context onResume parame is null");
			return;
		}
		// The call is dropped with an error log unless some frame outside NeuService is a method
		// named onResume, normally the host Activity's own onResume.
		if (!checkCalledMethod("onResume")) {
			Utils.logger("e", "onResume(Context context)不在Activity.onResume()中被调用");
			return;
		}

		// Timestamps are whole seconds since the epoch, truncated by integer division; for
		// example, 12999 ms becomes 12.
		long currentTS = System.currentTimeMillis() / 1000;
		// Forwards to the dispatcher's Context overload with the caller's context as given, not
		// its application context.
		NeuDispatcher.getInstance().onResume(context, pageName, currentTS);

	}

	/**
	 * 此API接口提供在Activity类<code>onPause()</code>函数中调用，页面名称为空
	 * 
	 * @param context
	 *            当前Activity界面上下文，通常该参数值传入为this
	 */
	public static synchronized void onPause(Context context) {
		onPause(context, "");
	}

	/**
	 * 此API接口提供在Activity类<code>onPause()</code>函数中调用，该页面名称自定义指定
	 * 
	 * @param context
	 *            当前Activity界面上下文，通常该参数值传入为this
	 * @param pageName
	 *            当前页面名，通常该页面名称指定为该页面Activity类名
	 */
	public static synchronized void onPause(Context context, String pageName) {
		if (context == null || null == pageName) {
			Utils.logger("e", "Context onPause parame is null");
			return;
		}
		// Same name-only stack rule as onResume, here requiring a frame outside this class named
		// onPause.
		if (!checkCalledMethod("onPause")) {
			Utils.logger("e", "onPause(Context context)不在Activity.onPause()中被调用");
			return;
		}

		long currentTS = System.currentTimeMillis() / 1000;
		NeuDispatcher.getInstance().onPause(context, pageName, currentTS);

	}

	/**
	 * 此API接口提供在Fragment类<code>onResume()</code>函数中调用，页面名称为空
	 * 
	 * @param fragment
	 *            当前Fragment，通常该参数值传入为this
	 */
	public static synchronized void onResume(Fragment fragment) {
		// Chosen at compile time when the argument's static type is the support-library Fragment,
		// so such a fragment does not reach the Object overload.
		onResume(fragment, "");
	}

	/**
	 * 此API接口提供在Fragment类<code>onResume()</code>函数中调用，该页面名称自定义指定
	 * 
	 * @param fragment
	 *            当前Fragment，通常该参数值传入为this
	 * @param pageName
	 *            当前页面名，通常该页面名称指定为该页面Fragment类名
	 */
	public static synchronized void onResume(Fragment fragment, String pageName) {
		if (fragment == null || null == pageName) {
			Utils.logger("e", "Fragment onResume parame is null");
			return;
		}
		// Fragments use the same name-only stack check, so the host Fragment's own onResume
		// satisfies it.
		if (!checkCalledMethod("onResume")) {
			Utils.logger("e", "onResume(Fragment fragment)不在Fragment.onResume()中被调用");
			return;
		}

		long currentTS = System.currentTimeMillis() / 1000;
		NeuDispatcher.getInstance().onResume(fragment, pageName, currentTS);
	}

	/**
	 * 此API接口提供在Fragment类<code>onPause()</code>函数中调用，页面名称为空
	 * 
	 * @param fragment
	 *            当前Fragment，通常该参数值传入为this
	 */
	public static synchronized void onPause(Fragment fragment) {
		onPause(fragment, "");
	}

	/**
	 * 此API接口提供在Fragment类<code>onPause()</code>函数中调用，该页面名称自定义指定
	 * 
	 * @param fragment
	 *            当前Fragment，通常该参数值传入为this
	 * @param pageName
	 *            当前页面名，通常该页面名称指定为该页面Fragment类名
	 */
	public static synchronized void onPause(Fragment fragment, String pageName) {
		if (fragment == null || null == pageName) {
			Utils.logger("e", "Fragment onPause parame is null");
			return;
		}
		if (!checkCalledMethod("onPause")) {
			Utils.logger("e", "onPause(Fragment fragment)不在Fragment.onPause()中被调用");
			return;
		}

		long currentTS = System.currentTimeMillis() / 1000;
		NeuDispatcher.getInstance().onPause(fragment, pageName, currentTS);
	}

	/**
	 * 此API接口提供在页面对象的<code>onResume()</code>函数中调用，页面名称为空
	 * 
	 * @param ob
	 *            当前页面对象，通常该参数值传入为this
	 */
	public static synchronized void onResume(Object ob) {
		// Catch-all for page objects whose static type is neither Context nor support Fragment;
		// the overload is picked at compile time, not by the runtime class.
		onResume(ob, "");
	}

	/**
	 * 此API接口提供在页面对象的<code>onResume()</code>函数中调用，该页面名称自定义指定
	 * 
	 * @param ob
	 *            当前页面对象，通常该参数值传入为this
	 * @param pageName
	 *            当前页面名，通常该页面名称指定为该页面类名
	 */
	public static synchronized void onResume(Object ob, String pageName) {
		if (ob == null || null == pageName) {
			Utils.logger("e", "Object onResume parame is null");
			return;
		}
		if (!checkCalledMethod("onResume")) {
			Utils.logger("e", "onResume(Object ob)不在Activity.onResume()中被调用");
			return;
		}

		long currentTS = System.currentTimeMillis() / 1000;
		NeuDispatcher.getInstance().onResume(ob, pageName, currentTS);

	}

	/**
	 * 此API接口提供在页面对象的<code>onPause()</code>函数中调用，页面名称为空
	 * 
	 * @param ob
	 *            当前页面对象，通常该参数值传入为this
	 */
	public static synchronized void onPause(Object ob) {
		onPause(ob, "");
	}

	/**
	 * 此API接口提供在页面对象的<code>onPause()</code>函数中调用，该页面名称自定义指定
	 * 
	 * @param ob
	 *            当前页面对象，通常该参数值传入为this
	 * @param pageName
	 *            当前页面名，通常该页面名称指定为该页面类名
	 */
	public static synchronized void onPause(Object ob, String pageName) {
		if (ob == null || null == pageName) {
			Utils.logger("e", "Object onPause parame is null");
			return;
		}
		if (!checkCalledMethod("onPause")) {
			Utils.logger("e", "onPause(Object ob)不在Activity.onPause()中被调用");
			return;
		}

		long currentTS = System.currentTimeMillis() / 1000;
		NeuDispatcher.getInstance().onPause(ob, pageName, currentTS);
	}
	
	/**
	 * 此API接口提供对应用特定页面内特定功能统计，标记该功能开始
	 * 
	 * @param context
	 *            当前Activity界面上下文，通常该参数值传入为this
	 * @param pageName
	 *            当前页面功能ID，通常该页面名称指定为该页面功能名称
	 */
	public static synchronized void onPageStart(Context context, String pageName) {
		// Unlike the lifecycle calls, page timing rejects an empty name as well as null, and it
		// has no stack check, so it may be called from any method.
		if (context == null || null == pageName || "".equals(pageName)) {
			Utils.logger("e", "onPageStart parame is null");
			return;
		}
		long currentTS = System.currentTimeMillis() / 1000;
		// Only the application context is passed on, so the calling Activity itself is not handed
		// to the dispatcher.
		NeuDispatcher.getInstance().onPageStart(context.getApplicationContext(),
				pageName, currentTS);
	}
	
	/**
	 * 此API接口提供对应用特定页面内特定功能统计，标记该功能结束
	 * 
	 * @param context
	 *            当前Activity界面上下文，通常该参数值传入为this
	 * @param pageName
	 *            当前页面功能ID，通常该页面名称指定为该页面功能名称
	 */
	public static synchronized void onPageEnd(Context context, String pageName) {
		// Same argument rule as onPageStart: a null or empty name is refused, and there is no
		// stack check.
		if (context == null || null == pageName || "".equals(pageName)) {
			Utils.logger("e", "onPageEnd parame is null");
			return;
		}
		long currentTS = System.currentTimeMillis() / 1000;
		NeuDispatcher.getInstance().onPageEnd(context.getApplicationContext(), pageName,
				currentTS);
	}


	/**
	 * 此API接口提供对控件事件开始记数
	 * 
	 * @param context
	 *            当前Activity界面上下文，通常该参数值传入为this
	 * @param event_id
	 *            当前事件ID关键字，该参数可以为所点击控件的名称、ID等
	 * @param label
	 *            当前事件关键字详细信息，该参数可以为如所点击控件的内容等
	 */
	public static synchronized void onEventStart(Context context,
			String event_id, String label) {
		// The event id must be non-empty, while the label only has to be non-null, so "" is an
		// accepted label.
		if (context == null || null == event_id || "".equals(event_id)
				|| label == null) {
			Utils.logger("e", "onPageStart parame is null");
			return;
		}
		long currentTS = System.currentTimeMillis() / 1000;
		NeuDispatcher.getInstance().onEventStart(context.getApplicationContext(),
				event_id, label, currentTS);
	}


	/**
	 * 此API接口提供对控件事件结束记数
	 * 
	 * @param context
	 *            当前Activity界面上下文，通常该参数值传入为this
	 * @param event_id
	 *            当前事件ID关键字，该参数可以为所点击控件的名称、ID等
	 * @param label
	 *            当前事件关键字详细信息，该参数可以为如所点击控件的内容等
	 */
	public static synchronized void onEventEnd(Context context,
                                               String event_id, String label) {
		if (context == null || null == event_id || "".equals(event_id)
				|| label == null) {
			Utils.logger("e", "onPageEnd parame is null");
			return;
		}
		long currentTS = System.currentTimeMillis() / 1000;
		NeuDispatcher.getInstance().onEventEnd(context.getApplicationContext(),
				event_id, label, currentTS);
	}

	/**
	 * 此API接口已废弃 <code>deprecated</code>，改用<code>onEventStart</code>和<code>onEventEnd</code>代替
	 * 
	 * @param context
	 *            当前Activity界面上下文，通常该参数值传入为this
	 * @param event_id
	 *            当前事件ID关键字，该参数可以为所点击控件的名称、ID等
	 * @param label
	 *            当前事件关键字详细信息，该参数可以为如所点击控件的内容等
	 * @deprecated
	 */
	@Deprecated
	public static synchronized void onEvent(Context context, String event_id,
			String label) {
		// Same validation as onEventStart, but the event goes to the dispatcher's separate onEvent
		// entry with a single timestamp.
		if (context == null || null == event_id || "".equals(event_id)
				|| label == null) {
			Utils.logger("e", "onEvent parame is null");
			return;
		}
		long currentTS = System.currentTimeMillis() / 1000;
		NeuDispatcher.getInstance().onEvent(context.getApplicationContext(),
				event_id, label, currentTS);
	}

	/**
	 * 此API接口提供对应用的账户使用分析
	 * 
	 * @param context
	 *            当前Context上下文
	 * @param userName
	 *            当前登录用户ID
	 * @param accEncryption
	 *            标识userName是否加密
	 */
	public static synchronized void setAccount(Context context,
			String userName, boolean accEncryption) {
		// A context and a non-empty user name are required. accEncryption is passed through
		// untouched, and no timestamp is taken.
		if (context == null || null == userName || "".equals(userName)) {
			Utils.logger("e", "setAccount parame is null");
			return;
		}
		// The caller's context is forwarded as given, not converted to the application context.
		NeuDispatcher.getInstance().setAccount(context, userName, accEncryption);
	}

	/**
	 * 此API接口提供对应用的账户使用分析
	 * 
	 * @param userName
	 *            当前登录用户ID
	 * @param accEncryption
	 *            标识userName是否加密
	 */
	public static synchronized void setAccount(String userName,
			boolean accEncryption) {
		if (null == userName || "".equals(userName)) {
			Utils.logger("e",
					"setAccount parame is null");
			return;
		}
		// With no context argument, the SDK-wide context from NeuSdkApplication is used instead.
		Context context = NeuSdkApplication.neuSdkContext();
		NeuDispatcher.getInstance().setAccount(context, userName, accEncryption);
	}


	/**
	 * 此API接口标记应用退出，结束当前session
	 */
	public static synchronized void onExit() {
		// There is no argument check and no timestamp. The method sets both dispatcher flags and
		// asks MainService to record its last time. NotifyApp's background watcher calls this as
		// well.
		NeuDispatcher.firstLoadFlag = true;
		NeuDispatcher.isFromBk = true;
		MainService.getInstance().setLastTime();
	}

	/**
	 * 此API接口提供实时获取推荐结果，用于嵌入到App做推荐内容的展示
	 * 
	 * @param scenarioId
	 *            推荐场景ID，如"home_page"
	 * @param callback
	 *            获取结果后的进一步处理操作
	 */
	public static synchronized void queryRec(String scenarioId,
			RecResultCallback callback) {
		// A null or empty scenario id, or a null callback, aborts the query before any context is
		// fetched.
		if (scenarioId == null || null == callback
				|| "".equals(scenarioId)) {
			Utils.logger("e", "queryRec parame is null");
			return;
		}
		Context context = NeuSdkApplication.neuSdkContext();
		// The null item id is what separates a plain scenario query from queryRecByItem. Nothing
		// is returned here; any result reaches the caller only through the callback.
		NeuDispatcher.getInstance().doQueryRec(context, scenarioId, null,
				callback);
	}

	/**
	 * 此API接口提供实时获取推荐结果，用于嵌入到App做推荐内容的展示
	 * 
	 * @param scenarioId
	 *            推荐场景ID，如"item_page"
	 * @param itemId
	 *            指定推荐物品ID
	 * @param callback
	 *            获取结果后的进一步处理操作
	 */
	public static synchronized void queryRecByItem(String scenarioId,
			String itemId, RecResultCallback callback) {
		// Here the item id is mandatory too, so a null or "" item never reaches the dispatcher,
		// unlike queryRec, which sends null.
		if (scenarioId == null || null == callback
				|| "".equals(scenarioId) || itemId == null || "".equals(itemId)) {
			Utils.logger("e", "queryRec parame is null");
			return;
		}
		Context context = NeuSdkApplication.neuSdkContext();
		NeuDispatcher.getInstance().doQueryRec(context, scenarioId, itemId,
				callback);
	}

	/**
	 * 获取设备唯一ID
	 * 
	 * @param context
	 *            当前Context上下文
	 */
	public static String getUDID(Context context) {
		// Not synchronized. Each call builds a new DeviceInfoUtil for the given context and
		// returns its getUdidNew value.
		DeviceInfoUtil devUtil = new DeviceInfoUtil(context);
		String udid = devUtil.getUdidNew();
		return udid;
	}

	/**
	 * 获取推荐唯一用户ID：已设置账户时为账户，否则为设备唯一ID
	 * 
	 * @param context
	 *            当前Context上下文
	 */
	public static String getRecUID(Context context) {
		// Account first: a non-empty account from MainService for this context is returned as is.
		// A null or "" account falls back to the device id from getUdidNew.
		String recUID = MainService.getInstance().getAccount(context);
		if (TextUtils.isEmpty(recUID)) {
			DeviceInfoUtil devUtil = new DeviceInfoUtil(context);
			recUID = devUtil.getUdidNew();
		}
		return recUID;
	}

	/**
	 * 应用关键事件统计自定义
	 * 
	 * @param eventName
	 *            自定义行为名称,比如是用户浏览编辑等动作标识，用户可用来区分其它事件
	 * @param Attributes
	 *            自定义行为所涉及的内容信息，比如用的id标识等
	 * @param value
	 *            自定义行为所涉及对象，比如物品的价格等
	 */
	public static synchronized void eventCustom(String eventName) {
		// The short overloads supply no attributes and a value of 0, which reaches the dispatcher
		// as the string "0.0".
		eventCustom(eventName, null, 0.0);
	}

	public static synchronized void eventCustom(String eventName, double value) {
		eventCustom(eventName, null, value);
	}

	public static synchronized void eventCustom(String eventName,
			Map<String, Object> Attributes) {
		// The int literal 0 is widened to the double 0.0 when the four-argument form is chosen.
		eventCustom(eventName, Attributes, 0);
	}

	public static synchronized void eventCustom(String eventName,
			Map<String, Object> Attributes, double value) {
		// Only the event name is checked. Attributes may be null, and value may be any double,
		// including NaN, which is sent as "NaN".
		if (null == eventName || "".equals(eventName)) {
			Utils.logger("e", "eventCustom parame is null");
			return;
		}
		// A null attribute map is sent as the empty JSON object "{}", never as null.
		String atr = "{}";
		if (Attributes != null) {
			// JSONObject turns the map's entries into JSON, so a map {itemId=a1} serialises as
			// {"itemId":"a1"}.
			JSONObject jsonObject = new JSONObject(Attributes);
			atr = jsonObject.toString();
		}
		// The value travels as a string built by concatenation, so 12.5 becomes "12.5" and 3
		// becomes "3.0". The SDK-wide context is used because this method takes none.
		NeuDispatcher.getInstance().eventCustom(NeuSdkApplication.neuSdkContext(),
				eventName, atr, value + "", System.currentTimeMillis() / 1000);
	}

	/**
	 * 应用关键事件统计--浏览
	 * 
	 * @param itemId
	 *            用户浏览的物品id
	 * @param extAttributes
	 *            扩展行为所涉及的内容信息，比如用的id标识等
	 * @param value
	 *            扩展行为所涉及对象，比如物品的价格等
	 */
	public static synchronized void eventBrowse(String itemId) {
		// Every typed event overload ends in its four-argument form, which defaults missing extras
		// to null and value to 0.
		eventBrowse(itemId, null, 0);
	}

	public static synchronized void eventBrowse(String itemId,
			Map<String, Object> extAttributes) {
		eventBrowse(itemId, extAttributes, 0);
	}

	public static synchronized void eventBrowse(String itemId,
			Map<String, Object> extAttributes, double value) {
		if (null == itemId || "".equals(itemId)) {
			Utils.logger("e", "eventBrowse parame is null");
			return;
		}

		// The event name is fixed per method. Browse, download and favorite add only itemId; the
		// other typed events add a second or third key such as price, channel or modelId.
		String event = "BROWSE";
		// Keys and values are paired by array index, so key[i] is stored with kvalue[i].
		String[] key = { "itemId" };
		String[] kvalue = { itemId };
		// The caller's extras, possibly null, and the fixed pairs go to Utils.formatMap, and the
		// returned map is what eventCustom serialises.
		extAttributes = Utils.formatMap(extAttributes, key, kvalue);
		// Re-enters the class lock already held, then sends the event under the name BROWSE. The
		// name check in eventCustom always passes here.
		eventCustom(event, extAttributes, value);
	}

	/**
	 * 应用关键事件统计--加入购物车
	 * 
	 * @param itemId
	 *            用户浏览的物品id
	 * @param price
	 *            加车物品的价格
	 * @param extAttributes
	 *            扩展行为所涉及的内容信息，比如用的id标识等
	 * @param value
	 *            扩展行为所涉及对象，比如物品的价格等
	 */
	public static synchronized void eventCart(String itemId, double price) {
		eventCart(itemId, price, null, 0);
	}

	public static synchronized void eventCart(String itemId, double price,
			Map<String, Object> extAttributes) {
		eventCart(itemId, price, extAttributes, 0);
	}

	public static synchronized void eventCart(String itemId, double price,
			Map<String, Object> extAttributes, double value) {
		if (null == itemId || "".equals(itemId)) {
			Utils.logger("e", "eventCart parame is null");
			return;
		}

		String event = "CART";
		String[] key = { "itemId", "price" };
		// An Object array lets the double price sit beside the string id; it is autoboxed to
		// Double.
		Object[] kvalue = { itemId, price };
		extAttributes = Utils.formatMap(extAttributes, key, kvalue);
		eventCustom(event, extAttributes, value);
	}

	/**
	 * 应用关键事件统计--购买
	 * 
	 * @param itemId
	 *            用户购买的物品id
	 * @param price
	 *            购买物品的价格
	 * @param extAttributes
	 *            扩展行为所涉及的内容信息，比如用的id标识等
	 * @param value
	 *            扩展行为所涉及对象，比如物品的价格等
	 */
	public static synchronized void eventBuy(String itemId, double price) {
		eventBuy(itemId, price, null, 0);
	}

	public static synchronized void eventBuy(String itemId, double price,
			Map<String, Object> extAttributes) {
		eventBuy(itemId, price, extAttributes, 0);
	}

	public static synchronized void eventBuy(String itemId, double price,
			Map<String, Object> extAttributes, double value) {
		if (null == itemId || "".equals(itemId)) {
			Utils.logger("e", "eventBuy parame is null");
			return;
		}

		String event = "BUY";
		String[] key = { "itemId", "price" };
		// Same pairing as eventCart: itemId with the id and price with the boxed Double, sent
		// under BUY.
		Object[] kvalue = { itemId, price };
		extAttributes = Utils.formatMap(extAttributes, key, kvalue);
		eventCustom(event, extAttributes, value);
	}

	/**
	 * 应用关键事件统计--分享
	 * 
	 * @param itemId
	 *            用户分享的物品id
	 * @param channel
	 *            分享的渠道
	 * @param extAttributes
	 *            扩展行为所涉及的内容信息，比如用的id标识等
	 * @param value
	 *            扩展行为所涉及对象，比如物品的价格等
	 */
	public static synchronized void eventShare(String itemId, String channel) {
		eventShare(itemId, channel, null, 0);
	}

	public static synchronized void eventShare(String itemId, String channel,
			Map<String, Object> extAttributes) {
		eventShare(itemId, channel, extAttributes, 0);
	}

	public static synchronized void eventShare(String itemId, String channel,
			Map<String, Object> extAttributes, double value) {
		// Both item id and channel must be non-empty. Testing "".equals(channel) before the null
		// test is harmless, since equals on a literal returns false for null.
		if (null == itemId || "".equals(itemId) || "".equals(channel)
				|| null == channel) {
			Utils.logger("e", "eventShare parame is null");
			return;
		}

		String event = "SHARE";
		String[] key = { "itemId", "channel" };
		String[] kvalue = { itemId, channel };
		extAttributes = Utils.formatMap(extAttributes, key, kvalue);
		eventCustom(event, extAttributes, value);
	}

	/**
	 * 应用关键事件统计--下载
	 * 
	 * @param itemId
	 *            用户下载的物品id
	 * @param extAttributes
	 *            扩展行为所涉及的内容信息，比如用的id标识等
	 * @param value
	 *            扩展行为所涉及对象，比如物品的价格等
	 */
	public static synchronized void eventDownload(String itemId) {
		eventDownload(itemId, null, 0);
	}

	public static synchronized void eventDownload(String itemId,
			Map<String, Object> extAttributes) {
		eventDownload(itemId, extAttributes, 0);
	}

	public static synchronized void eventDownload(String itemId,
			Map<String, Object> extAttributes, double value) {
		if (null == itemId || "".equals(itemId)) {
			Utils.logger("e", "eventDOWNLOAD parame is null");
			return;
		}

		String event = "DOWNLOAD";
		String[] key = { "itemId" };
		// Download carries only the itemId pair, like browse and favorite.
		String[] kvalue = { itemId };
		extAttributes = Utils.formatMap(extAttributes, key, kvalue);
		eventCustom(event, extAttributes, value);
	}

	/**
	 * 应用关键事件统计--收藏
	 * 
	 * @param itemId
	 *            用户收藏的物品id
	 * @param extAttributes
	 *            扩展行为所涉及的内容信息，比如用的id标识等
	 * @param value
	 *            扩展行为所涉及对象，比如物品的价格等
	 */
	public static synchronized void eventFavorite(String itemId) {
		eventFavorite(itemId, null, 0);
	}

	public static synchronized void eventFavorite(String itemId,
			Map<String, Object> extAttributes) {
		eventFavorite(itemId, extAttributes, 0);
	}

	public static synchronized void eventFavorite(String itemId,
                                                  Map<String, Object> extAttributes, double value) {
		if (null == itemId || "".equals(itemId)) {
			Utils.logger("e", "eventFAVORITE parame is null");
			return;
		}

		String event = "FAVORITE";
		String[] key = { "itemId" };
		// Favorite carries only the itemId pair, sent under FAVORITE.
		String[] kvalue = { itemId };
		extAttributes = Utils.formatMap(extAttributes, key, kvalue);
		eventCustom(event, extAttributes, value);
	}

	/**
	 * 应用关键事件统计--评分
	 * 
	 * @param itemId
	 *            用户评分的物品id
	 * @param rating
	 *            评分 rating
	 * @param extAttributes
	 *            扩展行为所涉及的内容信息，比如用的id标识等
	 * @param value
	 *            扩展行为所涉及对象，比如物品的价格等
	 */
	public static synchronized void eventRate(String itemId, double rating) {
		eventRate(itemId, rating, null, 0);
	}

	public static synchronized void eventRate(String itemId, double rating,
			Map<String, Object> extAttributes) {
		eventRate(itemId, rating, extAttributes, 0);
	}

	public static synchronized void eventRate(String itemId, double rating,
			Map<String, Object> extAttributes, double value) {
		if (null == itemId || "".equals(itemId)) {
			Utils.logger("e", "eventRATE parame is null");
			return;
		}

		String event = "RATE";
		String[] key = { "itemId", "rating" };
		// The rating is stored as a boxed Double under key "rating". The separate value argument
		// is still sent on its own as the event value.
		Object[] kvalue = { itemId, rating };
		extAttributes = Utils.formatMap(extAttributes, key, kvalue);
		eventCustom(event, extAttributes, value);
	}

	/**
	 * 应用关键事件统计--搜索
	 * 
	 * @param itemId
	 *            搜索结果中用户点击的物品id
	 * @param keyword
	 *            搜索的关键字
	 * @param extAttributes
	 *            扩展行为所涉及的内容信息，比如用的id标识等
	 * @param value
	 *            扩展行为所涉及对象，比如物品的价格等
	 */
	public static synchronized void eventSearch(String itemId, String keyword) {
		eventSearch(itemId, keyword, null, 0);
	}

	public static synchronized void eventSearch(String itemId, String keyword,
			Map<String, Object> extAttributes) {
		eventSearch(itemId, keyword, extAttributes, 0);
	}

	public static synchronized void eventSearch(String itemId, String keyword,
			Map<String, Object> extAttributes, double value) {
		// Search needs a clicked item id as well as the keyword, so a search with no clicked item
		// is refused here.
		if (null == itemId || "".equals(itemId) || null == keyword
				|| "".equals(keyword)) {
			Utils.logger("e", "eventSEARCH parame is null");
			return;
		}

		String event = "SEARCH";
		String[] key = { "itemId", "keyword" };
		String[] kvalue = { itemId, keyword };
		extAttributes = Utils.formatMap(extAttributes, key, kvalue);
		eventCustom(event, extAttributes, value);
	}

	/**
	 * 应用关键事件统计-推荐相关--推荐展示
	 * 
	 * @param itemId
	 *            推荐展示的物品id
	 * @param modelId
	 *            此次推荐的模型id
	 * @param scenariold
	 *            此次推荐所在的场景id
	 * @param extAttributes
	 *            扩展行为所涉及的内容信息，比如用的id标识等
	 * @param value
	 *            扩展行为所涉及对象，比如物品的价格等
	 */
	public static synchronized void eventRecDisplay(String itemId,
			String modelId, String scenariold) {
		eventRecDisplay(itemId, modelId, scenariold, null, 0);
	}

	public static synchronized void eventRecDisplay(String itemId,
			String modelId, String scenariold,
			Map<String, Object> extAttributes) {
		eventRecDisplay(itemId, modelId, scenariold, extAttributes, 0);
	}

	public static synchronized void eventRecDisplay(String itemId,
			String modelId, String scenariold,
			Map<String, Object> extAttributes, double value) {
		// All three ids are required and must be non-empty; any null or "" among them drops the
		// event.
		if (null == itemId || "".equals(itemId) || null == modelId
				|| "".equals(modelId) || null == scenariold
				|| "".equals(scenariold)) {
			Utils.logger("e", "eventREC_DISPLAY parame is null");
			return;
		}

		String event = "REC_DISPLAY";
		// The scenario key is the literal "scenariold", spelled as the parameter, and that exact
		// string is handed to formatMap.
		String[] key = { "itemId", "modelId", "scenariold" };
		String[] kvalue = { itemId, modelId, scenariold };
		extAttributes = Utils.formatMap(extAttributes, key, kvalue);
		eventCustom(event, extAttributes, value);
	}

	/**
	 * 应用关键事件统计-推荐相关--推荐点击
	 * 
	 * @param itemId
	 *            推荐展示中用户点击的物品id
	 * @param modelId
	 *            此次推荐的模型id
	 * @param scenariold
	 *            此次推荐所在的场景id
	 * @param extAttributes
	 *            扩展行为所涉及的内容信息，比如用的id标识等
	 * @param value
	 *            扩展行为所涉及对象，比如物品的价格等
	 */
	public static synchronized void eventRecClick(String itemId,
			String modelId, String scenariold) {
		eventRecClick(itemId, modelId, scenariold, null, 0);
	}

	public static synchronized void eventRecClick(String itemId,
			String modelId, String scenariold,
			Map<String, Object> extAttributes) {
		eventRecClick(itemId, modelId, scenariold, extAttributes, 0);
	}

	public static synchronized void eventRecClick(String itemId,
			String modelId, String scenariold,
			Map<String, Object> extAttributes, double value) {
		if (null == itemId || "".equals(itemId) || null == modelId
				|| "".equals(modelId) || null == scenariold
				|| "".equals(scenariold)) {
			Utils.logger("e", "eventREC_CLICK parame is null");
			return;
		}

		String event = "REC_CLICK";
		// REC_CLICK uses the same three keys as REC_DISPLAY, so the two events differ only by
		// name.
		String[] key = { "itemId", "modelId", "scenariold" };
		String[] kvalue = { itemId, modelId, scenariold };
		extAttributes = Utils.formatMap(extAttributes, key, kvalue);
		eventCustom(event, extAttributes, value);
	}

}
