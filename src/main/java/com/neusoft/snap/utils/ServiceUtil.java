/*
 * Helpers for the background SnapService and its single status-bar notification. isRunning scans
 * the system's running services for SnapService by class name. showNotification posts a group
 * notice that opens the app's launch activity. clearNotification resets the service's unread
 * counter and removes that notice. Both notification methods use id 0, so each new notice replaces
 * the one before it.
 */
package com.neusoft.snap.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapService;

import java.util.List;

public class ServiceUtil {

	public static boolean isRunning(Context context) {

		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			if (SnapService.class.getName().equals(
					serviceInfo.service.getClassName())) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	public static void showNotification(Context context, String groupName,
			String admin) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence from = "新消息";
		CharSequence message = "您被群组" + groupName + "移除";

		// When the current user's id equals admin, the text says the group was dissolved instead
		// of saying the user was removed.
		if (UserProfileManager.getInstance().getCurrentUserInfo().getUserId()
				.equals(admin)) {
			message = "群组" + groupName + "已解散";
		}

		Intent notificationIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		PendingIntent contentItent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);// 定义PendingIntent
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker("新消息");
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setContentTitle(from);
		builder.setContentText(message);
		builder.setContentIntent(contentItent);
		Notification notification = builder.build();
		// FLAG_AUTO_CANCEL removes the notice once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// cancelAll clears every notification this app has posted, so only this notice stays
		// visible.
		nm.cancelAll();
		nm.notify(0, notification);
	}

	public static void clearNotification(Context context) {
		SnapService.unReadMessage = 0;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
	}
}
