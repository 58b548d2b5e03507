/*
 * Plays chat voice messages when tapped, and only one clip plays at a time across every instance,
 * because the player, the playing flags, the current listener and the current message are all
 * static. A tap maps the message to a file under the voice directory for the chat partner. If the
 * file is missing, it is downloaded on a worker thread and the path comes back through PlayHandler
 * to startPlayRecord. Playback picks the speaker or earpiece route, animates the row icon, and on
 * completion stops and then chains to the next unplayed incoming clip in recordList.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.BaseChatActivity;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.DownLoadFileUtil;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.SharePreUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RecordPlayClickListener implements View.OnClickListener {
	/**
	 * Shared by all instances; it is non-null only between a started clip and the next
	 * stopPlayRecord or releaseFailedPlayer, which both null it.
	 */
	static MediaPlayer mediaPlayer = null;
	/**
	 * Set true only after prepare succeeds and false on stop or failure; onClick reads it to
	 * decide whether the current clip must be stopped first.
	 */
	public static boolean isPlaying = false;
	/**
	 * While true, onClick ignores every tap; nothing in this class sets it.
	 */
	public static boolean isRecording = false;
	Context context;
	ReceivedMessageBodyBean myMessage;

	/**
	 * Static and reassigned by every constructor; setModeEar and setModeSpeaker return early while
	 * it is still null.
	 */
	private static AudioManager audioManager;

	private String path = FilePathConstant.getVoicePath();
	private String dirPath;
	private String localPath;
	private String fileName;
	private String fileId;
	/**
	 * Relative path appended to UrlConstant.getFileUrl() by downLoadFile.
	 */
	private String downloadUrl = "mobile/file/voice/download";

	/**
	 * Overwritten by every constructor and by each successful start, so it refers to the most
	 * recently created or started listener; it is used to stop whichever clip is playing.
	 */
	public static RecordPlayClickListener currentPlayListener = null;
	/**
	 * The message of the clip last started; onClick compares it to the tapped message to toggle
	 * playback off, and onCompletion uses it as the time reference for the next clip.
	 */
	public static ReceivedMessageBodyBean currentMsg = null;
	public static ReceivedMessageBodyBean nextMsg = null;
	/**
	 * Candidates for auto-play. It is null when the private-message constructor is used, so
	 * getNextRecordMessage returns null and no clip follows.
	 */
	List<ReceivedMessageBodyBean> recordList = new ArrayList<ReceivedMessageBodyBean>();
	private int msgIndex = 0;

	private AnimationDrawable anim = null;

	ImageView ivVoice;
	/**
	 * Filled with the logged-in user's id by the constructor; messages whose sender equals it
	 * count as outgoing throughout the class.
	 */
	String currentObjectId = "";
	String targetUserId = "";
	private BaseAdapter baseAdapter;

	// 是否为私信
	private boolean securityFlag = false;

	public RecordPlayClickListener(Context context, BaseAdapter baseAdapter, ReceivedMessageBodyBean msg,
			ImageView iv_voice, String targetUserId, List<ReceivedMessageBodyBean> recordList) {
		this.ivVoice = iv_voice;
		this.myMessage = msg;
		this.context = context;
		this.baseAdapter = baseAdapter;
		this.targetUserId = targetUserId;
		this.recordList = recordList;

		currentPlayListener = this;
		currentObjectId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * 是否使用外放
	 */
	public boolean isUseSpaker() {
		// The user's speaker setting decides the route, except that private messages always use
		// the earpiece.
		boolean flag = UserProfileManager.getInstance().getMySetting().isModeVoicePlaySpaker();
		if (securityFlag) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 获取自动播放语音列表
	 * 
	 * @param msgs
	 * @return
	 */
	public List<ReceivedMessageBodyBean> getAutoRecordList(List<ReceivedMessageBodyBean> msgs) {
		List<ReceivedMessageBodyBean> list;
		//如果没有传入，则直接返回现有列表
		//如果传入，则进行补充
		if (msgs == null) {
			list = this.recordList;
		} else {
			// Only incoming file messages with a nonzero duration are appended. There is no
			// duplicate check, so passing the same messages twice adds them twice.
			for (ReceivedMessageBodyBean msg : msgs) {
				ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
				if ("file".equals(fmfb.getFrom()) && fmfb.getSecond() != 0 && !msg.getSender().equals(currentObjectId)) {
					this.recordList.add(msg);
				}
			}
			list = this.recordList;
		}
		return list;
	}

	/**
	 * 获取下一条语音
	 * 
	 * @param myMsg
	 * @param msgs
	 * @return
	 */
	public ReceivedMessageBodyBean getNextRecordMessage(ReceivedMessageBodyBean myMsg, List<ReceivedMessageBodyBean> msgs) {
		ReceivedMessageBodyBean item = new ReceivedMessageBodyBean();
		boolean flag = false;
		if (msgs != null && myMsg != null) {
			// Returns the first match in list order, not the earliest by time. A match is an
			// incoming file message with a nonzero duration, a time later than myMsg and
			// voiceState 0 (unplayed). Example: myMsg at time 100 and a list of [t=90, t=150
			// already played, t=200 unplayed] gives the t=200 message.
			for (ReceivedMessageBodyBean msg : msgs) {
				ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
				if ("file".equals(fmfb.getFrom()) && fmfb.getSecond() != 0 && !msg.getSender().equals(currentObjectId)
						&& msg.getTime() > myMsg.getTime() && msg.getMessage().getFmfb().getVoiceState() == 0) {
					flag = true;
					item = msg;
					break;
				}
			}
			if (flag) {
				return item;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 私信构造方法，不传送消息列表
	 * 
	 * @param context
	 * @param baseAdapter
	 * @param msg
	 * @param iv_voice
	 * @param targetUserId
	 * @param securityFlag
	 *            是否为私信
	 */
	public RecordPlayClickListener(Context context, BaseAdapter baseAdapter, ReceivedMessageBodyBean msg,
			ImageView iv_voice, String targetUserId, boolean securityFlag) {
		// Passes a null record list, then sets securityFlag once the delegated constructor has
		// returned.
		this(context, baseAdapter, msg, iv_voice, targetUserId, null);
		this.securityFlag = securityFlag;
	}

	public static void setModeEar() {
		if (audioManager == null) {
			return;
		}
		// API 21 and above use communication mode plus a reflective AudioSystem call; any
		// reflection failure is only printed, and the mode set just before stays in effect.
		if (Build.VERSION.SDK_INT >= 21) {
			if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
			try {
				Class clazz = Class.forName("android.media.AudioSystem");
				Method m = clazz.getMethod("setForceUse", int.class, int.class);
				m.invoke(null, 1, 1);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		}

		// Only when the speaker was on is it turned off and the music stream raised to its
		// maximum; otherwise the volume is left untouched.
		if (audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					0);
		}
	}

	public static void setModeSpeaker() {
		if (audioManager == null) {
			return;
		}
		// The speaker is switched on both before and after entering MODE_NORMAL; the second
		// attempt also raises music volume to its maximum.
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL); // 跟电话无关的模式，正常模式
		if (!audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					0);
		}
	}

	public void startPlayRecord(String filePath, boolean useSpaker) {
		// Stops the clip of whichever listener is current, so at most one MediaPlayer exists
		// before a new one is created.
		if (mediaPlayer != null && currentPlayListener != null) {
			currentPlayListener.stopPlayRecord();
		}
		// The sensor listener is registered only for non-private chats hosted in BaseChatActivity;
		// stopPlayRecord and releaseFailedPlayer unregister under the same condition.
		if (!securityFlag && context instanceof BaseChatActivity) {
			((BaseChatActivity) context).registerSensorListener();
		}
		if (useSpaker) {
			setModeSpeaker();
		} else {
			setModeEar();
		}
		mediaPlayer = new MediaPlayer();

		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(filePath);
			// prepare() is synchronous, so a missing or unreadable file surfaces here as an
			// exception and is handled by releaseFailedPlayer.
			mediaPlayer.prepare();
			isPlaying = true;

			// 记录播放ID
			currentMsg = this.myMessage;
			mediaPlayer.start();

			startRecordAnimation();

			// Set only after start succeeds, so a later tap on any row stops this clip.
			currentPlayListener = this;

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Stopping first releases the player and resets the icon; the remaining steps
					// then pick and start the next clip.
					stopPlayRecord();

					if (securityFlag) {
						Intent intent = new Intent();
						intent.setAction("com.neusoft.snap.SEC_MESSAGE");
						intent.setPackage(context.getPackageName());
						intent.putExtra("msg", "Sec_Audio_Played");

						// 要查询哪个ID的私信
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", myMessage);
						intent.putExtras(bundle);
						context.sendBroadcast(intent);
					}

					// 寻找下一条语音
					nextMsg = getNextRecordMessage(currentMsg, recordList);
					// The chosen clip is marked played in memory and in the database before it
					// starts, so the next completion will not select it again.
					if (nextMsg != null) {
						myMessage = nextMsg;
						myMessage.getMessage().getFmfb().setVoiceState(1);

						String chatId = MessageUtil.getBothId(myMessage);

						// 将该消息设置进数据库
						SnapDBManager.getInstance(context.getApplicationContext()).updateMessageRecorded(chatId, myMessage.getId());

						// 播放下一条语音文件
						dirPath = path + targetUserId + File.separator;
						fileId = nextMsg.getMessage().getFmfb().getId();
						fileName = fileId + "." + nextMsg.getMessage().getFmfb().getExt();
						localPath = dirPath + fileName;
						// Rejects a file name that would leave dirPath, which ends the chain
						// without playing.
						if (!isInDir(dirPath, fileName)) {
							return;
						}

						File file = new File(localPath);
						if (!file.exists()) {
							downLoadFile(downloadUrl, dirPath, fileName, fileId);
						} else {
							// 直接播放
							startPlayRecord(localPath, isUseSpaker());
						}

					}
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false makes MediaPlayer call the completion listener after an
					// error, so a failed clip still stops and chains on.
					return false;
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			releaseFailedPlayer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releaseFailedPlayer();
		} catch (IOException e) {
			e.printStackTrace();
			releaseFailedPlayer();
		}
	}

	/**
	 * Undoes the setup of startPlayRecord when setting up the player throws: the sensor listener,
	 * the player, isPlaying and the audio mode are all reset.
	 */
	private void releaseFailedPlayer() {
		if (!securityFlag && context instanceof BaseChatActivity) {
			((BaseChatActivity) context).unRegisterSensorListener();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	public void stopPlayRecord() {
		// Also works when nothing is playing; in that case only the sensor, the icon and the
		// adapter refresh are affected.
		if (!securityFlag && context instanceof BaseChatActivity) {
			((BaseChatActivity) context).unRegisterSensorListener();
		}
		stopRecordAnimation();
		if (mediaPlayer != null) {
			mediaPlayer.setOnErrorListener(null);
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}

		isPlaying = false;
		// Redraws the list rows so that every row's voice icon matches the new state.
		baseAdapter.notifyDataSetChanged();
	}

	/**
	 * 以动画形式启动音频播放
	 */
	public void startRecordAnimation() {
		// Outgoing clips use the right-hand animation and incoming clips the left; the drawable is
		// cast to AnimationDrawable and kept in anim so that stopRecordAnimation can stop it.
		if (myMessage.getSender().equals(currentObjectId)) {
			ivVoice.setImageResource(R.drawable.anim_chat_voice_right);
		} else {
			ivVoice.setImageResource(R.drawable.anim_chat_voice_left);
		}
		anim = (AnimationDrawable) ivVoice.getDrawable();
		anim.start();
	}

	/**
	 * 以动画形式停止音频播放
	 */
	public void stopRecordAnimation() {
		// Restores the static frame for the same side that startRecordAnimation chose.
		if (myMessage.getSender().equals(currentObjectId)) {
			ivVoice.setImageResource(R.drawable.voice_right3);
		} else {
			ivVoice.setImageResource(R.drawable.voice_left3);
		}
		if (anim != null) {
			anim.stop();
		}
	}

	/**
	 * 响应语音播放点击
	 */
	@Override
	public void onClick(View v) {
		if (!isRecording) {
			// The first tap on an unplayed incoming clip marks it played in memory and in the
			// database, even if that tap only stops another clip or the playback fails.
			if (!myMessage.getSender().equals(currentObjectId) && myMessage.getMessage().getFmfb().getVoiceState() == 0) {
				myMessage.getMessage().getFmfb().setVoiceState(1);
				String chatId = MessageUtil.getBothId(myMessage
						);
				// 更换SQLite中存储状态
				SnapDBManager.getInstance(context.getApplicationContext()).updateMessageRecorded(chatId, myMessage.getId());
			}

			// 播放中
			if (isPlaying) {
				isPlaying = false;
				currentPlayListener.stopPlayRecord();
				// A second tap on the clip that is playing only stops it; any other tap falls
				// through and plays the tapped clip.
				if (currentMsg != null && currentMsg.hashCode() == myMessage.hashCode()) {
					currentMsg = null;
					return;
				}
			}

			// Outgoing clips are looked up first by the file's own name, then as fileId.ext, and
			// are downloaded only if neither name exists.
			if (myMessage.getSender().equals(currentObjectId)) {
				dirPath = path + targetUserId + File.separator;
				fileName = myMessage.getMessage().getFmfb().getName();
				localPath = dirPath + fileName;

				// 尝试文件名
				File file = new File(localPath);
				if (!isInDir(dirPath, fileName) || !file.exists()) {
					fileId = myMessage.getMessage().getFmfb().getId();
					fileName = fileId + "." + myMessage.getMessage().getFmfb().getExt();
					localPath = dirPath + fileName;
					if (!isInDir(dirPath, fileName)) {
						return;
					}

					// 尝试文件ID
					File file2 = new File(localPath);
					if (!file2.exists()) {
						downLoadFile(downloadUrl, dirPath, fileName, fileId);
					} else {// 播放
						startPlayRecord(localPath, isUseSpaker());
					}
				} else {
					startPlayRecord(localPath, isUseSpaker());
				}
			} else {
				// 接收方
				dirPath = path + targetUserId + File.separator;
				fileId = myMessage.getMessage().getFmfb().getId();
				fileName = fileId + "." + myMessage.getMessage().getFmfb().getExt();
				localPath = dirPath + fileName;
				if (!isInDir(dirPath, fileName)) {
					return;
				}

				File file = new File(localPath);
				if (!file.exists()) {
					// 需要下载资源
					downLoadFile(downloadUrl, dirPath, fileName, fileId);
				} else {
					startPlayRecord(localPath, isUseSpaker());
				}
			}
		}
	}

	/**
	 * 文件下载
	 * 
	 * @param url
	 *            下载的url
	 * @param dirPath
	 *            文件保存的目录
	 * @param fileName
	 *            文件的名字
	 * @param fileId
	 *            文件ID
	 */
	public boolean downLoadFile(String url, final String dirPath, final String fileName, String fileId) {
		if (!isInDir(dirPath, fileName)) {
			return false;
		}
		String tenantId = SharePreUtil.getInstance().getTenantId();
		// Example: with fileId 42 the URL is the base file URL +
		// "mobile/file/voice/download?fileId=42&tenantId=" + the stored tenant id.
		final String myUrl = UrlConstant.getFileUrl() + url + "?fileId=" + fileId + "&tenantId=" + tenantId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 在新线程中下载文件
				int flag = DownLoadFileUtil.downFile(myUrl, dirPath, fileName);
				// 封装一个Message
				Message msg = new Message();
				// The download result code becomes msg.what and the full local path becomes
				// msg.obj, which PlayHandler reads back.
				msg.what = flag;
				msg.obj = dirPath + fileName;
				// 通知主线程播放
				mHandler.sendMessage(msg);
			}
		}).start();
		// The return value does not report whether the download succeeded; playback starts from
		// mHandler once the thread finishes.
		return false;
	}

	/**
	 * Both paths are canonicalised before the prefix test. Example: dir "/v/u1" with fileName
	 * "../u2/a.amr" resolves to "/v/u2/a.amr", which does not start with "/v/u1/", so the result
	 * is false; an IOException also gives false.
	 */
	private static boolean isInDir(String dirPath, String fileName) {
		try {
			File dir = new File(dirPath).getCanonicalFile();
			File target = new File(dir, fileName).getCanonicalFile();
			return target.getPath().startsWith(dir.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Built with the no-argument Handler during construction, so messages are handled on the
	 * Looper of the thread that created the listener.
	 */
	PlayHandler mHandler = new PlayHandler(this);

	static class PlayHandler extends Handler {
		/**
		 * Held weakly, so a download that finishes after the listener is gone does nothing.
		 */
		WeakReference<RecordPlayClickListener> mListener;

		PlayHandler(RecordPlayClickListener listener) {
			mListener = new WeakReference<>(listener);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RecordPlayClickListener listener = mListener.get();
			if (listener != null) {
				switch (msg.what) {
				// Only a successful download plays the file; every other code is ignored.
				case DownLoadFileUtil.DOWNLOAD_SUCCESS: {
					// 下载成功，播放文件
					String filePath = (String) msg.obj;
					listener.startPlayRecord(filePath, listener.isUseSpaker());
					break;
				}
				default:
					break;
				}
			}
		}
	}

	public boolean isSecurityFlag() {
		return securityFlag;
	}

	public void setSecurityFlag(boolean securityFlag) {
		this.securityFlag = securityFlag;
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	public void setAudioManager(AudioManager audioManager) {
		RecordPlayClickListener.audioManager = audioManager;
	}

}
