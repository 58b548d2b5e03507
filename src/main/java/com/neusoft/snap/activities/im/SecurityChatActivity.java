/*
 * Runs a one-to-one chat screen whose messages disappear after a set time and whose input bar
 * opens only while the other user is reported online. Text, voice and image messages are first
 * saved to the local database, then sent over the IM provider; images and voice are uploaded over
 * HTTP first. Almost every change is routed through the SecHandler mHandler on the main thread:
 * provider callbacks, broadcasts, UI events and the countdown timer post "what" codes to it. For
 * stored messages, the handler reloads rows newer than lastMid, starts each unread message's
 * time-to-live and posts a delayed removal that deletes it from the list, the database and local
 * storage. A 60-second countdown in the title bar closes the screen if the peer does not come
 * online.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.neusoft.androidlib.util.ScreenUtil;
import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.BaseFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.adapters.PhotoAdapter;
import com.neusoft.snap.adapters.SecurityChatAdapter;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.fragments.ImFragment;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.ImListUtil;
import com.neusoft.snap.utils.IntentUtil;
import com.neusoft.snap.utils.LocalPicUtil;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.PermissionUtil;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.views.RecordPlayClickListener;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.MessageVO;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.belrorix.emoji.EmojiconEditText;
import com.belrorix.emoji.EmojiconGridFragment;
import com.belrorix.emoji.EmojiconsFragment;
import com.belrorix.emoji.emoji.Emojicon;
import com.unistrong.yang.zb_permission.Permission;
import com.unistrong.yang.zb_permission.ZbPermission;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 即时聊天页面
 */
public class SecurityChatActivity extends NmafFragmentActivity implements
		View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	/** 日志标签 */
	private static final String TAG = "SecurityChatActivity";

	/** 按钮发送文字 */
	private Button btnChatSend;

	/** 输入框 */
	private EmojiconEditText editUserComment;

	/** 音频键、键盘键 */
	private Button btnChatVoice;

	/**
	 * Shown instead of btnChatVoice while voice input is active, so that tapping it returns to
	 * text entry.
	 */
	private Button btnChatKeyboard;

	/** 添加键、表情键 */
	private Button btnChatAdd;

	/**
	 * Toggles the emoji panel inside layoutMore; see the R.id.btn_chat_emo case in onClick.
	 */
	private Button btnChatEmo;
	/** 添加按钮布局 */
	private LinearLayout layoutMore;

	/** 添加图片布局 */
	private LinearLayout layoutAdd;

	/** 表情布局 */
	private LinearLayout layoutEmo;

	/** 录音键 */
	private AudioRecorderButton btnSpeak;

	/** 拍照、相册、定位按钮 */
	private TextView tvCamera, tvPicture, tvLocation;

	/** 发送图片按钮布局 */
	private LinearLayout layoutSendPic;

	/** 图片选取界面 */
	private RecyclerView photoRecyclerView;

	/**
	 * Recreated by initLocalPicGallery each time the gallery loads, so it is null until the plus
	 * button is first tapped with the panel closed.
	 */
	PhotoAdapter photoAdapter;

	/** 发送图片、取消按钮 */
	private TextView btnAddPicSend, btnAddPicCancle, btnAddPicSendOriginal;

	/** 修改后的发送按钮布局 */
	private LinearLayout layoutSendType;

	/**
	 * Keyed by the entry keys reported by PhotoAdapter's click listener, with file paths as
	 * values; rebuilt on every selection change and cleared once sendBatchLocalPic has finished
	 * its loop.
	 */
	private HashMap<Integer, String> selectPicUriMap = new HashMap<Integer, String>();// 获取到的图片路径

	/**
	 * Read from the "userId" intent extra in onCreate; it also scopes subscriptions, handler
	 * destinations and local file folders.
	 */
	public String targetUserId = "";// 目标用户id

	/**
	 * Evaluated when the activity object is built, before onCreate, so the profile manager must
	 * already hold the current user at that point.
	 */
	private String currentUserId = UserProfileManager.getInstance()
			.getCurrentUserInfo().getUserId();// 当前用户id

	/**
	 * Read from the "name" intent extra and substituted into every wait and invite hint through
	 * String.format.
	 */
	private String targetUserName = "";// 目标用户名

	/**
	 * Set by the online-status branches of SecHandler; isFriend and eventOnFriendMsgAccept read it
	 * to decide whether the chat bar or the wait panel is shown.
	 */
	private boolean onlineFlag = false;// 用户在线状态

	/**
	 * Root folder under external storage; dealMessageAfterDisappeared looks for a received file at
	 * path + targetUserId + "/" + id + "." + ext.
	 */
	private static String path = Environment.getExternalStorageDirectory()
			.getAbsoluteFile() + "/snap_im/";

	/**
	 * Passed to SecurityChatAdapter in onCreate as its backing list; the upload callbacks read the
	 * messages back through secChatAdapter.getMyMessages().
	 */
	private List<ReceivedMessageBodyBean> myMessages = new ArrayList<ReceivedMessageBodyBean>();// 消息bean集合

	/**
	 * Created lazily by getTimer and set back to null by cancelTimerTask, so at most one countdown
	 * timer is referenced at a time.
	 */
	private Timer timer;

	/**
	 * Folder where saveMyBitmap writes compressed images and selectImageFromCamera places its
	 * capture file; both create it when it is missing.
	 */
	private String imagePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/snap_im/images/";// 本地图片保存路径

	/**
	 * Set by selectImageFromCamera; onActivityResult overwrites it with the path from SharePreUtil
	 * and then with the compressed copy.
	 */
	private String localCameraPath = "";

	/**
	 * Relative endpoints handed to SnapHttpClient.postFile for image and voice uploads.
	 */
	private String uploadImageUrl = "image/upload";// 上传图片url

	private String uploadVoiceUrl = "mobile/file/voice/upload";// 上传语音url

	/**
	 * Obtained in onCreate; handlers are added to it and removed from it across onCreate,
	 * eventOnSocketConnSuccess and onDestroy.
	 */
	private ImProvider provider;

	/**
	 * from comes from the "from" intent extra (default 0); only the value 4 keeps the private-chat
	 * introduction visible in initView.
	 */
	private int from, lastSelectedPicKey;

	/**
	 * Reassigned at the start of each upload; the handler only gets the params it was created
	 * with, so a second upload does not touch the first request.
	 */
	private RequestParams params;

	/**
	 * Hold the server id from the latest successful image or voice upload; each is overwritten on
	 * the next success.
	 */
	private String imageId = "", fileId = "";

	/**
	 * Rounds voice durations to one decimal place. Locale.US forces "." as the decimal separator,
	 * so Double.parseDouble can read the text back on devices whose locale uses a comma.
	 */
	private DecimalFormat df = new DecimalFormat("######0.0", new DecimalFormatSymbols(Locale.US));

	private ListView mListView;

	private ScrollView mScrollView;

	private LinearLayout waitLayout, chatLayout;

	/**
	 * Highest row oid loaded so far; 0 makes the handler load the full history, while a positive
	 * value loads only rows after it.
	 */
	private long lastMid = 0;

	/**
	 * Set in onCreate from the contact store and updated by isFriend and the friend accept/delete
	 * events; it matters only when friend-only chat is enabled.
	 */
	public boolean isFriendFlag = false;

	private LinearLayout privateIntroduce;

	private TextView privateInfo, privateText, waitTextView;

	private Gson gson = null;

	/**
	 * Created in onStart and registered there; onStop unregisters the same instance.
	 */
	private SecMsgReceiver receiver = null;

	/**
	 * Maps message id to the time, in milliseconds, when it should disappear; filled when messages
	 * load and cleared by dealMessageAfterDisappeared.
	 */
	private Map<String, Long> msgEndTimeMap;

	/**
	 * Total byte size of the selected pictures, summed from scratch on each gallery selection
	 * change for the send-original button label.
	 */
	private long sizes;

	private SnapDBManager mSnapDBManager;

	/**
	 * Countdown seconds left for the peer to respond; the timer thread decrements it and
	 * cancelTimerTask resets it to 60.
	 */
	private int leftSecond = 60;

	private SnapTitleBar titleBar = null;

	private ImageView security_background_imageView;

	private SecurityChatAdapter secChatAdapter;

	/**
	 * Last wait text shown; SecHandler formats it with targetUserName before setting waitTextView.
	 */
	private String waitHint ="";

	/**
	 * Created on first use and reused, so repeated over-length sends show the same dialog rather
	 * than stacking new ones.
	 */
	private SnapAlertDialog maxLengthAlertDialog = null;

	/**
	 * Paired with onStop, so SEC_MESSAGE broadcasts reach SecMsgReceiver only while the screen is
	 * started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.neusoft.snap.SEC_MESSAGE");
		receiver = new SecMsgReceiver();
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 构建所有消息List
	 * 
	 * @param messageVOs
	 * @return
	 */
	private List<ReceivedMessageBodyBean> constructMessageList(
			List<MessageVO> messageVOs) {
		// Parses each MessageVO body JSON into a ReceivedMessageBodyBean with the shared Gson,
		// keeping the input order; an empty list gives an empty result.
		List<ReceivedMessageBodyBean> datas = new ArrayList<ReceivedMessageBodyBean>();
		ReceivedMessageBodyBean messageBodyBean;
		for (MessageVO messageVO : messageVOs) {
			messageBodyBean = gson.fromJson(messageVO.getBody(),
					ReceivedMessageBodyBean.class);
			datas.add(messageBodyBean);
		}
		return datas;
	}

	/**
	 * 计算延迟
	 * 
	 * @param messageVO
	 * @return
	 */
	private long calulateDelay(MessageVO messageVO) {
		// Milliseconds until the message's end date, never negative. Example: endDate = now +
		// 10000 gives 10000; an end date already past gives 0, so a removal posted with it runs at
		// once. A null message also gives 0.
		long result = 0;
		if (messageVO != null) {
			long now = (new Date()).getTime();
			result = messageVO.getEndDate() - now;
			if (result < 0) {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * 改变消息状态
	 * 
	 * @param messageVOs
	 */
	private void changeMessageState(List<MessageVO> messageVOs) {
		// Starts the time-to-live of each unread (readState 0) message at the current time: date =
		// now, endDate = now + ttl, readState = 1. Example: ttl 30000 read at time T gives endDate
		// T + 30000. Messages already read are left unchanged.
		for (MessageVO messageVO : messageVOs) {
			long now = (new Date()).getTime();
			if (messageVO.getReadState() == 0) {
				messageVO.setDate(now);
				messageVO.setEndDate(messageVO.getTtl() + now);
				messageVO.setReadState(1);
			}
		}
	}

	/**
	 * Order matters here: isFriendFlag and secChatAdapter must exist before initView, because
	 * initBottomView reads the flag and the list is bound to the adapter, and initView also starts
	 * the countdown timer. The provider then asks for the peer's online status, and the final
	 * MESSAGE_RECEIVED_FLAG loads stored messages right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_chat);
		mSnapDBManager = SnapDBManager.getInstance(SnapApplication
				.getApplication());
		gson = new Gson();
		msgEndTimeMap = new HashMap<String, Long>();
		// 禁止截屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		getWindow().setBackgroundDrawableResource(android.R.color.white);
		targetUserId = getIntent().getStringExtra("userId");
		targetUserName = getIntent().getStringExtra("name");
		from = getIntent().getIntExtra("from", 0);
		isFriendFlag = ContactUtils.isFriendByUserId(targetUserId);

		secChatAdapter = new SecurityChatAdapter(this, myMessages, targetUserId);

		initView();
		provider = ImProvider.getInstance();
		provider.addHandler(chatOpenHandler);
		List<String> params = new ArrayList<String>();
		params.add(targetUserId);
		provider.subscribe(Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr(),
				params, isTargetUserOnlineHandler);
		provider.addHandler(senderStateMsgHandler);
		mHandler.sendEmptyMessage(MESSAGE_RECEIVED_FLAG);
	}

	/**
	 * After a websocket reconnect, repeats the online-status subscription and re-adds the state
	 * handler, the same steps onCreate takes, so status updates resume on the new connection.
	 */
	@UIEventHandler(UIEventType.WebSocketConnSuccess)
	public void eventOnSocketConnSuccess() {
		List<String> params = new ArrayList<String>();
		params.add(targetUserId);
		provider.subscribe(Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr(),
				params, isTargetUserOnlineHandler);
		provider.addHandler(senderStateMsgHandler);
	}

	/**
	 * Stops any recording in progress when the screen loses the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (btnSpeak != null) {
			btnSpeak.onPause();// 关闭语音
		}
	}

	/**
	 * 判断目标id是否为好友
	 */
	public boolean isFriend(String targetUserId) {
		// Reads the contact's relation from the database; only the value "2" counts as friend. A
		// friend sees the chat bar if online, or the wait hint if not; a non-friend gets the
		// not-friend hint. If no contact row exists, nothing changes and the current isFriendFlag
		// is returned.
		ContactsInfoVO contactsInfoVO = SnapDBManager.getInstance(
				getApplicationContext()).getContactsInfoVO(targetUserId);
		if (contactsInfoVO != null) {
			String relation = contactsInfoVO.getRelation();
			if (NMafStringUtils.equals("2", relation)) {
				isFriendFlag = true;
				if (onlineFlag) {
					waitLayout.setVisibility(View.GONE);
					chatLayout.setVisibility(View.VISIBLE);
				} else {
					String waitHint = getResources().getString(
							R.string.private_chat_wait_person_and_have_noticed);
					waitHint = String.format(waitHint, targetUserName);
					waitTextView.setText(waitHint);
					waitLayout.setVisibility(View.VISIBLE);
					chatLayout.setVisibility(View.GONE);
				}
			} else {
				isFriendFlag = false;
				String waitHint = getResources().getString(R.string.not_friend);
				waitHint = String.format(waitHint, targetUserName);
				waitTextView.setText(waitHint);
				waitLayout.setVisibility(View.VISIBLE);
				chatLayout.setVisibility(View.GONE);
			}
		}
		return isFriendFlag;

	}

	/**
	 * 取消定时器
	 */
	public synchronized void cancelTimerTask() {
		// Synchronized because NoticeTimerTask calls it from the timer thread while the main
		// thread also calls it. It resets the count to 60 and the title even when no timer is
		// running.
		leftSecond = 60;
		titleBar.setTitle(getResources().getString(R.string.online_msg));
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * 开计时器
	 */
	private void startNoticeTimer() {
		// Cancels any running countdown first, so only one timer is live. The task runs
		// immediately and then every 1000 ms, so the title shows 59 on the first tick.
		cancelTimerTask();
		getTimer().scheduleAtFixedRate(new NoticeTimerTask(), 0, 1000);
	}

	/**
	 * 获取计时器
	 */
	private Timer getTimer() {
		// Creates the timer on demand; after cancelTimerTask sets it to null, the next call makes
		// a new Timer, since a cancelled Timer cannot be scheduled again.
		if (timer == null) {
			timer = new Timer();
		}
		return timer;
	}

	/**
	 * Runs on the Timer's own thread, so it only changes the counter and posts
	 * MESSAGE_UPDATE_TITLE; the title and any exit happen on the main thread in SecHandler.
	 */
	private class NoticeTimerTask extends TimerTask {

		@Override
		public void run() {

			try {
				leftSecond--;
				mHandler.sendEmptyMessage(MESSAGE_UPDATE_TITLE);
			} catch (Exception ex) {
				ex.printStackTrace();
				cancelTimerTask();
			}
		}
	}

	/**
	 * 初始化所有View
	 */
	private void initView() {
		// Must assign titleBar before initBottomView runs, because initBottomView calls
		// startNoticeTimer, which goes through cancelTimerTask and sets the title.
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(getString(R.string.online_msg));
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		privateIntroduce = (LinearLayout) findViewById(R.id.private_introduce);
		privateText = (TextView) findViewById(R.id.privateInvite);
		privateInfo = (TextView) findViewById(R.id.privateInfo);

		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		// A positive virtual navigation bar height is applied as a negative top margin on the
		// scroll view.
		int h = ScreenUtil.getVirtualBarHeigh(this);
		if (h > 0)
			ScreenUtil.setMargins(mScrollView, 0, -h, 0, 0);

		security_background_imageView = (ImageView) findViewById(R.id.security_background_imageView);
		// The scroll view then gets fresh match-parent FrameLayout params.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		findViewById(R.id.scrollView).setLayoutParams(lp);

		String invite = getResources().getString(R.string.private_invite);
		String info = getResources().getString(R.string.private_text);
		String temp = String.format(invite, targetUserName);
		privateText.setText(temp);
		privateInfo.setText(info);

		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setAdapter(secChatAdapter);

		// The invite and introduction texts appear only when the screen was opened with from == 4;
		// the handler hides them again once messages load.
		if (4 != from) {
			privateIntroduce.setVisibility(View.GONE);
			privateText.setVisibility(View.GONE);
			privateInfo.setVisibility(View.GONE);
		}

		initBottomView();
		initListView();
	}

	/**
	 * 发送图片
	 * 
	 * @param mSelectUriMap
	 * @param haveOrignal
	 */
	private void sendBatchLocalPic(HashMap<Integer, String> mSelectUriMap,
			boolean haveOrignal) {
		// Sends each selected picture as its own message: it builds a security-type bean with a
		// fresh message id and a separate markId, compresses the file unless the original is
		// requested, saves the bean locally, then uploads it. A null or "null" path shows a toast
		// and returns from the method, leaving the rest of the loop and the final clear unrun.
		Iterator<Map.Entry<Integer, String>> iter = mSelectUriMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String localSelectPath = entry.getValue().toString();

			// 找不到图片
			if (localSelectPath == null || localSelectPath.equals("null")) {
				Toast.makeText(SecurityChatActivity.this, "找不到图片",
						Toast.LENGTH_SHORT).show();
				return;
			}

			ReceivedMessageBodyBean messageBodyBean = new ReceivedMessageBodyBean();
			String msgId = UUID.randomUUID().toString();
			messageBodyBean.setId(msgId);
			messageBodyBean.setRecipient(targetUserId);
			messageBodyBean.setSender(currentUserId);
			messageBodyBean.setTime(System.currentTimeMillis());
			// messageType 0 marks the message as still uploading; the upload's success callback
			// finds it by markId and sets it to 1.
			messageBodyBean.setMessageType(0);
			messageBodyBean.setType("security");
			messageBodyBean.setName(targetUserName);
			messageBodyBean.setUserId(currentUserId);
			messageBodyBean.setOnline(0);

			ReceivedMessageFileBean fmfb = messageBodyBean.getMessage()
					.getFmfb();
			if (!haveOrignal) {
				localSelectPath = compressImageFromFile(localSelectPath);
			}
			// Wrapped as a file-scheme URI so the image loader can show the local copy before the
			// upload finishes.
			fmfb.setRealPath(ImageDownloader.Scheme.FILE
					.wrap(localSelectPath));
			fmfb.setFrom("image");
			String uuid = UUID.randomUUID().toString();
			fmfb.setMarkId(uuid);
			fmfb.setSelfFlag(true);
			fmfb.setHaveOriginal(haveOrignal ? 1 : 0);

			// 保存发送消息
			saveSendMessage(messageBodyBean);
			uploadImageToServer(new File(localSelectPath), uuid, msgId, 1);
		}
		selectPicUriMap.clear();
	}

	/**
	 * 图片选取器初始化
	 */
	private void initLocalPicGallery() {
		// Loads device images into a horizontal strip and swaps the panel to the send-type layout.
		// Each selection change rebuilds selectPicUriMap and sizes from the adapter's map. A
		// non-empty selection shows the send buttons with the count, and the original button also
		// shows the total size. Example: three files of 100, 200 and 50 KiB give sizes = 358400
		// bytes.
		LocalPicUtil localPicUtil = new LocalPicUtil(SecurityChatActivity.this);
		localPicUtil.getImages(new LocalPicUtil.OnImagesListener() {

			@Override
			public void onResult(ArrayList<String> images) {

				layoutSendType.setVisibility(View.VISIBLE);
				layoutSendPic.setVisibility(View.GONE);

				photoAdapter = new PhotoAdapter(SecurityChatActivity.this,
						images);
				photoRecyclerView.setAdapter(photoAdapter);

				photoAdapter
						.setItemClickListener(new PhotoAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(
									HashMap<Integer, String> mSelectUriMap) {
								Iterator<Map.Entry<Integer, String>> iter = mSelectUriMap
										.entrySet().iterator();

								// Cleared and re-filled on every click, so the map always mirrors
								// the adapter's current selection instead of building up across
								// clicks.
								selectPicUriMap.clear();
								sizes = 0;
								while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									int key = (Integer) entry.getKey();
									String localSelectPath = entry.getValue()
											.toString();

									if (!selectPicUriMap.containsKey(key)) {
										selectPicUriMap.put(key,
												localSelectPath);
									}
								}

								if (mSelectUriMap.size() != 0) {
									layoutSendType.setVisibility(View.GONE);
									layoutSendPic.setVisibility(View.VISIBLE);

									String sendPicDefault = getResources()
											.getString(R.string.local_pic_send);
									String sendPic = String.format(
											sendPicDefault,
											"" + mSelectUriMap.size());
									btnAddPicSend.setText(sendPic);

									String sendPicDefaultTwo = getResources()
											.getString(R.string.local_pic_send_two);
									String sendPicTwo = String.format(
											sendPicDefaultTwo,
											"" + mSelectUriMap.size());
									Set<Map.Entry<Integer, String>> entries = selectPicUriMap
											.entrySet();
									for (Map.Entry<Integer, String> entry : entries) {
										File file = new File(
												selectPicUriMap.get(entry
														.getKey()));
										sizes += file.length();
									}
									btnAddPicSendOriginal.setText(sendPicTwo + "(共"
											+ Utils.bytes2kbShort(sizes) + ")");
								} else {
									layoutSendType.setVisibility(View.VISIBLE);
									layoutSendPic.setVisibility(View.GONE);
								}
							}
						});

			}
		});

	}

	/**
	 * 加号按钮View
	 */
	private void initAddView() {

		// 拍照上传图片
		tvPicture = (TextView) findViewById(R.id.tv_picture);
		// Sets up the plus panel: only the camera and picture options stay visible, and the pan,
		// card, video and location entries are hidden even though the location field still has a
		// listener. The send button compresses the selection and the second send button sends
		// originals; both close the panel.
		tvCamera = (TextView) findViewById(R.id.tv_camera);
		this.tvLocation = (TextView) findViewById(R.id.tv_location);
		tvPicture.setOnClickListener(this);
		this.tvLocation.setOnClickListener(this);
		tvCamera.setOnClickListener(this);

		TextView tvPan = (TextView) findViewById(R.id.tv_pan);
		tvPan.setVisibility(View.GONE);
		TextView tvCard = (TextView) findViewById(R.id.tv_card);
		tvCard.setVisibility(View.GONE);
		TextView tvVideo = (TextView) findViewById(R.id.tv_video);
		tvVideo.setVisibility(View.GONE);
		TextView tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLocation.setVisibility(View.GONE);

		btnAddPicSend = (TextView) findViewById(R.id.chat_add_pic_send);
		btnAddPicCancle = (TextView) findViewById(R.id.chat_add_pic_cancle);
		btnAddPicSendOriginal = (TextView) findViewById(R.id.chat_add_pic_sendtwo);
		layoutSendType = (LinearLayout) findViewById(R.id.layout_send_type);
		layoutSendPic = (LinearLayout) findViewById(R.id.layout_send_pic);
		photoRecyclerView = (RecyclerView) findViewById(R.id.id_list_chat_photo);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		photoRecyclerView.setLayoutManager(linearLayoutManager);

		btnAddPicSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBatchLocalPic(selectPicUriMap, false);
				layoutMore.setVisibility(View.GONE);
			}
		});

		btnAddPicCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutMore.setVisibility(View.GONE);
			}
		});

		btnAddPicSendOriginal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBatchLocalPic(selectPicUriMap, true);
				layoutMore.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 表情按钮View
	 */
	private void initEmoView() {
		// Puts the emoji grid fragment into R.id.emojicons; clicks come back through
		// onEmojiconClicked and onEmojiconBackspaceClicked.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
				.commit();
	}

	/**
	 * 底部导航按钮布局
	 */
	private void initBottomView() {

		// Starts with the wait panel shown and the chat bar hidden until an online status arrives.
		// The hint is the not-friend text only when friend-only chat is on and the peer is not a
		// friend. The countdown starts here, so it runs from the moment the screen opens.
		waitLayout = (LinearLayout) findViewById(R.id.wait_user_container);// 等待好友view
		chatLayout = (LinearLayout) findViewById(R.id.security_chat_bar_container);// 聊天发送输入栏view
		waitTextView = (TextView) findViewById(R.id.wait_user_comment);
		if (UserProfileManager.getInstance().isFriendChatOnly()) {
			if (isFriendFlag) {
				waitHint = getResources().getString(
						R.string.private_chat_wait_person_and_have_noticed);
			} else {
				waitHint = getResources().getString(R.string.not_friend);
			}
		} else {
			waitHint = getResources().getString(
					R.string.private_chat_wait_person_and_have_noticed);
		}
		waitHint = String.format(waitHint, targetUserName);
		waitTextView.setText(waitHint);
		waitLayout.setVisibility(View.VISIBLE);
		chatLayout.setVisibility(View.GONE);

		startNoticeTimer();

		btnChatEmo = (Button) findViewById(R.id.btn_chat_emo);
		btnChatEmo.setOnClickListener(this);

		// 加号
		btnChatAdd = (Button) findViewById(R.id.btn_chat_add);
		btnChatAdd.setOnClickListener(this);

		// 语音键
		btnChatKeyboard = (Button) findViewById(R.id.btn_chat_keyboard);
		btnChatVoice = (Button) findViewById(R.id.btn_chat_voice);
		btnChatVoice.setOnClickListener(this);
		btnChatKeyboard.setOnClickListener(this);

		// 发送按钮
		btnChatSend = (Button) findViewById(R.id.btn_chat_send);
		btnChatSend.setOnClickListener(this);

		layoutMore = (LinearLayout) findViewById(R.id.layout_more);
		layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
		layoutEmo = (LinearLayout) findViewById(R.id.layout_emo);

		initAddView();
		initEmoView();

		btnSpeak = (AudioRecorderButton) findViewById(R.id.btn_speak);
		// Sets chat type 3 on the recorder.
		btnSpeak.setChatType(3);
		btnSpeak
				.setAudioFinshRecoderListener(new AudioRecorderButton.AudioFinshRecoderListener() {
					@Override
					public void onFinish(double seconds, String path) {
						// 语音消息类型
						ReceivedMessageBodyBean messageBodyBean = new ReceivedMessageBodyBean();
						String mid = UUID.randomUUID().toString();
						messageBodyBean.setId(mid);
						messageBodyBean.setRecipient(targetUserId);
						messageBodyBean.setSender(currentUserId);
						messageBodyBean.setMessageType(0);
						messageBodyBean.setTime(System.currentTimeMillis());
						messageBodyBean.setType("security");
						messageBodyBean.setName(targetUserName);
						messageBodyBean.setUserId(currentUserId);
						messageBodyBean.setOnline(0);

						ReceivedMessageFileBean fmfb = messageBodyBean
								.getMessage().getFmfb();
						fmfb.setRealPath(path);
						String uuid = UUID.randomUUID().toString();
						fmfb.setMarkId(uuid);
						fmfb.setName(path.substring(path.lastIndexOf("/") + 1,
								path.length()));
						fmfb.setFrom("file");
						fmfb.setSecond(Double.parseDouble(df.format(seconds)));
						fmfb.setExt("amr");
						fmfb.setSelfFlag(true);

						// 保存发送消息
						saveSendMessage(messageBodyBean);

						uploadVoiceToServer(new File(path), currentUserId,
								Double.parseDouble(df.format(seconds)), uuid,
								mid);
					}
				});

		editUserComment = (EmojiconEditText) findViewById(R.id.edit_user_comment);
		editUserComment.setOnClickListener(this);
		editUserComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the send button in place of the plus button whenever the box holds any
				// text.
				if (!TextUtils.isEmpty(s)) {
					btnChatSend.setVisibility(View.VISIBLE);
					btnChatAdd.setVisibility(View.GONE);
				} else {
					btnChatSend.setVisibility(View.GONE);
					btnChatAdd.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 清理消失过的消息—-本地删除
	 * 
	 * @param bean
	 */
	private void dealMessageAfterDisappeared(ReceivedMessageBodyBean bean) {
		// Drops the message's end time, deletes its database row, and removes a local copy only
		// for file beans that have an id and whose from is "file". Own messages delete the
		// thumbnail path. Received ones build the path from the peer folder and the file id, and
		// delete it only when isInsideFolder confirms the resolved file lies under that folder.
		if (msgEndTimeMap.containsKey(bean.getId())) {
			msgEndTimeMap.remove(bean.getId());
		}
		ReceivedMessageFileBean fileBean = bean.getMessage().getFmfb();
		if (!TextUtils.isEmpty(fileBean.getId())
				&& "file".equals(fileBean.getFrom())) {
			File file;
			if (bean.getSender().equals(currentUserId)) {
				file = new File(fileBean.getThumbnailPath());
				if (file.exists()) {
					file.delete();
				}
			} else {
				String filePath = path + targetUserId + File.separator
						+ fileBean.getId() + "." + fileBean.getExt();
				file = new File(filePath);
				if (isInsideFolder(new File(path + targetUserId), file)
						&& file.exists()) {
					file.delete();
				}
			}
		}
		mSnapDBManager.deleteMessages(bean.getId());
	}

	/**
	 * 判断文件是否位于指定目录之内
	 * 
	 * @param folder
	 * @param file
	 * @return
	 */
	private static boolean isInsideFolder(File folder, File file) {
		// Compares canonical paths, which resolve ".." and symbolic links, and adds a trailing
		// separator so that "/a/b" does not match "/a/bc/x". Any IOException while resolving gives
		// false.
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returning false lets the list keep handling the touch for scrolling after the keyboard and
	 * panels are hidden.
	 */
	private void initListView() {
		// 触摸列表时收起键盘和更多面板
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideSoftInputView();
				layoutMore.setVisibility(View.GONE);
				layoutAdd.setVisibility(View.GONE);
				return false;
			}
		});

	}

	/**
	 * 返回其他页面
	 */
	@Override
	public void onBackPressed() {
		// Stops a playing voice clip and marks this peer's recent security messages as read after
		// the default back handling; the title bar's back button goes through the same path.
		super.onBackPressed();
		if (RecordPlayClickListener.isPlaying) {
			RecordPlayClickListener.currentPlayListener
					.stopPlayRecord();
		}
		ImListUtil.setRecentMsgAllReadIfExist(targetUserId, "security");
		finish();
	}

	/**
	 * Drives the input bar from button taps. Camera and picture require a live IM connection, and
	 * voice and camera first ask for the needed permission. The send branch checks for empty text,
	 * then the MSG_MAX_LENGTH limit, then network, and only after that saves the message locally
	 * and sends it with the same id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_user_comment:// 输入框键
			privateIntroduce.setVisibility(View.GONE);
			// The 100 ms delay lets the scroll to the last row run after the click has been
			// handled.
			editUserComment.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.setSelection(mListView.getCount() - 1);
				}
			}, 100);
			if (layoutMore.getVisibility() == View.VISIBLE) {
				layoutAdd.setVisibility(View.GONE);
				layoutMore.setVisibility(View.GONE);
			}

			layoutAdd.setVisibility(View.GONE);
			break;
		// With the panel closed, opens it on the emoji page; if the add page is showing, switches
		// to emoji; if emoji is already showing, closes the panel.
		case R.id.btn_chat_emo:// 表情按钮键
			if (layoutMore.getVisibility() == View.GONE) {
				showEditState(true);
				layoutAdd.setVisibility(View.GONE);
				layoutEmo.setVisibility(View.VISIBLE);
				layoutMore.setVisibility(View.VISIBLE);
			} else {
				if (layoutAdd.getVisibility() == View.VISIBLE) {
					layoutAdd.setVisibility(View.GONE);
					layoutEmo.setVisibility(View.VISIBLE);
				} else {
					layoutMore.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.btn_chat_add:// 加号键
			hideSoftInputView();
			// The gallery reloads only when the panel was closed, so re-tapping while it is open
			// keeps the current selection.
			if (layoutMore.getVisibility() == View.GONE) {
				initLocalPicGallery();
			}
			// The panel appears 50 ms later, after the keyboard hide request made above.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					layoutMore.setVisibility(View.VISIBLE);
					layoutAdd.setVisibility(View.VISIBLE);
					layoutEmo.setVisibility(View.GONE);
				}
			}, 50);
			break;
		case R.id.btn_chat_voice:// 音频按钮键
			hideSoftInputView();
			ZbPermission.with(getActivity())
					.permissions(Permission.MICROPHONE)
					.request(new ZbPermission.ZbPermissionCallback() {
						@Override
						public void permissionSuccess(int i) {
							editUserComment.setVisibility(View.GONE);
							layoutMore.setVisibility(View.GONE);
							btnChatVoice.setVisibility(View.GONE);
							btnChatKeyboard.setVisibility(View.VISIBLE);
							btnSpeak.setVisibility(View.VISIBLE);
						}

						@Override
						public void permissionFail(int i) {
							showPermissionDeniedDlg(
									getString(R.string.permission_microphone_des),
									false);
						}
					});

			break;
		case R.id.btn_chat_keyboard:// 键盘键
			showEditState(false);
			break;
		case R.id.btn_chat_send:// 发送键
			String msg = editUserComment.getText().toString();
			if (msg.equals("")) {
				Toast.makeText(SecurityChatActivity.this, "发送内容不能为空!",
						Toast.LENGTH_SHORT).show();
			} else {
				// String.length counts UTF-16 units, so a character outside the Basic Multilingual
				// Plane, such as many emoji, counts as 2 toward MSG_MAX_LENGTH.
				int len = msg.length();
				if (len > Constant.MSG_MAX_LENGTH) {
					showMaxLengthTipDialog(getString(R.string.tip_msg_max_length));
				} else {
					boolean isNetConnected = CheckNetUtil.isNetworkAvailable();
					// Without a network the message is neither saved nor sent, and the typed text
					// is cleared.
					if (!isNetConnected) {
						Toast.makeText(SecurityChatActivity.this, "网络未连接!",
								Toast.LENGTH_SHORT).show();
						editUserComment.setText("");
					} else {
						String mid = UUID.randomUUID().toString();
						ReceivedMessageBodyBean dataBean = new ReceivedMessageBodyBean(
								mid, currentUserId, targetUserId,
								new Date().getTime(), msg, null);
						dataBean.setType("security");
						dataBean.setName(targetUserName);
						dataBean.setUserId(dataBean.getSender());
						dataBean.setOnline(0);

						saveSendMessage(dataBean);

						sendTextMessage(targetUserId, msg, dataBean.getId());
						editUserComment.setText("");
					}
				}
			}
			break;
		case R.id.tv_camera:// 相机拍照键
			if (!ImHelper.isImConnected(true)) {
				Toast.makeText(SecurityChatActivity.this, "您已经与服务器断开连接！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Records when the camera permission request began, before the request is made.
				PermissionUtil.s_Camera_Time = System.currentTimeMillis();
				ZbPermission.with(getActivity()).permissions(Permission.CAMERA)
						.request(new ZbPermission.ZbPermissionCallback() {
							@Override
							public void permissionSuccess(int i) {
								File dir = FilePathConstant.getImagePath();
								File file = new File(dir, String.valueOf(System
										.currentTimeMillis()) + ".jpg");// 以当前时间命名图片
								// Request code 1 routes the result to the camera branch of
								// onActivityResult.
								IntentUtil.gotoCamera(getActivity(), file, 1);
							}

							@Override
							public void permissionFail(int i) {
								showPermissionDeniedDlg(
										getString(R.string.permission_camera_des),
										false);
							}
						});
			}
			break;
		case R.id.tv_picture:// 打开相册键
			if (!ImHelper.isImConnected(true)) {
				Toast.makeText(SecurityChatActivity.this, "您已经与服务器断开连接！",
						Toast.LENGTH_SHORT).show();
			} else {
				selectImageFromLocal();
			}
			break;
		}
	}

	/**
	 * 进行消息保存
	 */
	private void saveSendMessage(ReceivedMessageBodyBean data) {
		// Stores the outgoing message only if it is not already stored, stamped with the current
		// time, then posts MESSAGE_SENDING_FLAG so the handler reloads it into the list and starts
		// its disappearance timer.
		MessageVO messageVO = new MessageVO(data);
		messageVO.setDate((new Date()).getTime());
		mSnapDBManager.addMessageIfNotExist(messageVO);
		Message msg = new Message();
		msg.what = MESSAGE_SENDING_FLAG;
		mHandler.sendMessage(msg);
	}

	/**
	 * Writes the capture to a timestamped .png under imagePath and starts the camera with request
	 * code 1; the path is kept in localCameraPath.
	 */
	public void selectImageFromCamera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(imagePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, String.valueOf(System.currentTimeMillis())
				+ ".png");// 以当前时间命名图片
		localCameraPath = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 1);
	}

	/**
	 * Opens the multi-select picker, capped at PICTURE_MULTI_SELECT_MAX_NUMBER; the result comes
	 * back as REQUEST_IMAGE, or as RESULT_ORIGINAL when originals are chosen.
	 */
	public void selectImageFromLocal() {
		ImageSelectorActivity.start(this, // 上下文
				Constant.PICTURE_MULTI_SELECT_MAX_NUMBER, // 最大选择
				ImageSelectorActivity.MODE_MULTIPLE, // 选择模式
				true,
				true,
				true,
				false
		);
	}

	/***
	 * 处理拍照、选图的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 sends a compressed camera image; code 2 resolves a single picked image through
		// the media store's DATA column; REQUEST_IMAGE sends the picker's list compressed. A
		// cancelled camera result runs the camera permission check, and RESULT_ORIGINAL sends the
		// list uncompressed. Every path saves the message before the upload.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 拍照返回
				ReceivedMessageBodyBean messageBodyBean = new ReceivedMessageBodyBean();
				String mid = UUID.randomUUID().toString();
				messageBodyBean.setId(mid);
				messageBodyBean.setRecipient(targetUserId);
				messageBodyBean.setSender(currentUserId);
				messageBodyBean.setMessageType(0);
				messageBodyBean.setTime(System.currentTimeMillis());
				messageBodyBean.setType("security");
				messageBodyBean.setName(targetUserName);
				messageBodyBean.setUserId(currentUserId);
				messageBodyBean.setOnline(0);
				ReceivedMessageFileBean fmfb = messageBodyBean.getMessage()
						.getFmfb();

				// The capture path comes from the shared-preference store, not from
				// localCameraPath.
				localCameraPath = SharePreUtil.getInstance()
						.getChatCameraPicPath();
				localCameraPath = compressImageFromFile(localCameraPath);
				fmfb.setRealPath(ImageDownloader.Scheme.FILE
						.wrap(localCameraPath));
				fmfb.setFrom("image");
				String uuid = UUID.randomUUID().toString();
				fmfb.setMarkId(uuid);
				fmfb.setSelfFlag(true);

				// 保存发送消息
				saveSendMessage(messageBodyBean);

				uploadImageToServer(new File(localCameraPath), uuid, mid, 0);
				break;
			case 2:// 打开相册返回
				if (data != null) {
					// 得到图片的全路径
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						Cursor cursor = getContentResolver().query(
								selectedImage, null, null, null, null);
						cursor.moveToFirst();
						int columnIndex = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						String localSelectPath = cursor.getString(columnIndex);
						cursor.close();

						// 找不到图片
						if (localSelectPath == null
								|| localSelectPath.equals("null")) {
							Toast.makeText(SecurityChatActivity.this, "找不到图片",
									Toast.LENGTH_SHORT).show();
							return;
						}

						ReceivedMessageBodyBean messageBodyBean2 = new ReceivedMessageBodyBean();
						String msgId = UUID.randomUUID().toString();
						messageBodyBean2.setId(msgId);
						messageBodyBean2.setRecipient(targetUserId);
						messageBodyBean2.setSender(currentUserId);
						messageBodyBean2.setTime(System.currentTimeMillis());
						messageBodyBean2.setMessageType(0);
						messageBodyBean2.setType("security");
						messageBodyBean2.setName(targetUserName);
						messageBodyBean2.setUserId(currentUserId);
						messageBodyBean2.setOnline(0);

						ReceivedMessageFileBean fmfb2 = messageBodyBean2
								.getMessage().getFmfb();
						localSelectPath = compressImageFromFile(localSelectPath);
						fmfb2.setRealPath(ImageDownloader.Scheme.FILE
								.wrap(localSelectPath));
						fmfb2.setFrom("image");
						String uuid2 = UUID.randomUUID().toString();
						fmfb2.setMarkId(uuid2);
						fmfb2.setSelfFlag(true);

						// 保存发送消息
						saveSendMessage(messageBodyBean2);

						uploadImageToServer(new File(localSelectPath), uuid2,
								msgId, 0);
					}
				}
				break;
			case ImageSelectorActivity.REQUEST_IMAGE:// 相册返回
				// The picker returns paths under "outputList"; makePicMap indexes them so
				// sendBatchLocalPic can walk them like a gallery selection.
				ArrayList<String> imageListTwo = (ArrayList<String>) data
						.getSerializableExtra("outputList");

				if (imageListTwo != null && imageListTwo.size() > 0) {
					sendBatchLocalPic(makePicMap(imageListTwo), false);
				}

				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (requestCode == 1) {// 相机无权限
				PermissionUtil.checkCamera(this);
			}
		} else if (resultCode == ImageSelectorActivity.RESULT_ORIGINAL) { // 原图
			ArrayList<String> imageListTwo = (ArrayList<String>) data
					.getSerializableExtra("outputList");

			if (imageListTwo != null && imageListTwo.size() > 0) {
				sendBatchLocalPic(makePicMap(imageListTwo), true);
			}
		}
	}

	/**
	 * make map
	 * 
	 * @param imgList
	 * @return
	 */
	private HashMap<Integer, String> makePicMap(ArrayList<String> imgList) {
		// Keys are list positions, so ["a.jpg", "b.jpg"] becomes {0: "a.jpg", 1: "b.jpg"}; an
		// empty list gives an empty map.
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		int length = imgList.size();
		for (int i = 0; i < length; i++) {
			map.put(i, imgList.get(i));
		}
		return map;
	}

	/**
	 * 压缩图片
	 * 
	 * @param srcPath
	 * @return 压缩后的图片路径
	 */
	private String compressImageFromFile(String srcPath) {
		// First reads only the image bounds, then picks an integer sample size against 480 wide
		// and 800 high. Example: 1920x1080 gives 1920/480 = 4; 1080x1920 gives 1920/800 = 2 after
		// truncation; a square image hits neither branch and stays at 1. The decoded bitmap is
		// rotated, then saved as a new JPEG. If no rotated bitmap comes back or the save fails,
		// the source path is returned unchanged.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		int be = 1;
		// Landscape images are scaled by width and portrait ones by height; a zero result from a
		// small or unreadable image is forced back to 1.
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置采样率
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;// 该模式是默认的,可不设
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		Bitmap bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);
		Bitmap rotateBitmap = MyImageUtils.rotateBitmap(
				srcPath, bitmap1);

		String savedPath = rotateBitmap != null ? saveMyBitmap(rotateBitmap) : null;
		return savedPath != null ? savedPath : srcPath;
	}

	/**
	 * 将图片存入本地
	 * 
	 * @param mBitmap
	 * @return
	 */
	private String saveMyBitmap(Bitmap mBitmap) {
		// Writes the bitmap as a JPEG at quality 100 to a timestamped file under imagePath and
		// returns its path. It returns null only when the file cannot be opened, and
		// compressImageFromFile then keeps the source path; a failed flush or close still returns
		// the path.
		File dir = new File(imagePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, String.valueOf(System.currentTimeMillis())
				+ ".jpg");// 以当前时间命名图片
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}

	/**
	 * 发送文本、图片、语音消息
	 * 
	 * @param targetUserId
	 * @param message
	 * @param file
	 * @param msgId
	 */
	private void sendMessage(String targetUserId, String message,
			BaseFileBean file, String msgId) {
		// Every outgoing message ends here: without an IM connection it only shows a toast;
		// otherwise the provider sends it as type "security" under the id used when it was saved
		// locally.
		if (!ImHelper.isImConnected(true)) {
			Toast.makeText(SecurityChatActivity.this, "您已经与服务器断开连接！",
					Toast.LENGTH_SHORT).show();
		} else {
			provider.sendMessage(targetUserId, message, file, "security", msgId);
		}
	}

	/**
	 * The text, image and voice variants differ only in their arguments; text sends no file bean.
	 */
	private void sendTextMessage(String targetUserId, String message, String msgId) {
		sendMessage(targetUserId, message, null, msgId);
	}

	private void sendImageMessage(String targetUserId, String message,
			BaseFileBean file, String msgId) {
		sendMessage(targetUserId, message, file, msgId);
	}

	private void sendVoiceMessage(String targetUserId, String message,
			BaseFileBean file, String msgId) {
		sendMessage(targetUserId, message, file, msgId);
	}

	/**
	 * Uploads the image with the creator id and imgType, the fourth argument. On code 0 it marks
	 * the matching local message as sent by markId, then builds a file bean from the returned id
	 * and image and thumbnail sizes and sends "[图片]" under the saved message id. A missing file
	 * shows a toast and stops. Failures only show the server content, and the method always
	 * returns null.
	 */
	private String uploadImageToServer(final File imageFile, final String uuid,
			final String msgId, final int haveOrignal) {

		params = new RequestParams();
		params.put("name", "image");
		try {
			params.put("image", imageFile);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			Toast.makeText(SecurityChatActivity.this, "找不到图片",
					Toast.LENGTH_SHORT).show();
			return null;
		}
		params.put("creator", UserProfileManager.getInstance()
				.getCurrentUserInfo().getUserId());
		params.put("imgType", haveOrignal);
		SnapHttpClient.postFile(SecurityChatActivity.this, uploadImageUrl,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								List<ReceivedMessageBodyBean> mMyMessages = secChatAdapter.getMyMessages();
								for (ReceivedMessageBodyBean item : mMyMessages) {
									if (item.getMessage().getFmfb()
											.getMarkId()
											.equals(uuid)) {
										// 更新消息状态
										item.setMessageType(1);

										secChatAdapter.notifyDataSetChanged();
										mListView
												.setSelection(mListView
														.getCount() - 1);
										break;
									}
								}

								imageId = response.getJSONObject(
										"data").getString("imageId");
								int imageWidth = response.getJSONObject(
										"data").getInt("imageWidth");
								int imageHeight = response.getJSONObject(
										"data").getInt("imageHeight");
								int mthumbnailWidth = response
										.getJSONObject("data").getInt(
												"mthumbnailWidth");
								int mthumbnailHeight = response
										.getJSONObject("data").getInt(
												"mthumbnailHeight");

								BaseFileBean fileBean = new BaseFileBean();
								fileBean.setId(imageId);
								fileBean.setName(imageFile.getName());
								fileBean.setSize(imageFile.length());
								// The extension is the text after the last ".", so "1700.jpg"
								// gives "jpg".
								String imageExt = imageFile.getPath()
										.substring(imageFile.getPath()
												.lastIndexOf(".") + 1);
								fileBean.setExt(imageExt);
								fileBean.setFrom("image");
								fileBean.setImageWidth(imageWidth);
								fileBean.setImageHeight(imageHeight);
								fileBean.setMthumbnailWidth(mthumbnailWidth);
								fileBean.setMthumbnailHeight(mthumbnailHeight);
								fileBean.setHaveOriginal(haveOrignal);
								sendImageMessage(targetUserId, "[图片]",
										fileBean, msgId);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(SecurityChatActivity.this, content,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
		return null;
	}

	/**
	 * Works like uploadImageToServer for voice files: it posts the file as "mfile", then on code 0
	 * flips the local message to sent, builds a "file" bean with the returned fileId and the
	 * duration, and sends "[语音]" under the saved message id. A missing file is only logged and the
	 * request is still posted.
	 */
	private String uploadVoiceToServer(final File voiceFile, String userId,
			final Double second, final String uuid, final String msgId) {

		// 构建执行需要Params
		params = new RequestParams();
		params.put("creator", userId);

		try {
			params.put("mfile", voiceFile);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}
		SnapHttpClient.postFile(SecurityChatActivity.this, uploadVoiceUrl,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								List<ReceivedMessageBodyBean> mMyMessages = secChatAdapter.getMyMessages();
								for (ReceivedMessageBodyBean item : mMyMessages) {
									if (item.getMessage().getFmfb()
											.getMarkId().equals(uuid)) {
										// 更新消息状态
										item.setMessageType(1);

										secChatAdapter.notifyDataSetChanged();
										mListView
												.setSelection(mListView
														.getCount() - 1);
										break;
									}
								}

								fileId = response.getJSONObject("data")
										.getString("fileId");

								BaseFileBean fileBean = new BaseFileBean();
								fileBean.setId(fileId);
								fileBean.setName(voiceFile.getName());
								fileBean.setSize(voiceFile.length());
								String voiceExt = voiceFile.getPath().substring(
										voiceFile.getPath().lastIndexOf(".") + 1);
								fileBean.setExt(voiceExt);
								fileBean.setFrom("file");
								fileBean.setSecond(second);

								sendVoiceMessage(targetUserId, "[语音]",
										fileBean, msgId);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(SecurityChatActivity.this, content,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
		return null;
	}

	/**
	 * 键入消息状态
	 * 
	 * @param isEmo
	 *            键入状态
	 */
	private void showEditState(boolean isEmo) {
		// Returns the bar to text entry by showing the edit box and voice button and hiding the
		// keyboard and speak buttons. For the emoji page it hides the soft keyboard and hides the
		// add page 50 ms later; otherwise it asks for the keyboard.
		editUserComment.setVisibility(View.VISIBLE);
		btnChatKeyboard.setVisibility(View.GONE);
		btnChatVoice.setVisibility(View.VISIBLE);
		btnSpeak.setVisibility(View.GONE);
		editUserComment.requestFocus();
		if (isEmo) {
			hideSoftInputView();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					layoutAdd.setVisibility(View.GONE);
				}
			}, 50);
		} else {
			showSoftInputView();
		}
	}

	/**
	 * 显示键盘
	 */
	public void showSoftInputView() {
		// Shows the keyboard only when the window's soft input mode is exactly
		// SOFT_INPUT_STATE_HIDDEN and some view has focus; "input_method" is the value of
		// Context.INPUT_METHOD_SERVICE.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService("input_method"))
						.showSoftInput(editUserComment, 0);
		}
	}

	/***
	 * 隐藏键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editUserComment.getWindowToken(), 0);
	}

	/**
	 * Converts dp to pixels with rounding: 10 dp at density 2.0 gives 20.5, truncated to 20; at
	 * density 1.5 it gives 15.5, so 15.
	 */
	public int dip2px(Context context, double dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	/**
	 * Stops the countdown and clears the global current-chat markers so other screens no longer
	 * treat this peer as open. It then removes the receive and state handlers and unsubscribes the
	 * security receive queue for this peer. Adding chatCloseHandler last leaves one handler that
	 * removes itself when the close destination arrives.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideSoftInputView();
		cancelTimerTask();
		ImHelper.CURRENT_CHAT_USERID = "";// 当前聊天对象userId
		ImHelper.CURRENT_CHAT_TYPE = "";// 当前聊天类型
		provider.removeHandler(Constant.Queue.SECURITY_CHAT_RECEIVEMSG, "/"
				+ targetUserId);
		List<String> params = new ArrayList<String>();
		params.add(targetUserId);
		provider.unSubscribe(Constant.Queue.SECURITY_CHAT_RECEIVEMSG,
				targetUserId);
		provider.removeHandler(senderStateMsgHandler);
		provider.addHandler(chatCloseHandler);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(editUserComment);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(editUserComment, emojicon);
	}

	public Map<String, Long> getMsgEndTimeMap() {
		return msgEndTimeMap;
	}

	/**
	 * Replaces the map reference; later loads and removals in SecHandler use the new map.
	 */
	public void setMsgEndTimeMap(Map<String, Long> msgEndTimeMap) {
		this.msgEndTimeMap = msgEndTimeMap;
	}

	/**
	 * msgType is a local constant, so the check reduces to a non-null message from the current
	 * peer; the handler then reloads from the database instead of using the event's bean.
	 */
	@UIEventHandler(UIEventType.ReceivedSecurityMsg)
	public void eventOnReceivedSecurityMsg(UIEvent uiEvent) {
		String targetId = (String) uiEvent.getData("targetUserId");
		String msgType = "security";
		ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) uiEvent
				.getData("message");

		if (bean != null) {
			if (TextUtils.equals(targetId, targetUserId)
					&& TextUtils.equals("security", msgType)) {
				Message msg = new Message();
				msg.what = MESSAGE_RECEIVED_FLAG;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Applies when the event concerns this peer, as sender or as recipient of the current user's
	 * message. Only under friend-only chat does the layout change: online opens the chat bar,
	 * offline stops the countdown and shows the wait hint.
	 */
	@UIEventHandler(UIEventType.FriendMsgAccept)
	public void eventOnFriendMsgAccept(UIEvent uiEvent) {
		ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) uiEvent
				.getData("data");
		String myUserId = UserProfileManager.getInstance().getCurrentUserId();
		if (NMafStringUtils.equals(data.getSender(), targetUserId)
				|| (NMafStringUtils.equals(data.getSender(), myUserId) && NMafStringUtils
						.equals(data.getRecipient(), targetUserId))) {
			isFriendFlag = true;
			if (UserProfileManager.getInstance().isFriendChatOnly()) {
				if (onlineFlag) {
					waitLayout.setVisibility(View.GONE);
					chatLayout.setVisibility(View.VISIBLE);
				} else {
					cancelTimerTask();
					String waitHint = getResources().getString(
							R.string.private_chat_wait_person_and_have_noticed);
					waitHint = String.format(waitHint, targetUserName);
					waitTextView.setText(waitHint);
					waitLayout.setVisibility(View.VISIBLE);
					chatLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Same match as the accept event; under friend-only chat it closes the chat bar and shows the
	 * not-friend hint regardless of online state.
	 */
	@UIEventHandler(UIEventType.FriendMsgDelete)
	public void eventOnFriendMsgDelete(UIEvent uiEvent) {
		ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) uiEvent
				.getData("data");
		String myUserId = UserProfileManager.getInstance().getCurrentUserId();
		if (NMafStringUtils.equals(data.getSender(), targetUserId)
				|| (NMafStringUtils.equals(data.getSender(), myUserId) && NMafStringUtils
						.equals(data.getRecipient(), targetUserId))) {
			isFriendFlag = false;
			if (UserProfileManager.getInstance().isFriendChatOnly()) {
				String waitHint = getResources().getString(R.string.not_friend);
				waitHint = String.format(waitHint, targetUserName);
				waitTextView.setText(waitHint);
				waitLayout.setVisibility(View.VISIBLE);
				chatLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Distinct "what" codes that SecHandler switches on; posters and handler must use the same
	 * values.
	 */
	private static final int MESSAGE_ONLINE_FLAG = 3;
	private static final int MESSAGE_RECEIVED_FLAG = 1;
	private static final int MESSAGE_DISAPPEARED_FLAG = 10;
	private static final int MESSAGE_SENDING_FLAG = 11;
	private static final int MESSAGE_SENDER_STATE = 15;
	private static final int MESSAGE_AUDIO_COMPLETED = 17;
	private static final int MESSAGE_UPDATE_TITLE = 19;

	/**
	 * Holds the activity weakly so delayed messages, such as disappearance timers, do not keep a
	 * finished screen alive, and it drops messages once the activity reports itself destroyed.
	 */
	static class SecHandler extends Handler {
		WeakReference<SecurityChatActivity> mActivity;

		SecHandler(SecurityChatActivity activity) {
			mActivity = new WeakReference<SecurityChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final SecurityChatActivity activity = mActivity.get();
			if (activity != null) {
				if (activity.isDestoryedActivity()) {
					Log.e("snap_im_error", "SecurityChatActivity is destoryed");
					return;
				}

				Integer targetUserOnline = -1;
				switch (msg.what) {
				// Status 1, 2 or 3 counts as online; anything else, including the -2 sent when no
				// status data came back, counts as offline. Online stops the countdown and opens
				// the chat bar unless friend-only chat blocks a non-friend.
				case MESSAGE_ONLINE_FLAG:
					targetUserOnline = (Integer) msg.obj;
					Log.d("在不在线呢。。。mHandler", "User:"
							+ activity.targetUserName + "--" + targetUserOnline);
					if (targetUserOnline == 2 || targetUserOnline == 3
							|| targetUserOnline == 1) {
						activity.cancelTimerTask();
						activity.onlineFlag = true;
						activity.security_background_imageView
								.setBackgroundDrawable(activity
										.getResources()
										.getDrawable(
												R.drawable.security_chat_bg_online));
						if (UserProfileManager.getInstance()
								.isFriendChatOnly()) {
							if (activity.isFriendFlag) {
								activity.waitLayout.setVisibility(View.GONE);
								activity.chatLayout.setVisibility(View.VISIBLE);
							} else {
								activity.waitHint = activity.getResources()
										.getString(R.string.not_friend);
								activity.waitHint = String.format(
										activity.waitHint,
										activity.targetUserName);
								activity.waitTextView
										.setText(activity.waitHint);
								activity.waitLayout
										.setVisibility(View.VISIBLE);
								activity.chatLayout.setVisibility(View.GONE);
							}
						} else {
							activity.waitLayout.setVisibility(View.GONE);
							activity.chatLayout.setVisibility(View.VISIBLE);
						}
					} else {
						activity.onlineFlag = false;
						activity.security_background_imageView
								.setBackgroundDrawable(activity
										.getResources()
										.getDrawable(
												R.drawable.security_chat_bg_offline));
						if (UserProfileManager.getInstance()
								.isFriendChatOnly()) {
							if (activity.isFriendFlag) {
								activity.waitHint = activity
										.getResources()
										.getString(
												R.string.private_chat_wait_person_and_have_noticed);
							} else {
								activity.waitHint = activity.getResources()
										.getString(R.string.not_friend);
							}
							activity.waitHint = String.format(
									activity.waitHint, activity.targetUserName);
							activity.waitTextView.setText(activity.waitHint);
							activity.waitLayout.setVisibility(View.VISIBLE);
							activity.chatLayout.setVisibility(View.GONE);
						} else {
							activity.waitHint = activity
									.getResources()
									.getString(
											R.string.private_chat_wait_person_and_have_noticed);
							activity.waitHint = String.format(
									activity.waitHint, activity.targetUserName);
							activity.waitTextView.setText(activity.waitHint);
							activity.waitLayout.setVisibility(View.VISIBLE);
							activity.chatLayout.setVisibility(View.GONE);
						}
					}
					break;
				case MESSAGE_RECEIVED_FLAG:
				case MESSAGE_SENDING_FLAG:
					// When no recent-list entry exists for this peer and IM is connected, an
					// invite is sent before loading.
					ReceivedMessageBodyBean resetItem = ImListUtil.isExist(
							"security",
							activity.targetUserId,
							ImFragment.getContactsMap());
					if (resetItem == null && ImHelper.isImConnected(true)) {
						ImProvider.getInstance().sendInviteMsg(
								activity.targetUserId);
						Log.d("wwwww", "send invite msg");
					}
					final String chatId = MessageUtil.constructBothId(
							activity.currentUserId, activity.targetUserId);
					List<MessageVO> messageVOs;
					// After the first load only rows past lastMid are read, so repeated posts do
					// not add the same messages to the adapter twice.
					if (activity.lastMid > 0) {
						messageVOs = activity.mSnapDBManager
								.obtainSecMessages(chatId, activity.lastMid);
					} else {
						messageVOs = activity.mSnapDBManager
								.obtainSecMessages(chatId);
					}
					if (messageVOs != null && messageVOs.size() > 0) {
						if (activity.privateText.getVisibility() == View.VISIBLE) {
							activity.privateIntroduce.setVisibility(View.GONE);
							activity.privateText.setVisibility(View.GONE);
							activity.privateInfo.setVisibility(View.GONE);
						}

						ReceivedMessageBodyBean messageBodyBean;
						for (MessageVO messageVO : messageVOs) {
							Log.d(TAG, " Receive: " + messageVO);
							try {

								messageBodyBean = activity.gson.fromJson(
										messageVO.getBody(),
										ReceivedMessageBodyBean.class);

								long now = (new Date()).getTime();
								// An unread message starts its time-to-live now. Already-read
								// messages keep their old end date, except the current user's own
								// read messages, which are skipped entirely.
								if (messageVO.getReadState() == 0) {
									messageVO.setDate(now);
									messageVO.setEndDate(messageVO.getTtl()
											+ now);
									messageVO.setReadState(1);
								} else {
									if (MessageUtil
											.isSendMsg(messageBodyBean)
											&& 1 == messageVO.getReadState()) {
										continue;// 若已读则发送消息不刷新
									}
								}

								activity.secChatAdapter.add(messageBodyBean);
								activity.msgEndTimeMap.put(messageVO.getMid(),
										messageVO.getEndDate());
								activity.lastMid = messageVO.getOid();
								ReceivedMessageFileBean fileBean = messageBodyBean
										.getMessage().getFmfb();
								// Messages whose file bean has an id and is not an image get no
								// timer here; audio is removed through MESSAGE_AUDIO_COMPLETED
								// instead.
								if (!TextUtils.isEmpty(fileBean.getId())
										&& !"image".equals(fileBean.getFrom())) {
									continue;
								}
								Message messageReceiveDisplay = new Message();
								messageReceiveDisplay.what = MESSAGE_DISAPPEARED_FLAG;
								messageReceiveDisplay.obj = messageBodyBean;
								// Posts the removal for the message's end time; a past end date
								// gives a delay of 0, so it disappears on the next loop.
								sendMessageDelayed(messageReceiveDisplay,
										activity.calulateDelay(messageVO));
							} catch (Exception e) {
								Log.e(TAG, "对象转换出现异常", e);
							}
						}
						activity.mListView
								.setSelection(activity.mListView.getCount() - 1);
						// Writes the new read states and end dates back, so a reopened screen
						// continues the countdown rather than restarting it.
						activity.mSnapDBManager
								.optimUpdateMessage(messageVOs);
					}
					break;
				// After playback, the voice message is removed 5000 ms later.
				case MESSAGE_AUDIO_COMPLETED:
					Message message = new Message();
					message.what = MESSAGE_DISAPPEARED_FLAG;
					message.obj = msg.obj;
					sendMessageDelayed(message, 5000);
					break;
				// Removes the message from the adapter before deleting its row and files; a bad
				// payload is logged and skipped.
				case MESSAGE_DISAPPEARED_FLAG:
					try {
						ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) msg.obj;
						activity.secChatAdapter.removeMessage(data);
						activity.mListView
								.setSelection(activity.mListView.getCount() - 1);
						activity.dealMessageAfterDisappeared(data);
					} catch (Exception e) {
						Log.e(TAG, "对象转换出现异常", e);
					}
					break;
				case MESSAGE_SENDER_STATE:
					final Integer online = (Integer) msg.obj;
					switch (online) {
					// Status 0 shows the offline wait text and restarts the 60-second countdown,
					// except when friend-only chat is on and the peer is not a friend, where no
					// countdown is started.
					case 0:
						activity.onlineFlag = false;
						activity.security_background_imageView
								.setBackgroundDrawable(activity
										.getResources()
										.getDrawable(
												R.drawable.security_chat_bg_offline));
						if (UserProfileManager.getInstance()
								.isFriendChatOnly()) {
							if (activity.isFriendFlag) {
								activity.waitHint = activity
										.getResources()
										.getString(
												R.string.private_chat_person_offline_and_wait);
								activity.startNoticeTimer();
							} else {
								activity.waitHint = activity.getResources()
										.getString(R.string.not_friend);
							}
							activity.waitHint = String.format(
									activity.waitHint, activity.targetUserName);
							activity.waitTextView.setText(activity.waitHint);
							activity.waitLayout.setVisibility(View.VISIBLE);
							activity.chatLayout.setVisibility(View.GONE);
						} else {
							activity.waitHint = activity
									.getResources()
									.getString(
											R.string.private_chat_person_offline_and_wait);
							activity.startNoticeTimer();
							activity.waitHint = String.format(
									activity.waitHint, activity.targetUserName);
							activity.waitTextView.setText(activity.waitHint);
							activity.waitLayout.setVisibility(View.VISIBLE);
							activity.chatLayout.setVisibility(View.GONE);
						}
						break;
					// Values 1 to 3 stop the countdown and restore the title. A toast announces
					// the peer unless friend-only chat blocks a non-friend; other values change
					// nothing.
					case 1:
					case 2:
					case 3:
						activity.onlineFlag = true;
						activity.security_background_imageView
								.setBackgroundDrawable(activity
										.getResources()
										.getDrawable(
												R.drawable.security_chat_bg_online));
						activity.cancelTimerTask();
						activity.titleBar.setTitle(activity.getResources()
								.getString(R.string.online_msg));
						if (UserProfileManager.getInstance()
								.isFriendChatOnly()) {
							if (activity.isFriendFlag) {
								activity.waitLayout.setVisibility(View.GONE);
								activity.chatLayout.setVisibility(View.VISIBLE);
								Toast.makeText(activity,
										activity.targetUserName + "已经上线",
										Toast.LENGTH_SHORT).show();
							} else {
								activity.waitHint = activity.getResources()
										.getString(R.string.not_friend);
								activity.waitHint = String.format(
										activity.waitHint,
										activity.targetUserName);
								activity.waitTextView
										.setText(activity.waitHint);
								activity.waitLayout
										.setVisibility(View.VISIBLE);
								activity.chatLayout.setVisibility(View.GONE);
							}
						} else {
							activity.waitLayout.setVisibility(View.GONE);
							activity.chatLayout.setVisibility(View.VISIBLE);
							Toast.makeText(activity,
									activity.targetUserName + "已经上线",
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
					break;
				case MESSAGE_UPDATE_TITLE:
					// Shows the seconds remaining; at 0 it stops the timer, shows a no-response
					// toast and leaves the screen.
					if (activity.leftSecond > 0) {
						String waitMsg = String.format(activity.getResources()
								.getString(R.string.offline_please_wait),
								activity.leftSecond);
						activity.titleBar.setTitle(waitMsg);
					} else {
						activity.cancelTimerTask();
						activity.titleBar.setTitle(activity
								.getString(R.string.online_msg));
						SnapToast.showToast(activity, "对方无响应，请稍后重试");
						activity.back();
					}
					break;
				}
			}
		}
	}

	/**
	 * Created with the activity instance, so callbacks from any thread can post to it once
	 * construction is complete.
	 */
	SecHandler mHandler = new SecHandler(this);

	/**
	 * One-shot: when a message arrives at the open destination for this peer, it removes itself
	 * from the provider.
	 */
	private IMessageHandler chatOpenHandler = new IMessageHandler() {

		@Override
		public String unSub() {
			return Constant.App.SECURITY_CHAT_OPEN.getAppStr() + targetUserId;
		}

		@Override
		public void handlMessage(String message) {
		}

		@Override
		public void handlMessage(ReceivedMessageBean message) {
			if (message.getDestination().equals(
					Constant.App.SECURITY_CHAT_OPEN.getAppStr() + targetUserId)) {
				provider.removeHandler(Constant.App.SECURITY_CHAT_OPEN,
						targetUserId);
			}
		}
	};

	/**
	 * Added only in onDestroy; it removes itself when the close destination for this peer arrives.
	 */
	private IMessageHandler chatCloseHandler = new IMessageHandler() {

		@Override
		public String unSub() {
			return Constant.App.SECURITY_CHAT_CLOSE.getAppStr() + targetUserId;
		}

		@Override
		public void handlMessage(String message) {
		}

		@Override
		public void handlMessage(ReceivedMessageBean message) {
			if (message.getDestination().equals(
					Constant.App.SECURITY_CHAT_CLOSE.getAppStr() + targetUserId)) {
				provider.removeHandler(Constant.App.SECURITY_CHAT_CLOSE,
						targetUserId);
			}
		}
	};

	/**
	 * Turns pushed status text into MESSAGE_SENDER_STATE; text that is not an integer is silently
	 * ignored.
	 */
	private IMessageHandler senderStateMsgHandler = new IMessageHandler() {

		@Override
		public String unSub() {
			return Constant.Topic.TOPIC_ONLINE_CHANGE.getTopicStr()
					+ targetUserId;
		}

		@Override
		public void handlMessage(String value) {
			try {
				Integer online = Integer.parseInt(value);
				Message msg = new Message();
				msg.what = MESSAGE_SENDER_STATE;
				msg.obj = online;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
			}
		}

		@Override
		public void handlMessage(ReceivedMessageBean message) {
		}
	};

	/**
	 * Answers the status query sent in onCreate using the first returned item's online value, or
	 * -2 if the list is empty, then removes itself so only one answer is handled.
	 */
	private IMessageHandler isTargetUserOnlineHandler = new IMessageHandler() {
		@Override
		public String unSub() {
			return Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr()
					+ targetUserId;
		}

		@Override
		public void handlMessage(String message) {
		}

		@Override
		public void handlMessage(ReceivedMessageBean message) {
			Integer online = -2;
			if (message
					.getDestination()
					.equals(Constant.Topic.GET_USERS_ONLINE_STATUS
							.getTopicStr() + targetUserId)) {
				List<ReceivedMessageBodyBean> datas = message.getData()
						.getDatas();
				if (datas.size() > 0) {
					ReceivedMessageBodyBean item = datas.get(0);
					online = item.getOnline();
				}
				Message msg = new Message();
				msg.what = MESSAGE_ONLINE_FLAG;
				msg.obj = online;
				mHandler.sendMessage(msg);
				provider.removeHandler(
						Constant.Topic.GET_USERS_ONLINE_STATUS, targetUserId);
			}
		}
	};

	/**
	 * "Sec_Message_Reached" triggers a reload from the database. "Sec_Audio_Played" passes the
	 * played message on so it is removed 5000 ms later.
	 */
	class SecMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "收到广播消息");
			String content = intent.getStringExtra("msg");
			if ("Sec_Message_Reached".equals(content)) {
				Message msg = new Message();
				msg.what = MESSAGE_RECEIVED_FLAG;
				mHandler.sendMessage(msg);
			}
			if ("Sec_Audio_Played".equals(content)) {
				ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) intent
						.getSerializableExtra("data");
				Message msg = new Message();
				msg.what = MESSAGE_AUDIO_COMPLETED;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Updates the content on each call, and shows the dialog only if it is not already visible.
	 */
	protected void showMaxLengthTipDialog(String contentText) {
		if (maxLengthAlertDialog == null) {
			maxLengthAlertDialog = new SnapAlertDialog(getActivity());
		}
		maxLengthAlertDialog.setContent(contentText);
		maxLengthAlertDialog.setCancelable(true);
		maxLengthAlertDialog.setCanceledOnTouchOutside(true);
		maxLengthAlertDialog
				.setOkButtonClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (maxLengthAlertDialog.isShowing()) {
							maxLengthAlertDialog.dismiss();
						}
					}
				});
		if (!maxLengthAlertDialog.isShowing()) {
			maxLengthAlertDialog.show();
		}
	}
}
