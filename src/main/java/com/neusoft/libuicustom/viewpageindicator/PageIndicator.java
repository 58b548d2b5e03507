/*
 * Indicator contract that listens to page changes, binds to a ViewPager with an optional start
 * position, and forwards page events to another listener.
 */
package com.neusoft.libuicustom.viewpageindicator;

import android.support.v4.view.ViewPager;

/**
 * ViewPage Indicator
 *
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);
	void setViewPager(ViewPager view, int initialPosition);
	void setCurrentItem(int item);
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	void notifyDataSetChanged();

}
