/*
 * App-wide helpers around push messages, device details, image caching and the soft keyboard. A
 * push goes through showMsgNotification, which posts a notification only while the app is in the
 * background and then sets the icon badge through ShortcutBadger. viberateAndPlayTone reads the
 * user's settings from UserProfileManager. Most helpers take their Context from
 * NMafApplication.getApplication(). The only mutable state is lastClickTime, which
 * isFastDoubleClick reads and writes under the class lock.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.neusoft.nmaf.base.NMafApplication;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.utils.badge.ShortcutBadger;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 应用级工具：前后台、通知与提示音、设备信息、图片缓存、软键盘等
 */
public class SnapUtils {

	private static final int COMMON_LIST_PAGE_SIZE = 20;
	private static final long FAST_CLICK_INTERVAL = 800;
	/**
	 * Every message notification uses this one id, so a new post replaces the previous
	 * notification instead of stacking.
	 */
	private static final int MSG_NOTIFICATION_ID = 1;
	/**
	 * Channel id used on API 26 and later, where a notification must be posted to a channel.
	 */
	private static final String MSG_CHANNEL_ID = "snap_msg";
	private static final Pattern URL_PATTERN = Pattern.compile(
			"^(https?://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#]*[\\w\\-@?^=%&/~+#])?$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Shared options that keep loaded images in both the memory cache and the disk cache.
	 */
	private static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Time of the last isFastDoubleClick call. Starting at 0 means the first call never counts as
	 * fast.
	 */
	private static long lastClickTime = 0;

	/** 推送消息中要通知的内容 */
	public static class ShowNotificationMsgModel {
		private String content;
		private String type;
		private String confrenceId;
		private String sender;
		private String conferenceType;
		/** 角标数，-1 表示消息不带角标 */
		private int badge = -1;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getConfrenceId() {
			return confrenceId;
		}

		public void setConfrenceId(String confrenceId) {
			this.confrenceId = confrenceId;
		}

		public String getSender() {
			return sender;
		}

		public void setSender(String sender) {
			this.sender = sender;
		}

		public String getConferenceType() {
			return conferenceType;
		}

		public void setConferenceType(String conferenceType) {
			this.conferenceType = conferenceType;
		}

		public int getBadge() {
			return badge;
		}

		public void setBadge(int badge) {
			this.badge = badge;
		}
	}

	/**
	 * 应用在后台时把推送内容显示为通知（点击打开应用），并更新图标角标
	 */
	public static void showMsgNotification(ShowNotificationMsgModel info, boolean isAppOnForeground) {
		Context context = NMafApplication.getApplication();
		// This stays null when nothing is posted, and it is still passed to ShortcutBadger in that
		// case.
		Notification notification = null;
		// Nothing is shown while the app is in the foreground or when the message has no text. The
		// badge step below runs in both cases.
		if (!isAppOnForeground && !TextUtils.isEmpty(info.getContent())) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				// API 26 and later need the channel before posting. Creating it again with the
				// same id on later calls does not add a second channel.
				nm.createNotificationChannel(new NotificationChannel(MSG_CHANNEL_ID,
						getAppName(context), NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, MSG_CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			// The app's own launch intent carries the push fields as extras, so tapping the
			// notification starts the app with them.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			intent.putExtra("type", info.getType());
			intent.putExtra("conferenceId", info.getConfrenceId());
			intent.putExtra("sender", info.getSender());
			intent.putExtra("conferenceType", info.getConferenceType());
			// Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent whose extras are
			// overwritten by each new message, matching the single notification id.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification = builder.setSmallIcon(context.getApplicationInfo().icon)
					.setContentTitle(getAppName(context))
					.setContentText(info.getContent())
					.setTicker(info.getContent())
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.build();
			nm.notify(MSG_NOTIFICATION_ID, notification);
		}
		// With the default badge of -1 the icon badge is left as it is. A badge of 0 still goes
		// through and clears it.
		if (info.getBadge() >= 0) {
			ShortcutBadger.applyCount(context, notification, info.getBadge());
		}
	}

	/** 清除应用的所有通知 */
	public static void cancelAllNotifications() {
		NotificationManager nm = (NotificationManager) NMafApplication.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/** 按个人设置振动、播放新消息提示音 */
	public static void viberateAndPlayTone() {
		Context context = NMafApplication.getApplication();
		// The current user's settings decide separately whether to vibrate and whether to play a
		// sound.
		PersonalSettingVO setting = UserProfileManager.getInstance().getMySetting();
		if (setting.isAcceptNewMsgVibrate()) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// Starts at once, vibrates 180 ms, pauses 80 ms and vibrates 120 ms. The -1 plays
				// the pattern once, without repeating.
				vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
			}
		}
		if (setting.isAcceptNewMsgSound()) {
			// Uses the system's default notification sound. The result is null when no ringtone
			// can be resolved, and then nothing plays.
			Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}

	/** 应用是否在前台 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null list from the system is treated as not being in the foreground.
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process named exactly as the package counts, and only at foreground
			// importance.
			if (packageName.equals(process.processName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/** 进程 pid 的进程名 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// Returns null when the list is null or holds no process with this pid.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid) {
					return process.processName;
				}
			}
		}
		return null;
	}

	private static String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	/** 本设备的标识：首次由 ANDROID_ID 生成（没有时随机），之后固定保存 */
	public static String getDeviceToken(Context context) {
		// The token is kept in private preferences, so it stays fixed until the app's data is
		// cleared.
		android.content.SharedPreferences sp = context.getSharedPreferences("snap_device", Context.MODE_PRIVATE);
		String token = sp.getString("deviceToken", "");
		if (token.length() == 0) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A name-based UUID always gives the same token for the same ANDROID_ID. The random
			// fallback gives a new token each time the preference is empty.
			token = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
					: UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
			// commit writes synchronously, so the token is stored before it is returned.
			sp.edit().putString("deviceToken", token).commit();
		}
		return token;
	}

	/** 客户端类型 */
	public static String getDeviceType() {
		return "android";
	}

	public static String getPhoneOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getCurAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 安装包下载目录 */
	public static String getDownloadApkDir() {
		File dir = NMafApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// The external files dir is null when shared storage is unavailable. The fallback is a
		// download folder in internal storage.
		if (dir == null) {
			dir = new File(NMafApplication.getApplication().getFilesDir(), "download");
		}
		// The mkdirs result is not checked. It is false also when the folder already exists, and
		// the path is returned either way.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 列表分页的每页条数 */
	public static int getCommonListPageSize() {
		return COMMON_LIST_PAGE_SIZE;
	}

	/** 距上次点击不足 FAST_CLICK_INTERVAL 毫秒 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// lastClickTime is updated on every call, fast or not. So clicks 500 ms apart keep
		// returning true, and only a gap of 800 ms or more returns false.
		boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
		lastClickTime = now;
		return fast;
	}

	/** 整条文字是否为网址 */
	public static boolean isUrl(String text) {
		// Leading and trailing spaces are ignored, and null counts as not a URL.
		return text != null && URL_PATTERN.matcher(text.trim()).matches();
	}

	/** 字节数转为带单位的大小 */
	public static String formatSize(long size) {
		return Utils.bytes2kb(size);
	}

	/** 从内存与磁盘缓存中删除该地址的图片（头像更新后重新加载） */
	public static void clearImageCacheByUrl(String url) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Both caches are cleared, or the old image would be served again from whichever cache
		// still held it.
		MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());
	}

	public static void showImageByUrl(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, IMAGE_OPTIONS);
	}

	public static void hideSoftInputView(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showSoftInputView(Activity activity, EditText editText) {
		// Focus is taken first because the input method shows for the focused view. SHOW_IMPLICIT
		// marks the request as not one the user asked for explicitly.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
