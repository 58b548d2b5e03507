/*
 * Stores the options of a member picker as Intent extras: minimum and maximum counts, an excluded
 * id list, and select, add-friend and forward mode flags. It copies the shared options from one
 * Intent to the next as the picker moves through nested screens. It also keeps process-wide static
 * state: an ordered list of picker activities, a current group id and a single selection listener.
 * When the save button is pressed, doOnSaveBtnClick checks the selection size against the minimum
 * and either passes the list and the activity list to the listener or shows a toast.
 * finishAllActivity later closes the recorded activities and empties the list.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人的帮助类
 *
 */
public class SelectMembersUtils {
    public final static String EXTRA_KEY_SELECT_USER_IDS = "mySelectUserIds";
    public final static String GROUP_ID = "groupId";

    public final static String EXTRA_KEY_SELECT_USER_VOS = "mySelectUserVOs";

    /**
     * 设置标题的key
     */
    public final static String EXTRA_KEY_TITLE = "myTitle";

    /**
     * 设置不显示哪些userid key
     */
    public final static String EXTRA_KEY_EXCLUDE_USER_IDS = "myExcludeUserIds";

    /**
     * 设置要选择的人数范围，默认至少最小为1人,最大为系统所允许的最大值
     */
    public final static String EXTRA_KEY_MIN_SELECT_MEMBERS = "myMinSelectMembers";

    /**
     * 设置要选择的人数范围，默认至少最小为1人,最大为系统所允许的最大值
     */
    public final static String EXTRA_KEY_MAX_SELECT_MEMBERS = "myMaxSelectMembers";

    /**
     * 加入群聊界面
     */
    public final static String EXTRA_KEY_SELECT_MODE = "mySelectMode";

    /**
     * 加好友列表
     */
    public final static String EXTRA_KEY_ADD_FRIEND_MODE = "myAddFriendtMode";

    /**
     * 转发消息列表
     */
    public final static String EXTRA_KEY_FORWARD_MODE = "forwordMode";

    /**
     * 当前群组Id
     */
    public static String groupId=null;

    public static final int MSG_GROUP_CHANGE_INFO=11;

    /**
     * 得到设置的最大选择人数
     *
     * @param needSetIntent
     * @return
     */
    public static int getMaxSelectMembers(Intent needSetIntent) {
        // An absent extra gives Integer.MAX_VALUE, so an unset maximum means no upper limit; a
        // null Intent throws here because there is no null check.
        return needSetIntent.getIntExtra(EXTRA_KEY_MAX_SELECT_MEMBERS, Integer.MAX_VALUE);
    }

    /**
     * 是否是单选用户模式
     * @param needSetIntent
     * @return
     */
    public static boolean isSingleSelect(Intent needSetIntent){
        int selectMembers = getMaxSelectMembers(needSetIntent);
        // Only an explicit maximum of exactly 1 counts as single select; an unset maximum
        // (MAX_VALUE) gives false.
        return (selectMembers == 1);
    }

    /**
     * 得到设置的最小选择人数
     *
     * @param needSetIntent
     * @return
     */
    public static int getMinSelectMembers(Intent needSetIntent) {
        // An absent extra gives 1, so at least one member is required by default.
        return needSetIntent.getIntExtra(EXTRA_KEY_MIN_SELECT_MEMBERS, 1);
    }

    /**
     * 设置最小选择人数
     *
     * @param needSetIntent
     * @param min
     */
    public static void setMinSelectMembers(Intent needSetIntent, int min) {
        if (needSetIntent != null) {
            needSetIntent.putExtra(EXTRA_KEY_MIN_SELECT_MEMBERS, min);
        }
    }

    /**
     * 加入群聊界面时，设置成选人模式
     *
     * @return
     */
    public static boolean isSelectMemberMode(Intent needDetectIntent) {
        // The mode counts as set whenever NMafStringUtils.isNotEmpty accepts the stored string;
        // the value itself is never compared, and a null Intent gives false.
        return (needDetectIntent != null) ? NMafStringUtils.isNotEmpty( needDetectIntent.getStringExtra(EXTRA_KEY_SELECT_MODE)): false;
    }

    /**
     * Ignores a null Intent and stores a fixed marker string that the matching is-check only tests
     * for presence.
     */
    public static void setSelectMemberMode(Intent needSetIntent) {
        if (needSetIntent != null) {
            needSetIntent.putExtra(EXTRA_KEY_SELECT_MODE, "SELECT_MODE");
        }
    }

    /**
     * 加好友界面时，设置成加好友模式
     *
     * @return
     */
    public static boolean isAddFriendMode(Intent needDetectIntent) {
        return (needDetectIntent != null) ? NMafStringUtils.isNotEmpty( needDetectIntent.getStringExtra(EXTRA_KEY_ADD_FRIEND_MODE)): false;
    }

    public static void setAddFriendMode(Intent needSetIntent) {
        if (needSetIntent != null) {
            needSetIntent.putExtra(EXTRA_KEY_ADD_FRIEND_MODE, "ADD_FRIEND_MODE");
        }
    }

    /**
     * 转发消息时，设置成转发模式
     *
     * @return
     */
    public static boolean isForwardMode(Intent needDetectIntent) {
        return (needDetectIntent != null) ? NMafStringUtils.isNotEmpty( needDetectIntent.getStringExtra(EXTRA_KEY_FORWARD_MODE)): false;
    }

    public static void setForwardMode(Intent needSetIntent) {
        if (needSetIntent != null) {
            needSetIntent.putExtra(EXTRA_KEY_FORWARD_MODE, "FORWORD_MODE");
        }
    }


    /**
     * 将两个需要传递进多层activity的公共数据进行传递
     *
     * @param sourceIntent
     * @param destIntent
     */
    public static void copyCommonExtraData(Intent sourceIntent, Intent destIntent) {
        ArrayList<String> listExcludeIds = sourceIntent.getStringArrayListExtra(EXTRA_KEY_EXCLUDE_USER_IDS);
        // The exclude list is copied only when the source has one, so an existing list on the
        // destination is not overwritten with null.
        if (listExcludeIds != null) {//设置排除的userids
            destIntent.putExtra(EXTRA_KEY_EXCLUDE_USER_IDS, listExcludeIds);
        }
        // Min and max are always written to the destination, using the defaults 1 and
        // Integer.MAX_VALUE when the source lacks them, so the next screen reads explicit values.
        int min = sourceIntent.getIntExtra(EXTRA_KEY_MIN_SELECT_MEMBERS, 1);
        int max = sourceIntent.getIntExtra(EXTRA_KEY_MAX_SELECT_MEMBERS, Integer.MAX_VALUE);
        destIntent.putExtra(EXTRA_KEY_MIN_SELECT_MEMBERS, min);
        destIntent.putExtra(EXTRA_KEY_MAX_SELECT_MEMBERS, max);
    }


    /**
     * Activities in the order they were added, shared by every caller; references stay here until
     * they are removed or the list is cleared.
     */
    private final static List<Activity> activityStacks = new ArrayList<Activity>();


    public static List<Activity> getActivityStacks() {
        return activityStacks;
    }

    public static void addToActivityStacks(Activity activity) {
        // The contains check prevents duplicates, so adding an activity that is already listed
        // does not move it to the end.
        if (!activityStacks.contains(activity)) {
            activityStacks.add(activity);
        }
    }

    public static String getCurrentGroupID() {
        return groupId;
    }
    /**
     * Static, so the id stays visible to every screen until it is set again.
     */
    public static void setCurrentGroupID(String currentGroupId){
        groupId = currentGroupId;
    }
    public static void removeFromActivityStacks(Activity activity) {
        activityStacks.remove(activity);
    }

    public static void clearActivityStacks() {
        activityStacks.clear();
    }

    //******************************限制选择人操作后的处理*************************//

    /**
     * 选择人时，当点击完成后对数据操作的监听器
     */
    private static SelectMembersListener currentSelectListener;

    public static SelectMembersListener getCurrentSelectListener() {
        return currentSelectListener;
    }

    /**
     * 设置接收选择操作事件的监听器
     *
     * @param listener
     */
    public static void setCurrentSelectListener(SelectMembersListener listener) {
        // Replaces any earlier listener; only one can be active at a time.
        currentSelectListener = listener;
    }

    /**
     * 触发选择监听器
     *
     * @param data
     */
    public static void invokeListener(List<SelectBaseVO> data) {
        // With no listener set, nothing happens to the selection.
        if (currentSelectListener != null) {
            // The listener gets the live activity list rather than a copy, so it can finish or
            // inspect the open picker screens.
            currentSelectListener.onSaveDatas(data, getActivityStacks());
        }
    }

    /**
     * 触发选择监听器
     *
     * @param singleData
     */
    public static void invokeListener(SelectBaseVO singleData) {
        // Wraps one item in a one-element list so the listener always receives the same shape.
        List<SelectBaseVO> list = new ArrayList<SelectBaseVO>(1);
        list.add(singleData);
        invokeListener(list);
    }

    /**
     * 确保选择人时至少要几个人
     */
    public static void doOnSaveBtnClick(Activity currentActivity, ArrayList<SelectBaseVO> lstCurrentSelectMembers, SelectMembersBottomView mBottomView) {
        // Null is treated as an empty selection, so with the default minimum of 1 the toast branch
        // is taken.
        if (lstCurrentSelectMembers == null) {
            lstCurrentSelectMembers = new ArrayList<SelectBaseVO>();
        }
        // The minimum comes from the current activity's own Intent, so copyCommonExtraData must
        // have carried it there; for example, with a minimum of 2 and one member selected, the
        // toast shows 2.
        int minNumber = getMinSelectMembers(currentActivity.getIntent());
        if (lstCurrentSelectMembers.size() >= minNumber) {
            // The flag on SelectMembersActivity is set before the listener runs.
            SelectMembersActivity.sHasClickedOkBtn=true;

            invokeListener(lstCurrentSelectMembers);
        } else {
            SnapToast.showToast(currentActivity, currentActivity.getString(R.string.txt_select_people_must_great_than_number, minNumber));
        }
    }

    public static void finishAllActivity() {
        // Finishes from the last added to the first, then clears the list.
        for (int i = activityStacks.size() - 1; i >= 0; i--) {
            Activity activityItem = activityStacks.get(i);
            activityItem.finish();
        }
        activityStacks.clear();
    }

    public static Activity getTopActivity(List<Activity> activitys) {
        Activity result = null;
        // The top activity is the last one added; a null or empty list gives null.
        if (activitys != null && activitys.size() > 0) {
            result = activitys.get(activitys.size() - 1);
        }
        return result;
    }
}
