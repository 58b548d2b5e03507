/*
 * Sets the number on the app's launcher icon. It finds the app's launch activity and the current
 * home app, then passes both to a badger chosen by the home app's package. HuaweiBadger writes
 * through that launcher's content provider, and DefaultBadger sends the badge-count broadcast.
 * DefaultBadger is also the fallback for any launcher not listed. Failures are logged and reported
 * as false.
 */
package com.neusoft.snap.utils.badge;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * 应用图标角标：按当前桌面选择 Badger 设置角标数量（0 为清除）
 */
public class ShortcutBadger {

    private static final String TAG = "ShortcutBadger";
    /**
     * Order matters: the first badger that lists the launcher wins, and the last entry is the
     * fallback used when none does.
     */
    private static final Badger[] BADGERS = {new HuaweiBadger(), new DefaultBadger()};

    public static boolean applyCount(Context context, Notification notification, int badgeCount) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity there is no component to badge, so nothing is sent.
        if (launch == null || launch.getComponent() == null) {
            Log.e(TAG, "no launcher activity");
            return false;
        }
        ComponentName component = launch.getComponent();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Resolves the default home activity. If none resolves, the package is empty, matches no
        // list and leaves the fallback in place.
        ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
        String launcher = info == null || info.activityInfo == null ? "" : info.activityInfo.packageName;
        Badger badger = BADGERS[BADGERS.length - 1];
        for (Badger b : BADGERS) {
            if (b.getSupportLaunchers().contains(launcher)) {
                badger = b;
                break;
            }
        }
        try {
            badger.executeBadge(context, notification, component, badgeCount);
            // True only means the badger threw nothing. A broadcast gives no sign of whether the
            // launcher applied it.
            return true;
        } catch (ShortcutBadgeException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    /** 多数桌面接收的角标广播 */
    static class DefaultBadger implements Badger {
        @Override
        public void executeBadge(Context context, Notification notification, ComponentName componentName,
                                 int badgeCount) throws ShortcutBadgeException {
            // Launchers that handle this broadcast read the count and the target package and class
            // from these extras.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", componentName.getPackageName());
            intent.putExtra("badge_count_class_name", componentName.getClassName());
            context.sendBroadcast(intent);
        }

        @Override
        public List<String> getSupportLaunchers() {
            // These launchers also take the fallback broadcast. Because this badger is the
            // fallback, unlisted launchers get the same broadcast too.
            return Arrays.asList("com.sec.android.app.launcher", "com.sec.android.app.twlauncher",
                    "com.lge.launcher", "com.lge.launcher2", "com.android.launcher3");
        }
    }

    /** 华为桌面：通过其 ContentProvider 设置 */
    static class HuaweiBadger implements Badger {
        @Override
        public void executeBadge(Context context, Notification notification, ComponentName componentName,
                                 int badgeCount) throws ShortcutBadgeException {
            Bundle extra = new Bundle();
            extra.putString("package", componentName.getPackageName());
            extra.putString("class", componentName.getClassName());
            extra.putInt("badgenumber", badgeCount);
            // Any failure of the provider call, such as the provider not existing on this device,
            // is wrapped in ShortcutBadgeException. applyCount then logs it and returns false.
            try {
                context.getContentResolver().call(
                        android.net.Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, extra);
            } catch (Exception e) {
                throw new ShortcutBadgeException("huawei badge failed: " + e);
            }
        }

        @Override
        public List<String> getSupportLaunchers() {
            return Arrays.asList("com.huawei.android.launcher");
        }
    }
}
