/*
 * Holds the arguments of one analytics call, captured at construction, and replays them in run()
 * as a single MainService call chosen by flag. The context, fragment and object are held weakly,
 * so run() first checks that at least one is still reachable. The first constructor fills the
 * eventId, map and value that flag 8 reads; the second fills the name, label and references that
 * the other flags read.
 */
package com.neusoft.sdk;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * 数据分析方法的主入口
 * 
 * 
 */
public class DispatcherThread {
	private long startTime;
	private long endTime;
	private String name;
	private WeakReference<Context> contextRef;
	/**
	 * Set to an empty reference here so that run() can call get() without a null check when the
	 * first constructor, which leaves it unset, is used.
	 */
	private WeakReference<Fragment> fragmentRef = new WeakReference<Fragment>(null);
	private WeakReference<Object> objectRef = new WeakReference<Object>(null);
	private int flag = -1;
	private boolean isStartMethod = true;
	private int num = -1;
	private String lable;
	private String eventId;
	private String map;
	private String value= "0";

	public DispatcherThread(long start, long end, Context context, int flag,
			boolean isStart, int num, String eventId, String map,
			String value) {
		this.startTime = start;
		this.endTime = end;
		this.contextRef = new WeakReference<Context>(context);
		this.flag = flag;
		this.isStartMethod = isStart;
		this.num = num;
		this.eventId = eventId;
		this.map = map;
		this.value = value;
	}

	/**
	 * event，activity，fragment分析构造方法
	 * 
	 * @param start
	 *            ,开始时间，
	 * @param end
	 *            ，结束时间，
	 * @param context
	 *            (为空时候传null)
	 * @param fragment
	 *            (为空时候传null)
	 * @param object
	 *            (为空时候传null)
	 * @param flag
	 *            ,标志位0为基本统计，1为独立activity，2为fragment，3为Object
	 * @param isStart
	 *            ,区分开始或者结束方法，true为开始，false为结束
	 * @param name
	 *            ,独立activity或者fragment名称
	 * @param num
	 *            ,事件统计数
	 * @param lable
	 *            ,事件统计标签
	 */
	public DispatcherThread(long start, long end, Context context,
			Fragment fragment, Object object, int flag, boolean isStart,
			String name, int num, String lable) {
		this.startTime = start;
		this.endTime = end;

		this.contextRef = new WeakReference<Context>(context);

		this.fragmentRef = new WeakReference<Fragment>(fragment);

		this.objectRef = new WeakReference<Object>(object);
		this.flag = flag;
		this.isStartMethod = isStart;
		this.name = name;
		this.num = num;
		this.lable = lable;
	}

	public void run() {
		// Dispatch needs a reachable target, a positive start or end time and a positive flag; for
		// example, flag 5 with start 1200 and end 0 passes, while flag 5 with both times 0 falls
		// to the else branch and sends nothing.
		if ((contextRef.get() != null || fragmentRef.get() != null || objectRef
				.get() != null)
				&& (startTime > 0 || endTime > 0)
				&& flag > 0) {
			// Flags 1 to 3 pass the context, fragment or object reference in turn; isStartMethod
			// picks onResume with startTime or onPause with endTime.
			if (flag == 1) {
				// activity开始或者结束
				if (isStartMethod) {
					MainService.getInstance().onResume(contextRef.get(),
							startTime, name);
				} else {
					MainService.getInstance().onPause(contextRef.get(), endTime,
							name);
				}
			} else if (flag == 2) {
				// fragment开始或者结束
				if (isStartMethod) {
					MainService.getInstance().onResume(fragmentRef.get(),
							startTime, name);
				} else {
					MainService
							.getInstance()
							.onPause(fragmentRef.get(), endTime,
									name);
				}
			} else if (flag == 3) {
				// object开始或者结束
				if (isStartMethod) {
					MainService.getInstance().onResume(objectRef.get(),
							startTime, name);
				} else {
					MainService.getInstance().onPause(objectRef.get(), endTime,
							name);
				}
			} else if (flag == 4) {
				// 独立页面统计
				if (isStartMethod) {
					MainService.getInstance().onPageStart(contextRef.get(),
							name, startTime);
				} else {
					MainService.getInstance().onPageEnd(contextRef.get(), name,
							endTime);
				}
			} else if (flag == 5) {
				// 事件统计开始或者结束
				if (isStartMethod) {
					MainService.getInstance().onEventStart(contextRef.get(),
							name, lable, startTime);
				} else {
					MainService.getInstance().onEventEnd(contextRef.get(), name,
							lable, endTime);
				}
			} else if (flag == 6) {
				// 累计事件统计
				if (num > 0) {
					MainService.getInstance().onEvent(contextRef.get(), name,
							lable, endTime, num);
				}
			} else if (flag == 8) {
				// 用户自定义事件收集
				MainService.getInstance().eventCustom(
						contextRef.get(),eventId, map, value, endTime);
			}
		} else {
			// Flag 7 is handled only in this branch, so setAccount runs only when startTime and
			// endTime are both zero or negative; with a positive time the first branch matches no
			// flag and nothing is sent.
			if ((contextRef.get() != null || fragmentRef.get() != null || objectRef
					.get() != null) && flag == 7) {
				// setAccount
				MainService.getInstance().setAccount(contextRef.get(), name);
			}
		}
	}
}
