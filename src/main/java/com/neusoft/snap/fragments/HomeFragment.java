/*
 * Builds a tabbed home screen from a list of title/URL tabs and places one child fragment per tab
 * in a pager that drives a tab indicator. The list comes from the user profile, or from the
 * built-in title and URL arrays when the profile has none. A page-change listener records the
 * previous and current positions and tells a web page to load when it is selected. refreshData
 * uses those two positions to re-select a tab, stepping back to the previous one when the current
 * tab's url is "organization" or "shequ".
 */
package com.neusoft.snap.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.libuicustom.viewpageindicator.TabPageIndicator;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.snap.views.UnScrollViewPager;
import com.neusoft.snap.vo.HomeTabVO;

import java.util.ArrayList;

public class HomeFragment extends NmafBaseFragment {

    private UnScrollViewPager mViewPager;
    private TabPageIndicator mIndicator;
    /**
     * Parallel to mUrlArr by index: the fallback pairs title i with URL i and loops over this
     * array's length, so mUrlArr needs at least as many entries.
     */
    private String[] mTitleArr = {"艺讯", "艺论", "文联组织机构", "知识社区", "文艺资源库","文艺人才库"};
    private String[] mUrlArr = {"http://portal.example/microinfo/index/%E8%89%BA%E8%AE%AF?groupId=zgwl.microinfo", "http://portal.example/microinfo/index/%E8%89%BA%E8%AE%BA?groupId=zgwl.microinfo", "organization","shequ","http://library.example","http://talent.example"};

    /**
     * Kept across view recreation and filled only while empty, so a second onCreateView reuses the
     * same fragment instances instead of building new ones.
     */
    private ArrayList<Fragment> mFragList = new ArrayList<>();
    private ArrayList<HomeTabVO> mTabList;
    private FragmentManager mFragManager;
    /**
     * Both start at 0 and are updated only by onPageSelected; lastPos holds the position that was
     * selected before the latest change.
     */
    private int lastPos = 0;
    private int selectedPos = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_fragment, container, false);
        mViewPager = (UnScrollViewPager) view.findViewById(R.id.home_viewpager);
        mIndicator = (TabPageIndicator) view.findViewById(R.id.home_indicator);
        // Must run after the pager and indicator are looked up, because initData attaches the
        // adapter and listener to them.
        initData();
        return view;
    }

    /**
     * Example: the user is on tab 1 and selects tab 2, whose url is "organization", giving lastPos
     * 1 and selectedPos 2; refreshData then sets the indicator back to 1. Any exception, such as
     * an index outside mTabList, is caught and printed.
     */
    public void refreshData() {
        try {
            HomeTabVO homeVO = mTabList.get(selectedPos);
            if(homeVO != null){
                if (TextUtils.equals(homeVO.url, "organization") || TextUtils.equals(homeVO.url, "shequ"))
                    mIndicator.setCurrentItem(lastPos);
                else
                    mIndicator.setCurrentItem(selectedPos);
            }else{
                // A null entry at selectedPos keeps the current selection.
                mIndicator.setCurrentItem(selectedPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // A non-empty profile list takes precedence; the built-in arrays are used only when it is
        // null or empty.
        mTabList = UserProfileManager.getInstance().getWenLianHomeTab();
        if (mTabList == null || mTabList.isEmpty()) {
            mTabList = new ArrayList<>();
            for (int i = 0; i < mTitleArr.length; i++) {
                HomeTabVO tabVO = new HomeTabVO();
                tabVO.title = mTitleArr[i];
                tabVO.url = mUrlArr[i];
                mTabList.add(tabVO);
            }
        }
        // Pages are added through the child manager, so they belong to this fragment rather than
        // to the activity.
        mFragManager = getChildFragmentManager();

        if (mFragList.isEmpty())
            initFragments();

        // getItem returns the prebuilt instances from mFragList instead of creating new ones.
        // Counts come from mFragList and titles from mTabList, which have the same length because
        // initFragments adds exactly one fragment per tab.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(mFragManager) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return super.instantiateItem(container, position);
            }

            @Override
            public Fragment getItem(int position) {
                return mFragList.get(position);
            }

            @Override
            public int getCount() {
                return mFragList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabList.get(position).title;
            }
        });
        // Attached after the adapter is set, so the indicator can read page titles and the page
        // count from it.
        mIndicator.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The old position is saved before selectedPos is overwritten; the reverse order
                // would make both fields equal.
                lastPos = selectedPos;
                selectedPos = position;
                Fragment fragment = mFragList.get(position);
                if (fragment instanceof WebFragment) {
                    WebFragment webFragment = (WebFragment) fragment;
                    webFragment.setCurrIndex(position);
                    // initFragments gives each web fragment its own list index, which is also its
                    // pager position, so the web page is loaded when its tab is selected.
                    if(position == webFragment.getFragmentIndex()){
                        ((WebFragment) fragment).initData();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds one fragment per tab, in tab order, so fragment i sits at pager position i.
     */
    private void initFragments() {
        int length = mTabList.size();
        for (int i = 0; i < length; i++) {
            HomeTabVO homeVO = mTabList.get(i);
            // A "work" tab becomes a task page only for a logged-in user; when logged out it
            // becomes a web page with "work" as its URL.
            if (TextUtils.equals(homeVO.url, "work") && ImHelper.isLogin()) {
                TaskFragment taskFragment = new TaskFragment();
                mFragList.add(taskFragment);
            } else {
                WebFragment webFragment = new WebFragment();
                webFragment.setUrl(homeVO.url);
                webFragment.setTitle(homeVO.title);
                webFragment.setFragmentIndex(i);
                mFragList.add(webFragment);
            }
        }
    }
}
