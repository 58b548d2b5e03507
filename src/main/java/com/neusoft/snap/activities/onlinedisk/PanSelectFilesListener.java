/*
 * Callback for delivering cloud files picked in a chain of picker activities. Implementations get
 * the selection and the open activities through onSaveDatas, and may use the two helpers to close
 * the chain or reach its newest activity.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Activity;

import com.neusoft.snap.vo.FileVO;

import java.util.List;

/**
 *
 * @ClassName: PanSelectFilesListener
 * @Description: 选取云文件分发的事件监听抽象类
 */

public abstract class PanSelectFilesListener {
    /**
     * @Title: onSaveDatas
     * @Description: 获取结果
     */
    public abstract void onSaveDatas(List<FileVO> selectedFiles,List<Activity> activitys);

    /**
     * @Title: finishAllActivity
     * @Description: 关闭Activity集合中全部Activity的方法
     * @param activitys
     */
    protected void finishAllActivity(List<Activity> activitys) {
        // Finishes from the last element to the first, then clears the list so it cannot finish
        // them twice. A null list is ignored.
        if (activitys != null) {
            for (int i = activitys.size() - 1; i >= 0; i--) {
                Activity acy = activitys.get(i);
                acy.finish();
            }
            activitys.clear();
        }
    }

    /**
     *
     * @Title: getTopActivity
     * @Description: 获取栈顶的Activity
     * @param activitys
     * @return
     */
    protected Activity getTopActivity(List<Activity> activitys) {
        // The last element counts as the top. A null or empty list returns null.
        if (activitys != null && activitys.size() > 0) {
            Activity topActivity = activitys.get(activitys.size() - 1);
            return topActivity;
        }
        return null;
    }
}
