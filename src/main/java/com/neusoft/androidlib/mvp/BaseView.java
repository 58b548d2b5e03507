package com.neusoft.androidlib.mvp;

/**
 * 各View接口应实现的通用接口
 */
public interface BaseView {

	/**
	 * 隐藏Progress
	 */
	void hideLoading(boolean clearPage);

	/**
	 *  显示Progress
	 */
	 void showLoading(boolean blockInput);
}
