/*
 * Auto-advancing image banner: a ViewPager shows one ImageView per ADInfo, with a row of dots at
 * the bottom marking the selected page. startImageCycle posts a runnable on the main looper that
 * advances one page, wrapping to the first, and reposts itself every CYCLE_DELAY ms while mCycling
 * is set. A touch cancels the pending advance, and lifting the finger restarts the full delay.
 * Image loading and clicks are handed to the ImageCycleViewListener passed with the data.
 */
package com.neusoft.snap.views.bannerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 轮播图：ViewPager 显示各张图片，底部圆点指示当前页，startImageCycle 后每 3 秒自动翻页，
 * 手指按住时暂停；点击图片回调 ImageCycleViewListener。
 */
public class ImageCycleView extends FrameLayout {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long CYCLE_DELAY = 3000;

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView, DisplayImageOptions options);

        void onImageClick(ADInfo info, int position, View imageView);
    }

    private final ViewPager mViewPager;
    private final LinearLayout mDotGroup;
    private final ArrayList<ADInfo> mInfoList = new ArrayList<ADInfo>();
    private ImageCycleViewListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mCycling;
    /**
     * Shared by every URL load handed to the listener, asking for both memory and disk caching.
     */
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    private final Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mInfoList.size() > 1) {
                // Wraps after the last page: with 3 items, page 2 moves to 0. With 0 or 1 items,
                // nothing moves but the loop continues.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mInfoList.size(), true);
            }
            // Checked after the move, so pushImageCycle stops the chain at the next run even if a
            // post was already queued.
            if (mCycling) {
                mHandler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDotGroup = new LinearLayout(context);
        int padding = dp(6);
        mDotGroup.setPadding(padding, padding, padding, padding);
        addView(mDotGroup, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with both swipes and automatic turns.
                updateDots(position);
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener listener) {
        mListener = listener;
        // Copies the caller's list, so later changes to it do not affect the adapter; null yields
        // an empty banner.
        mInfoList.clear();
        if (infoList != null) {
            mInfoList.addAll(infoList);
        }
        mDotGroup.removeAllViews();
        // One 7 dp dot with 3 dp side margins per item, rebuilt from scratch on each call.
        for (int i = 0; i < mInfoList.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            mDotGroup.addView(dot, lp);
        }
        // A fresh adapter starts at page 0, which is why dot 0 is selected here.
        mViewPager.setAdapter(new CyclePagerAdapter());
        updateDots(0);
    }

    private void updateDots(int selected) {
        for (int i = 0; i < mDotGroup.getChildCount(); i++) {
            // Selected dot is opaque white and the others translucent white; a new drawable is
            // built per dot on every page change.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == selected ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            mDotGroup.getChildAt(i).setBackgroundDrawable(circle);
        }
    }

    public void startImageCycle() {
        // Cancels any queued run first, so repeated starts keep only one chain of posts.
        pushImageCycle();
        mCycling = true;
        mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
    }

    public void pushImageCycle() {
        mCycling = false;
        mHandler.removeCallbacks(mCycleRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Pressing pauses cycling by removing the queued run, while mCycling stays as it was.
            mHandler.removeCallbacks(mCycleRunnable);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mCycling) {
            mHandler.removeCallbacks(mCycleRunnable);
            // On release, restarts with a full delay only if cycling is on, so the page does not
            // turn right after the finger lifts.
            mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
        }
        return super.dispatchTouchEvent(ev);
    }

    private class CyclePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mInfoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ADInfo info = mInfoList.get(position);
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A local resource id wins over the URL; without one, loading is delegated to the
            // listener and nothing shows if it is null.
            if (info.getImageId() != 0) {
                imageView.setImageResource(info.getImageId());
            } else if (mListener != null) {
                mListener.displayImage(info.getUrl(), imageView, mOptions);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Reports the adapter position and view captured when this page was
                        // created.
                        mListener.onImageClick(info, position, imageView);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are created per position and discarded on destroy, with no reuse.
            container.removeView((View) object);
        }
    }
}
