/*
 * Shows one text tab per ViewPager page in a horizontally scrolling row and keeps tab and page in
 * step both ways. A tab click sets the pager's current item. The pager's onPageSelected then calls
 * setCurrentItem, which recolors the tabs and scrolls the selected one toward the center.
 * setViewPager must come first, because the tab rebuild and setCurrentItem use the bound pager.
 * Page-change events are passed on to a listener set through setOnPageChangeListener.
 */
package com.neusoft.libuicustom.viewpageindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签页指示器：按 ViewPager 适配器的页标题（和 IconPagerAdapter 的图标）排出一行标签，
 * 点击标签切换页面，当前页标签高亮并滚动到可见。
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#E53935");

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedTabIndex;

    /**
     * Each tab's tag holds its page index, set when the tabs are built, so one listener serves
     * every tab.
     */
    private final OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            int newSelected = (Integer) view.getTag();
            mViewPager.setCurrentItem(newSelected);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        // All tabs live in this single row, and the scroll view scrolls it when the tabs are wider
        // than the view.
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing. A new pager replaces the old one's
        // registration, and a pager without an adapter is rejected before the new pager is stored.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        // 12 dp of horizontal padding, converted to pixels for the current screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setTag(i);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes empty text, so the tab still exists and can show just its icon.
            tab.setText(title == null ? "" : title);
            if (iconAdapter != null && iconAdapter.getIconResId(i) != 0) {
                // Nonzero icon ids are drawn above the text.
                tab.setCompoundDrawablesWithIntrinsicBounds(0, iconAdapter.getIconResId(i), 0, 0);
            }
            tab.setOnClickListener(mTabClickListener);
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the selection within the new page count. With 5 pages and tab 4 selected,
        // shrinking to 3 pages selects tab 2; with no pages the index becomes -1 and no tab is
        // highlighted.
        if (mSelectedTabIndex >= adapter.getCount()) {
            mSelectedTabIndex = adapter.getCount() - 1;
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView child = (TextView) mTabLayout.getChildAt(i);
            boolean selected = i == item;
            child.setSelected(selected);
            child.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            if (selected) {
                final View tab = child;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the tab's position is read later rather than during this call.
                        // Subtracting half the spare width centers the tab: left 500 and width 100
                        // in a 400-wide view scroll to 350.
                        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Stores an outside listener; the indicator itself stays registered on the pager and
        // passes each event on.
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the tabs before forwarding, so the outside listener sees the new selection
        // already shown.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
