/*
 * Keeps a process-wide stack of open activities, with the most recently added on top, and finishes
 * them all on exit. Every stack access is synchronized on the single instance returned by
 * getAppManager.
 */
package com.neusoft.nmaf.common;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理：创建时入栈、销毁时出栈，栈顶为当前Activity；AppExit关闭全部Activity
 */
public class NMafAppManager {

	private static NMafAppManager instance = null;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private NMafAppManager() {
	}

	public static synchronized NMafAppManager getAppManager() {
		if (instance == null) {
			instance = new NMafAppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 栈顶的Activity，栈为空时返回null */
	public synchronized Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 当前所有Activity(副本) */
	public synchronized List<Activity> getAllActivity() {
		return new ArrayList<Activity>(activityStack);
	}

	private synchronized void finishAllActivity() {
		// Iterates over a copy, so removals from the stack during finish calls cannot disturb the
		// loop. Activities already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出应用：关闭所有Activity；isBackground为false时同时结束进程
	 */
	public void AppExit(Context context, Boolean isBackground) {
		finishAllActivity();
		// With isBackground false, the process ends right after the activities are asked to
		// finish.
		if (!isBackground) {
			System.exit(0);
		}
	}
}
