/*
 * Base activity for chat screens that wires up input actions, message sending and the long-press
 * message menu, leaving the chat target to subclasses. onCreate runs the subclass's initHandler
 * and then fetches the clipboard, proximity sensor and wake lock. Media actions (album, camera,
 * location, card, small video) first pass a runtime permission check and then start a picker or
 * recorder with a request code. Image sends build the message on a worker thread, then add it to
 * mChatAdapter and send it on the UI thread. A bubble long-press stores the message in
 * mCurrentContextMenuMsg for the copy, delete and resend helpers, which clear it. Event handlers
 * update the title bar on websocket state changes and drop deleted messages from the static
 * msgList and the adapter.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapContextMenuDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.map.LocationSelectActivity;
import com.neusoft.snap.activities.smallvideo.SmallVideoRecorderActivity;
import com.neusoft.snap.adapters.ChatAdapter;
import com.neusoft.snap.adapters.PhotoAdapter;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.IntentUtil;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.PermissionUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.views.RecordPlayClickListener;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.vo.CardVO;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.belrorix.emoji.EmojiconEditText;
import com.unistrong.yang.zb_permission.Permission;
import com.unistrong.yang.zb_permission.ZbPermission;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SensorEventListener so the proximity sensor can switch voice playback between speaker
 * and earpiece while a clip plays.
 */
public abstract class BaseChatActivity extends NmafFragmentActivity implements SensorEventListener{

    private static final String TAG = "BaseChatActivity";

    /**
     * 2 * 60 * 1000 = 120000 ms. The long-press menu offers recall only while now minus
     * message.getTime() is at most this, so message times must be in epoch milliseconds like
     * System.currentTimeMillis().
     */
    public static final long RECALL_TIME_INTERVAL = 2 * 60 * 1000;
    /**历史消息*/
    public static List<ReceivedMessageBodyBean> msgList = new ArrayList<ReceivedMessageBodyBean>();
    /**选中的照片的URI和Index**/
    protected HashMap<Integer, String> selectPicUriMap = new HashMap<Integer, String>();

    /** 当前用户Id */
    protected String currentUserId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();

    /**
     * Compared with the "exist" string in the file-existence response in
     * forwardOrCollectIfFileExists. Any other value in that field leads to no action.
     */
    public static final String NO_EXIST = "0";
    public static final String IS_EXIST = "1";

    /** 本地选取图片请求码 */
    public static final int ACTIVITY_RESULT_PHOTO_ALBUM = 2;

    /** 地图选取地址请求码 */
    public static final int ACTIVITY_RESULT_LOCATION = 4;

    /** 拍照上传请求码 */
    public static final int ACTIVITY_RESULT_CAMERA = 1;

    /** 名片选取地址请求码 */
    public static final int ACTIVITY_RESULT_CARD = 5;

    public static final int ACTIVITY_RESULT_PAN = 3;

    /** 小视频拍摄-请求码 */
    public static final int ACTIVITY_RESULT_SMALL_VIDEO = 6;
    
    /** 刷新消息界面的消息**/
    public static final int MSG_RELOAD_MSG = 10;

    /**
     * 初始加载消息的处理
     */
    public static final int INIT_MESSAGE_DATA = 0;
    /**
     * 加载更多历史消息的处理
     */
    public static final int LOAD_MORE_MESSAGE_HISTORY = 1;
    /**
     * 收到新的消息
     */
    public static final int RECEIVE_NEW_MESSAGE = 2;

    protected Integer newMsgCtr = 0;

    protected long msgTime;

    protected List<ReceivedMessageBodyBean> myMessages = new ArrayList<ReceivedMessageBodyBean>();
    protected SnapTitleBar mTitleBar = null;
    /**
     * Set by the bubble long-press handler. doRecendMsg, doDeleteMsg and doCopyMsg read it and
     * then reset it to null. The forward item and forwardOrCollectIfFileExists also read it.
     */
    protected ReceivedMessageBodyBean mCurrentContextMenuMsg = null;
    protected Handler mHandler = null;

    protected SnapDBManager mSnapDBManager;
    protected String cursorTime = "now";

    protected long localCursorTime = 0;

    protected boolean isGetDataFromServer = false;
    protected boolean searchFlag = false;
    /**
     * Written only by isFriend, and only when the contact record exists. If no record is found,
     * the previous value stays in place.
     */
    protected boolean isFriendFlag = false;
    protected ChatAdapter mChatAdapter;
    protected ImProvider provider;

    protected LinearLayout waitLayout;
    protected LinearLayout chatLayout;
    private SnapConfirmDialog confirmDialog;

    protected Button btnChatKeyboard;
    protected Button btnChatSend;
    protected AudioRecorderButton btnSpeak;
    protected Button btnChatVoice;
    protected Button btnChatAdd;
    protected Button btnChatEmo;
    protected EmojiconEditText editUserComment;
    protected LinearLayout layoutMore;
    protected LinearLayout layoutEmo;
    protected LinearLayout layoutAdd;
    protected LinearLayout layoutSendType;
    protected LinearLayout layoutSendPic;
    protected TextView tvSecurityChat;
    protected TextView tvPicture;
    protected TextView tvCamera;
    protected TextView tvLocation;
    protected TextView tvCard;
    protected TextView tvPan;
    protected TextView tvVideo;
    protected TextView btnAddPicSend;
    protected TextView btnAddPicSendOriginal;
    protected TextView btnAddPicCancle;
    protected TextView waitTextView;
    public PhotoAdapter photoAdapter;
    protected RecyclerView photoRecyclerView;

    /**安卓的粘贴板*/
    protected ClipboardManager clipboard;

    protected PtrFrameLayout mPtrFrame;

    /**
     * Never assigned in this class. Every send path calls setSelection(getCount() - 1) on it after
     * adding a bubble, so it must be set before any message is sent.
     */
    protected ListView mListView;

    /**
     * Null when the device has no proximity sensor. getDefaultSensor returns null in that case.
     */
    protected Sensor mSensor;
    protected SensorManager mSensorManager;

    /**
     * Created in onCreate and released in onDestroy only if it is held at that time.
     */
    private PowerManager.WakeLock localWakeLock = null;

    /**
     * Created in onCreate. constructMessageList depends on it, so that method cannot be used
     * before onCreate has run.
     */
    protected Gson gson = null;

    protected int page = 0;

    /**
     * 最大子摄取长度提示框
     */
    private SnapAlertDialog maxLengthAlertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initHandler runs right after super.onCreate. When a subclass calls super.onCreate first,
        // its handler is built before the rest of the subclass's own onCreate body runs.
        super.onCreate(savedInstanceState);
        initHandler();
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // While held, a PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off when something covers
        // the proximity sensor.
        localWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        gson = new Gson();
    }

    /**
     * Only ever sets the "connecting" title, and only while the IM connection is down. If the
     * connection is up, the title is left as it is. webSocketConnSuccess later restores the target
     * name.
     */
    protected void initTitle() {

        if (!ImHelper.isImConnected()) {
            if (mTitleBar != null) {
                mTitleBar.setTitle(getResources().getString(R.string.websocket_connectting));
            }
        }
    }

    protected abstract void initHandler();

    /**
     * Controls the whole long-press menu. When this returns false, no items are added and no
     * dialog appears.
     */
    protected abstract boolean canHandleBubbleLongClick(ReceivedMessageBodyBean message);

    /**
     * Used as the recipient of every message built here. refreshChatMessage also matches it,
     * together with getMessageType, against the targetId of incoming events.
     */
    public abstract String getTargetId();

    public abstract String getTargetName();

    public abstract String getMessageType();

    public abstract String getAvatarUrl();
    
    public void selectImageFromLocal(){
        // Opens the third-party selector in multiple mode, capped at
        // Constant.PICTURE_MULTI_SELECT_MAX_NUMBER images.
        ImageSelectorActivity.start(this, Constant.PICTURE_MULTI_SELECT_MAX_NUMBER, ImageSelectorActivity.MODE_MULTIPLE, true, true, true,false);
    }

    public void selectLoactionFromMap(){
    	// The map picker is started with ACTIVITY_RESULT_LOCATION (4) only after location
    	// permission is granted. On denial, the explanation dialog is shown and nothing is
    	// started.
    	ZbPermission.with(getActivity()).permissions(Permission.LOCATION)
				.request(new ZbPermission.ZbPermissionCallback() {
					@Override
					public void permissionSuccess(int requestCode) {
						startActivityForResult(new Intent(getActivity(), LocationSelectActivity.class), ACTIVITY_RESULT_LOCATION);
					}

					@Override
					public void permissionFail(int requestCode) {
						showPermissionDeniedDlg(getString(R.string.permission_location_des), false);
					}
				});
    }
    
    public void selectCard(){
        // Opens the member picker with an empty exclude list and a maximum of one selection. The
        // result comes back through a listener registered on SelectMembersUtils, not through
        // onActivityResult.
        Intent intent = new Intent();
        intent.setClass(getActivity(), SelectMembersActivity.class);
        SelectMembersUtils.setSelectMemberMode(intent);
        ArrayList<String> excludeUserIds = new ArrayList<String>();
        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
        intent.putExtra("myMaxSelectMembers", 1);
        SelectMembersUtils.setCurrentSelectListener(new SelectMembersListener() {
            @Override
            public void onSaveDatas(List<SelectBaseVO> listDatas, List<Activity> activitys) {
                // Assumes the picker returns at least one item and that the first item is a
                // ContactsInfoVO. The picker activities are closed only after the card has been
                // handed off.
                ContactsInfoVO user = (ContactsInfoVO)listDatas.get(0);
                showSendCardDialog(user);
                finishAllActivity(activitys);
            }
        });
        startActivity(intent);
    }

    /**
     * Despite the name, no dialog is shown: the card message is built and sent at once. A null
     * user does nothing.
     */
    public void showSendCardDialog(ContactsInfoVO user) {
        if (user != null) {
            CardVO cardVO = new CardVO(user.getUserId(), user.getUserName());
            List<PersonalInfoVO.DepInfo> deptInfoList = MyJsonUtils.fromJsonArray(user.getDeptInfos(), PersonalInfoVO.DepInfo.class);
            if (deptInfoList != null && deptInfoList.size() > 0) {
                // Only the first department is used, because of the break. For example, deptInfos
                // with two entries gives the first entry's dept. An empty or unparsable list falls
                // back to the "position undefined" string.
                for (PersonalInfoVO.DepInfo dept : deptInfoList) {
                    cardVO.setDepartName(dept.dept);
                    break;
                }
            } else {
                cardVO.setDepartName(getString(R.string.position_undefined));
            }
            ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfCard(
                    getTargetId(), getTargetName(), getMessageType(), cardVO);
            // The bubble is added and scrolled into view before sendChatMessage is called, so it
            // appears without waiting for the network.
            mChatAdapter.add(sendMsg);
            mListView.setSelection(mListView.getCount() - 1);
            SnapChatManager.getInstance().sendChatMessage(sendMsg);
        }
    }

	public void getSmallVideo() {
		// The timestamp is stored before the camera request, as goToCamera also does.
		PermissionUtil.s_Camera_Time = System.currentTimeMillis();
		// Camera and microphone are requested one after the other. The recorder starts with
		// ACTIVITY_RESULT_SMALL_VIDEO (6) only if both are granted, and each denial shows its own
		// explanation.
		ZbPermission.with(getActivity()).permissions(Permission.CAMERA)
				.request(new ZbPermission.ZbPermissionCallback() {
					@Override
					public void permissionSuccess(int requestCode) {
						ZbPermission.with(getActivity()).permissions(Permission.MICROPHONE)
								.request(new ZbPermission.ZbPermissionCallback() {
									@Override
									public void permissionSuccess(int requestCode) {
										startActivityForResult(new Intent(getActivity(), SmallVideoRecorderActivity.class), ACTIVITY_RESULT_SMALL_VIDEO);
									}

									@Override
									public void permissionFail(int requestCode) {
										showPermissionDeniedDlg(getString(R.string.permission_microphone_des), false);
									}
								});
					}

					@Override
					public void permissionFail(int requestCode) {
						showPermissionDeniedDlg(getString(R.string.permission_camera_des), false);
					}
				});
	}

    protected void doRecendMsg() {
        if (mCurrentContextMenuMsg != null) {
            ReceivedMessageBodyBean msg = mCurrentContextMenuMsg;
            // Resends the same bean object, and the shared field is then cleared.
            SnapChatManager.getInstance().reSendChatMessage(msg);
            mCurrentContextMenuMsg = null;
        }
    }

    protected void doDeleteMsg() {
        if (mCurrentContextMenuMsg != null) {
            // The message is copied into a final local because the shared field is cleared at once
            // (below), while the delete callback runs later.
            final ReceivedMessageBodyBean msg = mCurrentContextMenuMsg;
            showLoading();
            SnapChatManager.getInstance().deleteChatMessage(msg, new SnapCallBack() {
                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    // Removes the bean returned by the callback from both the static history list
                    // and the adapter. Removal uses the bean's equals.
                    ReceivedMessageBodyBean delMsg = (ReceivedMessageBodyBean)data;
                    msgList.remove(delMsg);
                    mChatAdapter.remove(delMsg);
                    mChatAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int code, String error) {
                    hideLoading();
                    SnapToast.showToast(getActivity(), error);
                }
            });
            mCurrentContextMenuMsg = null;
        }
    }

    protected void doCopyMsg() {
        if (mCurrentContextMenuMsg != null) {
            // Copies the text from MessageUtil.getMsgContent as plain text with the label "text".
            // The success toast is shown before the clip is set.
            ClipData myClip = ClipData.newPlainText("text", MessageUtil.getMsgContent(mCurrentContextMenuMsg));
            SnapToast.showToast(getActivity(),R.string.copy_msg_success);
            clipboard.setPrimaryClip(myClip);
            mCurrentContextMenuMsg = null;
        }
    }

    /**
     * Turns stored rows into message beans and removes task messages. It also fixes any message
     * saved as "sending" so that it does not stay in progress forever.
     */
    protected List<ReceivedMessageBodyBean> constructMessageList(List<MessageVO> messageVOList) {

        List<ReceivedMessageBodyBean> messageList = new ArrayList<ReceivedMessageBodyBean>();

        List<String> bodyList = new ArrayList<String>();

        for (MessageVO messageVO: messageVOList) {

            bodyList.add(messageVO.getBody());
        }

        // List.toString joins the JSON bodies into one JSON array. For example, bodies {"id":"a"}
        // and {"id":"b"} become "[{"id":"a"}, {"id":"b"}]", which Gson parses in a single call. An
        // empty input gives "[]" and an empty result list.
        messageList = gson.fromJson(bodyList.toString(), new TypeToken<ArrayList<ReceivedMessageBodyBean>>()
                                                                                {}.getType());

        List<ReceivedMessageBodyBean> taskList = new ArrayList<ReceivedMessageBodyBean>();

        if (messageList != null) {

            for (ReceivedMessageBodyBean bodyBean: messageList) {

                if(MessageUtil.isGroupTaskSysMsg(bodyBean) || MessageUtil.isTaskMsg(bodyBean)){

                    taskList.add(bodyBean);

                } else {

                    ReceivedMessageBodyBean pendingSendMsg;

                    // A message stored as in progress takes its live status from ImProvider's
                    // in-memory map of messages being sent. If it is not in that map, nothing is
                    // sending it, so it is marked as failed.
                    if (bodyBean.getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_ING) {

                        if (ImProvider.getInstance().getMapSendMsgs().containsKey(bodyBean.getId())) {

                            pendingSendMsg = ImProvider.getInstance().getMapSendMsgs().get(bodyBean.getId());

                            bodyBean.setLocalMsgStatus(pendingSendMsg.getLocalMsgStatus());

                        } else {

                            bodyBean.setLocalMsgStatus(Constant.LOCAL_MSG_STATUS_FAIL);
                        }
                    }
                }

            }
        }

        if (taskList != null && taskList.size() > 0) {

            // Removal is done after the loop, because removing from messageList inside the
            // for-each would throw ConcurrentModificationException.
            messageList.removeAll(taskList);
        }

        return messageList;
    }

    protected void sendBatchLocalPic(final HashMap<Integer, String> mSelectUriMap){

        // A HashMap gives no guaranteed iteration order. Each image also gets its own worker
        // thread, so bubbles may appear in a different order from the selection indexes.
        Iterator<Map.Entry<Integer, String>> iter = mSelectUriMap.entrySet().iterator();

        while (iter.hasNext()) {

            Map.Entry entry = iter.next();

            String localSelectPath = entry.getValue().toString();

            // A value equal to the text "null" aborts the whole batch. Entries not yet reached are
            // not sent, and selectPicUriMap is not cleared.
            if(localSelectPath == null || localSelectPath.equals("null")) {

                Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();

                return;
            }

            sendImageMsg(localSelectPath);

        }

        // Clears the field rather than the parameter. The two are the same map only when the
        // caller passes selectPicUriMap.
        selectPicUriMap.clear();
    }

    /**
     * Same loop as sendBatchLocalPic, except that it sends through sendOriginalImageMsg, which skips
     * compression.
     */
    protected void sendBatchOriginalLocalPic(final HashMap<Integer, String> mSelectUriMap) {

         Iterator<Map.Entry<Integer, String>> iter = mSelectUriMap.entrySet().iterator();

         while (iter.hasNext()) {

             Map.Entry entry = iter.next();

             String localSelectPath = entry.getValue().toString();

             // Same early exit as in the compressed batch: one "null" path stops the remaining
             // sends and leaves the selection in place.
             if(localSelectPath == null || localSelectPath.equals("null")) {

                Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();

                return;

             }

            sendOriginalImageMsg(localSelectPath);

         }

        selectPicUriMap.clear();
     }

    /**
     * Sends the file at its original path, with 1 as the last argument to createSendMsgOfImage,
     * where sendImageMsg passes 0 together with a compressed copy.
     */
    protected void sendOriginalImageMsg(String localSelectPath) {

        final String imagePath = localSelectPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty path shows a toast and creates no message.
                if (NMafStringUtils.isEmpty(imagePath)) {
                    SnapToast.showToast(getActivity(), "获取图片出错啦");
                    return;
                }
                final ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfImage(
                        getTargetId(), getTargetName(), getMessageType(), imagePath,1);
                // The adapter and list view are only touched on the UI thread. Sending starts
                // after the bubble has been added.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChatAdapter.add(sendMsg);
                        mListView.setSelection(mListView.getCount() - 1);
                        SnapChatManager.getInstance().sendChatMessage(sendMsg);
                    }
                });
            }
        }).start();
    }

    protected void sendImageMsg(String localSelectPath) {

        final String imagePath = localSelectPath;

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (NMafStringUtils.isEmpty(imagePath)) {
                    SnapToast.showToast(getActivity(), "获取图片出错啦");
                    return;
                }

                // Compression runs on the worker thread. It writes into the compress-image
                // directory, and the message carries the compressed file's path instead of the
                // original.
                String compressLocalSelectPath = MyImageUtils.compressImageFromFile(imagePath, FilePathConstant.getCompressImagePath().getAbsolutePath());

                final ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfImage(
                        getTargetId(), getTargetName(), getMessageType(), compressLocalSelectPath,0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChatAdapter.add(sendMsg);
                        mListView.setSelection(mListView.getCount() - 1);
                        SnapChatManager.getInstance().sendChatMessage(sendMsg);
                    }
                });
            }
        }).start();
    }

    /**
     * One lazily created dialog is shared by all callers. Each use overwrites the content and the
     * OK listener set by the previous one.
     */
    public SnapConfirmDialog getConfirmDialog() {

        if (confirmDialog == null) {
            confirmDialog = new SnapConfirmDialog(getActivity());
        }

        return confirmDialog;
    }

    public void registerSensorListener() {

        // Registered at SENSOR_DELAY_NORMAL. Calls should be paired with unRegisterSensorListener;
        // onDestroy also unregisters.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unRegisterSensorListener() {

        mSensorManager.unregisterListener(this);
    }

    /**
     * 距离感应器变化的回调函数
     * @param event 感应事件
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        float[] its = event.values;

        if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

            Log.d(TAG,"its[0]:"+its[0]);

            // A reading of exactly 0.0 counts as "near", and any other value counts as "far". A
            // switch happens only while a voice clip is playing and the user's setting is speaker
            // mode. Near moves playback to the earpiece and far moves it back. With the earpiece
            // setting, nothing changes.
            if (its[0] == 0.0) {
                // 贴近手机
                if (RecordPlayClickListener.isPlaying
                        && UserProfileManager.getInstance().getMySetting().isModeVoicePlaySpaker()) {
                    RecordPlayClickListener.setModeEar();
                }
            } else {
                Log.d(TAG, "hands moved");
                // 没有贴紧手机
                if (RecordPlayClickListener.isPlaying
                        && UserProfileManager.getInstance().getMySetting().isModeVoicePlaySpaker()) {
                    RecordPlayClickListener.setModeSpeaker();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @UIEventHandler(UIEventType.UIChatMessageBubbleLongClick)
    public void eventOnUIChatMessageBubbleLong(UIEvent uiEvent) {

        final ReceivedMessageBodyBean message = (ReceivedMessageBodyBean)uiEvent.getData("message");

        final List<SnapContextMenuDialog.MenuItem> listItems = new ArrayList<>();

        if (canHandleBubbleLongClick(message)) {

            mCurrentContextMenuMsg = message;

            if (MessageUtil.isSendMsg(message)) {
            }
            // && binds tighter than ||. The "url" message type is offered collect on its own.
            // Plain text (empty body type) qualifies unless the outer type is micro_app_msg, and
            // file, CloudFile, image and public_account_article qualify directly. Meeting and
            // discussion messages never get collect.
            if (!TextUtils.equals("meeting",message.getMessage().getType()) && !TextUtils.equals("discussion",message.getMessage().getType()) &&
                    (TextUtils.equals("", MessageUtil.getMsgBodyType(message)) && !TextUtils.equals("micro_app_msg", message.getType())
                            || TextUtils.equals("file", MessageUtil.getMsgBodyType(message))
                            || TextUtils.equals("CloudFile", MessageUtil.getMsgBodyType(message))
                            || TextUtils.equals("image", MessageUtil.getMsgBodyType(message))
                            || TextUtils.equals("public_account_article", MessageUtil.getMsgBodyType(message)))
                        || TextUtils.equals("url", message.getMessage().getType())) {

                listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.collect_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A CloudFile is checked on the server first. forwardOrCollectIfFileExists then either collects
                        // it or explains why it cannot be collected.
                        if (NMafStringUtils.equals("CloudFile", MessageUtil.getMsgBodyType(message))) {

                            forwardOrCollectIfFileExists(message,getMessageType(), getString(R.string.collect_msg));

                        } else {

                            requestCollectMsg(message);
                        }
                    }
                }));
            }

           // Copy is offered only for plain text outside meeting, discussion, url and
           // micro_app_msg. Otherwise a body of type "file" gets a playback-mode toggle instead.
           if (!TextUtils.equals("meeting",message.getMessage().getType()) && !TextUtils.equals("discussion",message.getMessage().getType())
                    && !TextUtils.equals("url", message.getMessage().getType()) && !TextUtils.equals("micro_app_msg", message
                    .getType()) && NMafStringUtils.equals("", MessageUtil.getMsgBodyType(message))) {

                listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.copy_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doCopyMsg();
                    }
                }));

            } else if(NMafStringUtils.equals("file",MessageUtil.getMsgBodyType(message))) {
                String itemTitle;
                // The label names the mode the user would switch to. With speaker mode on, the
                // earphone option is offered.
                if(UserProfileManager.getInstance().getMySetting().isModeVoicePlaySpaker()){
                    itemTitle = getString(R.string.use_voice_msg_mode_earphone);
                }else{
                    itemTitle = getString(R.string.use_voice_msg_mode_spaker);
                }

                listItems.add(new SnapContextMenuDialog.MenuItem(itemTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonalSettingVO mySetting = UserProfileManager.getInstance().getMySetting();
                        // Flips the stored speaker flag and saves the settings. The switch does
                        // not depend on which message was long-pressed.
                        mySetting.setModeVoicePlaySpaker(!mySetting.isModeVoicePlaySpaker());
                        UserProfileManager.getInstance().saveMySetting(mySetting);
                    }
                }));
            }
            // Same shape as the collect check, with public_account added and file left out, so
            // file messages cannot be forwarded from this menu.
            if (!TextUtils.equals("meeting",message.getMessage().getType()) && !TextUtils.equals("discussion",message.getMessage().getType()) &&
                    (NMafStringUtils.equals("", MessageUtil.getMsgBodyType(message)) && !TextUtils.equals("micro_app_msg", message.getType())
                    || NMafStringUtils.equals("image", MessageUtil.getMsgBodyType(message))
                    || NMafStringUtils.equals("CloudFile", MessageUtil.getMsgBodyType(message))
                    || TextUtils.equals("public_account", MessageUtil.getMsgBodyType(message))
                    || TextUtils.equals("public_account_article", MessageUtil.getMsgBodyType(message)))
                || TextUtils.equals("url", message.getMessage().getType())) {

                listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.forward_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks the shared field, so the item does nothing if the field was
                        // cleared after the menu opened.
                        if (mCurrentContextMenuMsg != null) {

                            if (NMafStringUtils.equals("CloudFile", MessageUtil.getMsgBodyType(message))) {

                                forwardOrCollectIfFileExists(message,getMessageType(),getString(R.string.forward_msg));

                            } else {

                                ContactUtils.goToSelectForwardMembers(getActivity(), null, null, mCurrentContextMenuMsg);
                            }
                        }
                    }
                }));
            }
            listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.delete_msg), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the shared confirm dialog. Its OK listener is replaced on every open,
                    // so it always deletes the message from the current long-press.
                    final SnapConfirmDialog confirmDialog = getConfirmDialog();

                    confirmDialog.setContent(R.string.confirm_delete_message);

                    confirmDialog.setOkButtonClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            if (mCurrentContextMenuMsg != null) doDeleteMsg();
                        }
                    });

                    confirmDialog.show();
                }
            }));

            // Recall is offered for the user's own messages with a success status. Example: a
            // message sent 90000 ms ago passes (≤ 120000), but one sent 130000 ms ago does not.
            if (TextUtils.equals(message.getSender(),currentUserId) && message.getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_SUCCESS
                    && (System.currentTimeMillis() - message.getTime()) <= RECALL_TIME_INTERVAL &&
                    !TextUtils.equals("meeting",message.getMessage().getType()) &&
                    !TextUtils.equals("discussion",message.getMessage().getType())) {

                listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.recall_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        requestRecall(message);
                    }
                }));
            }
        }

        // When canHandleBubbleLongClick rejected the message, the list is empty and no dialog is
        // created.
        if (listItems.size() > 0) {
            SnapContextMenuDialog contextMenu = new SnapContextMenuDialog(getActivity());
            for (SnapContextMenuDialog.MenuItem item : listItems) {
                contextMenu.addItem(item);
            }
            contextMenu.init();
            contextMenu.show();
        }
    }

    /**
     * Without a network, only a toast is shown. Otherwise the user or group recall URL is chosen
     * from message.getType(). A success only hides the loading view; this method does not change
     * the bubble itself.
     */
    private void requestRecall(ReceivedMessageBodyBean message) {

        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
        } else {
            String url;

            if (TextUtils.equals(message.getType(),"user")) {

                url = UrlConstant.getRecallSingleUrl();

            } else {

                url = UrlConstant.getRecallGroupUrl();
            }
            RequestParams params = new RequestParams();

            // For a one-to-one chat the chat object is the recipient. For any other type it is the
            // discussion group id.
            params.put("chatObjectId",TextUtils.equals(message.getType(),"user") ? message.getRecipient() : message
                    .getDiscussionGroupId());
            params.put("recordId",message.getId());
            params.put("deviceType","android");

            SnapHttpClient.postDirect(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    hideLoading();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideLoading();
                    SnapToast.showToast(BaseChatActivity.this,
                            getString(R.string.network_error));
                }
            });
        }
    }

    /**
     * Without a network, only a toast is shown. Otherwise a "COLLECT" custom event is recorded
     * before the request is posted.
     */
    private void requestCollectMsg(ReceivedMessageBodyBean message) {

        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
        } else {
            CIUtil.eventCustom("COLLECT");
            RequestParams params = new RequestParams();

            params.put("id",message.getId());
            params.put("type",message.getType());

            SnapHttpClient.postDirect(UrlConstant.getCollectionUrl(), params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    hideLoading();
                    try {
                        // Shows the server's "msg" text. If that key is missing, the JSONException
                        // is logged and no toast appears.
                        SnapToast.showToast(BaseChatActivity.this, response.getString
                                ("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideLoading();
                    SnapToast.showToast(BaseChatActivity.this,
                            getString(R.string.network_error));
                }
            });
        }
    }
    /**
     * Relation "2" marks a friend, and this also switches the waiting layout to the chat layout.
     * Any other relation sets the flag to false without switching back. If there is no contact
     * record, the previous flag is returned.
     */
    public boolean isFriend(String targetUserId){
        ContactsInfoVO contactsInfoVO = SnapDBManager.getInstance(getApplicationContext()).getContactsInfoVO(targetUserId);
        if(contactsInfoVO!=null){
            String relation = contactsInfoVO.getRelation();
            if(NMafStringUtils.equals("2",relation)){
                isFriendFlag = true;
                waitLayout.setVisibility(View.GONE);
                chatLayout.setVisibility(View.VISIBLE);
            }else{
                isFriendFlag = false;
            }
        }
        return isFriendFlag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is unregistered first. The wake lock is released only when it is still
        // held, and only after a release is the reference set to null.
        unRegisterSensorListener();
        if(mSensorManager!=null){
            if(localWakeLock.isHeld()){
                localWakeLock.release();
                localWakeLock = null;
            }
        }
    }
    /**
     * Asks the server whether the cloud file still exists before forwarding or collecting it. The
     * action is chosen by comparing title with the localized forward and collect strings, so
     * callers must pass exactly one of those strings.
     */
    private void forwardOrCollectIfFileExists(final ReceivedMessageBodyBean message, final String type, final String title) {

        String url;

        url = UrlConstant.getGFileisExistUrl();

        RequestParams params = new RequestParams();

        params.put("id", message.getMessage().getFmfb().getuId());

        SnapHttpClient.postDirect(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {

                hideLoading();

                try {

                    // "1" goes on to forward (using the shared context-menu message) or to
                    // collect. "0" shows a centered toast explaining why the file cannot be used.
                    // Any other value does nothing.
                    if (response.getString("exist").equals(IS_EXIST)) {

                        if (title.equals(getString(R.string.forward_msg))) {
                            ContactUtils.goToSelectForwardMembers(getActivity(), null, null, mCurrentContextMenuMsg);
                        } else if(title.equals(getString(R.string.collect_msg))) {
                            requestCollectMsg(message);
                        }

                    } else if (response.getString("exist").equals(NO_EXIST)) {

                        if (title.equals(getString(R.string.forward_msg))) {

                            SnapToast.showToastInCenter(BaseChatActivity.this, getString(R.string.can_not_forward_for_delete));

                        } else if(title.equals(getString(R.string.collect_msg))) {

                            SnapToast.showToastInCenter(BaseChatActivity.this,getString(R.string.can_not_forward_for_collect));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                SnapToast.showToast(BaseChatActivity.this,
                        getString(R.string.network_error));

            }
        });
    }

    /**
     * Empty hook. refreshChatMessage calls it only when the activity is a MicroAppChatActivity and
     * its adapter has no messages left.
     */
    protected void hideTitleBarRightLayout() {
    };

    @UIEventHandler(UIEventType.RefreshChatMessage)
    public void refreshChatMessage(UIEvent event) {

        List<ReceivedMessageBodyBean> deletedBodyBeanList = (List<ReceivedMessageBodyBean>)event.getData("deletedMsgBodyBean");

        String targetId = event.getString("targetId");
        String msgType = event.getString("messageType");

        // Acts only when both the targetId and the messageType in the event match this screen and
        // a list of deleted beans was supplied. Events for other chats are ignored.
        if ((NMafStringUtils.equals(targetId,this.getTargetId())) &&  NMafStringUtils
                .equals(msgType,this.getMessageType()) && deletedBodyBeanList != null) {

            // Removes the beans from the static history list as well as from the adapter, so both
            // stay in step.
            msgList.removeAll(deletedBodyBeanList);

            mChatAdapter.removeMultipleMessage(deletedBodyBeanList);

            mChatAdapter.notifyDataSetChanged();

            if (this instanceof MicroAppChatActivity) {

                if(mChatAdapter.getMyMessages().size() <= 0) {

                    hideTitleBarRightLayout();
                }
            }

        }

    }

    @UIEventHandler(UIEventType.WebSocketStartConn)
    public void startConnWebSocket(UIEvent uiEvent) {

        if (getActivity() != null) {

            // Title changes are posted with runOnUiThread, so views are touched on the main thread
            // whichever thread delivers the event.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mTitleBar != null) {
                        mTitleBar.setTitle(getResources().getString(R.string.websocket_connectting));
                    }
                }
            });
        }
    }

    @UIEventHandler(UIEventType.WebSocketConnSuccess)
    public void webSocketConnSuccess(UIEvent uiEvent) {

        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mTitleBar != null) {
                        // Restores the target name as the title once the connection succeeds,
                        // replacing the "connecting" text.
                        mTitleBar.setTitle(getTargetName());
                    }
                }
            });
        }
    }

    /**
     * One lazily created alert is reused. Each call updates its text, and it is shown only if it
     * is not already showing, so repeated calls update the text in place.
     */
    protected void showMaxLengthTipDialog(String contentText) {
        if (maxLengthAlertDialog == null) {
            maxLengthAlertDialog = new SnapAlertDialog(getActivity());
        }
        maxLengthAlertDialog.setContent(contentText);
        maxLengthAlertDialog.setCancelable(true);
        maxLengthAlertDialog.setCanceledOnTouchOutside(true);
        maxLengthAlertDialog.setOkButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (maxLengthAlertDialog.isShowing()) {
                    maxLengthAlertDialog.dismiss();
                }
            }
        });
        if (!maxLengthAlertDialog.isShowing()) {
            maxLengthAlertDialog.show();
        }
    }

	protected void switchVoice() {
		ZbPermission.with(getActivity()).permissions(Permission.MICROPHONE)
				.request(new ZbPermission.ZbPermissionCallback() {
					@Override
					public void permissionSuccess(int requestCode) {
						// Each view is null-checked before use. Text input, the more panel and the
						// voice button are hidden, and the keyboard button and speak button are
						// shown.
						if (null != editUserComment) {
							editUserComment.setVisibility(View.GONE);
						}
						if (null != layoutMore) {
							layoutMore.setVisibility(View.GONE);
						}
						if (null != btnChatVoice) {
							btnChatVoice.setVisibility(View.GONE);
						}
						if (null != btnChatKeyboard) {
							btnChatKeyboard.setVisibility(View.VISIBLE);
						}
						if (null != btnSpeak) {
							btnSpeak.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void permissionFail(int requestCode) {
						// If the microphone is refused, the input area stays in text mode and only
						// the explanation dialog appears.
						showPermissionDeniedDlg(getString(R.string.permission_microphone_des), false);
					}
				});
	}

	public void goToCamera() {
		PermissionUtil.s_Camera_Time = System.currentTimeMillis();

		ZbPermission.with(getActivity()).permissions(Permission.CAMERA)
				.request(new ZbPermission.ZbPermissionCallback() {
					@Override
					public void permissionSuccess(int requestCode) {
						File dir = FilePathConstant.getImagePath();
						// The photo file is named after the current epoch milliseconds plus ".jpg"
						// in the image directory, so each capture gets a new name. The camera
						// returns with ACTIVITY_RESULT_CAMERA (1).
						File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
						IntentUtil.gotoCamera(getActivity(), file, ACTIVITY_RESULT_CAMERA);
					}

					@Override
					public void permissionFail(int requestCode) {
						showPermissionDeniedDlg(getString(R.string.permission_camera_des), false);
					}
				});
	}
}
