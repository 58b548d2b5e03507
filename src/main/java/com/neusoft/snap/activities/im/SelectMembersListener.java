/*
 * Abstract callback that receives the chosen contacts together with the list of activities opened
 * during selection. Subclasses implement onSaveDatas and can use the helpers to close those
 * activities or read the last one.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;

import com.neusoft.snap.vo.SelectBaseVO;

import java.util.List;

/**
 * @description 获取选择联系人
 */
public abstract class SelectMembersListener {

    /**
     * 获取选择的Bean
     *
     * @param list
     * @param activitys
     */
    public abstract void onSaveDatas(List<SelectBaseVO> list, List<Activity> activitys);

    protected void finishAllActivity(List<Activity> activitys) {
        if (null != activitys) {
            // Finishes from the last entry to the first, then clears the list so it cannot be
            // finished twice. A null list is ignored.
            for (int i = activitys.size() - 1; i >= 0; i--) {
                Activity acy = activitys.get(i);
                acy.finish();
            }
            activitys.clear();
        }
    }

    protected Activity getTopActivity(List<Activity> activitys) {
        if (null != activitys && activitys.size() > 0) {
            Activity topActivity = activitys.get(activitys.size() - 1);
            return topActivity;
        } else {
            return null;
        }
    }
}
