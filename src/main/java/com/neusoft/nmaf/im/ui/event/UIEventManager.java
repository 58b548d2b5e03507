/*
 * Keeps, for each event type, the dispatchers registered for it, and hands each broadcast event to
 * them on the main thread. register and unregister change the table under this object's lock.
 * broadcast reads the list for one type under the same lock, then walks it outside the lock. The
 * callback helpers use the same main-thread rule to run a callback's onSuccess or onError, and
 * they drop a null callback. Calls made on the main thread run at once, before the call returns;
 * calls from other threads only queue the work.
 */
package com.neusoft.nmaf.im.ui.event;

import android.os.Handler;
import android.os.Looper;

import com.neusoft.nmaf.im.SnapCallBack;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UI事件管理：按事件类型登记UIEventDispatcher，广播的事件在主线程上交给登记了该类型的每个处理者
 */
public class UIEventManager {

	/**
	 * Created lazily by the synchronized getInstance, so two threads cannot build two instances.
	 */
	private static UIEventManager instance = null;

	/**
	 * Guarded by this object's lock; each list is copy-on-write, so broadcast can iterate a
	 * snapshot without the lock while register or unregister change it, with no
	 * ConcurrentModificationException.
	 */
	private final Map<UIEventType, List<UIEventDispatcher>> dispatchers =
			new EnumMap<UIEventType, List<UIEventDispatcher>>(UIEventType.class);

	/**
	 * Bound to the main looper, so posted runnables run on the main thread whatever thread created
	 * the manager.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private UIEventManager() {
	}

	public static synchronized UIEventManager getInstance() {
		if (instance == null) {
			instance = new UIEventManager();
		}
		return instance;
	}

	/** 该类(含父类)中是否有@UIEventHandler标注的方法 */
	public boolean canHandleUIEvent(Class<?> clazz) {
		// True when the lookup finds at least one marked method.
		return !UIEventDispatcher.findHandlerMethods(clazz).isEmpty();
	}

	public synchronized void register(Collection<UIEventType> types, UIEventDispatcher dispatcher) {
		for (UIEventType type : types) {
			List<UIEventDispatcher> list = dispatchers.get(type);
			if (list == null) {
				list = new CopyOnWriteArrayList<UIEventDispatcher>();
				dispatchers.put(type, list);
			}
			// A dispatcher appears at most once per type, so registering it twice does not deliver
			// an event twice.
			if (!list.contains(dispatcher)) {
				list.add(dispatcher);
			}
		}
	}

	public synchronized void unregister(UIEventDispatcher dispatcher) {
		// Removes the dispatcher from every type; lists left empty stay in the map.
		for (List<UIEventDispatcher> list : dispatchers.values()) {
			list.remove(dispatcher);
		}
	}

	/** 在主线程上把事件交给登记了该类型的处理者 */
	public void broadcast(final UIEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<UIEventDispatcher> list;
				// Only the lookup holds the lock, so other threads calling register or unregister
				// are not held up while handlers run.
				synchronized (UIEventManager.this) {
					list = dispatchers.get(event.getType());
				}
				// No dispatcher was ever registered for this type.
				if (list == null) {
					return;
				}
				for (UIEventDispatcher dispatcher : list) {
					dispatcher.dispatch(event);
				}
			}
		});
	}

	/** 在主线程上执行；当前已在主线程时立即执行 */
	public void runOnUiThread(Runnable runnable) {
		// Comparing loopers tells whether the caller is on the main thread; a thread without a
		// looper gets null and so posts.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	public void sendSuccessCallBack(final SnapCallBack callBack, final Object data) {
		if (callBack == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(data);
			}
		});
	}

	public void sendErrorCallBack(final SnapCallBack callBack, final int errorCode, final String message) {
		if (callBack == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callBack.onError(errorCode, message);
			}
		});
	}
}
