/*
 * Shows the feed list by placing a FeedListFragment into the fragment_content container of the
 * activity_feed_list layout.
 */
package com.neusoft.snap.activities.feed;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;
import com.neusoft.snap.fragments.FeedListFragment;

/**
 * 信息Activity
 * 
 */
public class FeedListActivity extends NmafFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_list);
        // On recreation the fragment manager restores the fragment added earlier, so adding
        // another one here would stack a duplicate on top of it.
        if (savedInstanceState != null) {
            return;
        }
        // 实例化信息列表页面
        FeedListFragment fragment = new FeedListFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 填充fragment到指定控件
        fragmentTransaction.add(R.id.fragment_content, fragment);
        fragmentTransaction.commit();


    }
}
