/*
 * Classifies incoming IM messages and routes them into local storage and UI events. The is* checks
 * and the id helpers read a message's type, sender and recipient; the handle* methods normalise
 * type and recipient, find the conversation target, take unread counts from the local database,
 * save through SnapChatManager and broadcast UIEvents. Every path reads the current user id at
 * call time, so results depend on who is logged in, and type strings such as "user", "security",
 * "group" and "teamGroup" must match those used when messages were saved.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.text.TextUtils;

import com.neusoft.nmaf.base.NMafApplication;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.R;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息工具：会话 id、消息种类判断，以及收到的单聊、群聊、密信、离线消息和会话列表的保存与通知
 */
public class MessageUtil {

	/** 系统会话（远程会议、安全办公、邮箱）的发送者 id */
	private static final String MEETING_SENDER_ID = "meeting";
	/**
	 * Compared with both userId and sender in isFromSystemSender.
	 */
	private static final String SYSTEM_WORK_SENDER_ID = "work";
	private static final String MAIL_SENDER_ID = "mail";

	private static Context getContext() {
		return NMafApplication.getApplication();
	}

	private static SnapDBManager getDB() {
		return SnapDBManager.getInstance(getContext());
	}

	private static String getCurrentUserId() {
		return UserProfileManager.getInstance().getCurrentUserId();
	}

	/** 两人会话的 id，与两人的先后无关，如 ("b", "a") -> "a_b" */
	public static String constructBothId(String userId1, String userId2) {
		String id1 = userId1 == null ? "" : userId1;
		String id2 = userId2 == null ? "" : userId2;
		// Ordering by compareTo makes the id the same whichever user comes first; null counts as
		// "", so (null, "a") gives "_a".
		return id1.compareTo(id2) <= 0 ? id1 + "_" + id2 : id2 + "_" + id1;
	}

	/** 与 targetId 的会话在消息表中的 id：单聊、密信为两人 id，其余为对方（群、公众号、应用）id */
	public static String getBothId(String targetId, String msgType) {
		// Both plain and secret one-to-one chats are keyed by the pair of users; every other type
		// by the target alone.
		if (TextUtils.equals("user", msgType) || TextUtils.equals("security", msgType)) {
			return constructBothId(getCurrentUserId(), targetId);
		}
		return targetId;
	}

	/** 消息所在会话在消息表中的 id，与 SnapChatManager 保存时一致 */
	public static String getBothId(ReceivedMessageBodyBean bean) {
		String type = bean.getType();
		if (TextUtils.equals("user", type) || TextUtils.equals("security", type)) {
			// Uses sender and recipient instead of the current user, so messages the user sent map
			// to the same key.
			return constructBothId(bean.getRecipient(), bean.getSender());
		} else if (TextUtils.equals("micro_app_msg", type)) {
			return bean.getSender();
		} else if (TextUtils.equals("public_account_0", type) || TextUtils.equals("public_account_1", type)) {
			// For public account messages the sender is used when the current user sent it,
			// otherwise the recipient.
			return isSendMsg(bean) ? bean.getSender() : bean.getRecipient();
		}
		// Group, teamGroup and any other type are keyed by the recipient.
		return bean.getRecipient();
	}

	/** 与 targetId 的会话 id（查该会话的消息用） */
	public static String getChatId(String targetId, String msgType) {
		return getBothId(targetId, msgType);
	}

	/** 新消息 id */
	public static String generateNewMessageId() {
		// UUID with dashes removed, 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getMeetingMsgSenderUserId() {
		return MEETING_SENDER_ID;
	}

	public static String getSystemWorkMsgSenderUserId() {
		return SYSTEM_WORK_SENDER_ID;
	}

	public static String getMailMsgSenderUserId() {
		return MAIL_SENDER_ID;
	}

	/** 消息体的种类（附件来源）："" 为文字，其余如 image、file、CloudFile、video、location 等 */
	public static String getMsgBodyType(ReceivedMessageBodyBean bean) {
		ReceivedMessageFileBean fmfb = bean.getMessage().getFmfb();
		// A missing file part or source means a text message.
		return fmfb == null || fmfb.getFrom() == null ? "" : fmfb.getFrom();
	}

	public static String getMsgContent(ReceivedMessageBodyBean bean) {
		return bean.getMessage().getMsg();
	}

	/** 是否当前用户发出的消息 */
	public static boolean isSendMsg(ReceivedMessageBodyBean bean) {
		return TextUtils.equals(getCurrentUserId(), bean.getSender());
	}

	/** 任务消息 */
	public static boolean isTaskMsg(ReceivedMessageBodyBean bean) {
		return TextUtils.equals("task", bean.getMessage().getType());
	}

	/** 群里的任务系统消息 */
	public static boolean isGroupTaskSysMsg(ReceivedMessageBodyBean bean) {
		return TextUtils.equals("system", bean.getMessage().getType())
				&& TextUtils.equals("task", bean.getMessage().getSubType());
	}

	/** 撤回消息的系统通知 */
	public static boolean isRecallMessage(ReceivedMessageBodyBean bean) {
		return TextUtils.equals("system", bean.getMessage().getType())
				&& TextUtils.equals("recall", bean.getMessage().getSubType());
	}

	/** 建群的系统通知 */
	public static boolean isCreateGroupMsg(ReceivedMessageBodyBean bean) {
		return TextUtils.equals("system", bean.getMessage().getType())
				&& TextUtils.equals("create", bean.getMessage().getSubType());
	}

	/** 好友通知（接受、删除好友） */
	public static boolean isFriendMsg(ReceivedMessageBodyBean bean) {
		return !TextUtils.isEmpty(bean.getMessage().getFriendId());
	}

	/** 公众号推送给用户的消息 */
	public static boolean isOfficialAccountsMsg(ReceivedMessageBodyBean bean) {
		return (TextUtils.equals("public_account_0", bean.getType()) || TextUtils.equals("public_account_1", bean.getType()))
				&& !isSendMsg(bean);
	}

	/** 应用推送给用户的消息 */
	public static boolean isMicroAppMessage(ReceivedMessageBodyBean bean) {
		return TextUtils.equals("micro_app_msg", bean.getType()) && !isSendMsg(bean);
	}

	public static boolean isMeetingMsg(ReceivedMessageBodyBean bean) {
		return isFromSystemSender(bean, MEETING_SENDER_ID);
	}

	public static boolean isSystemWorkMsg(ReceivedMessageBodyBean bean) {
		return isFromSystemSender(bean, SYSTEM_WORK_SENDER_ID);
	}

	public static boolean isMailMsg(ReceivedMessageBodyBean bean) {
		return isFromSystemSender(bean, MAIL_SENDER_ID);
	}

	/** 会话列表项以 userId 为对方，消息以 sender 为发送者 */
	private static boolean isFromSystemSender(ReceivedMessageBodyBean bean, String senderId) {
		// Both fields are checked because recent-list entries keep the peer in userId while
		// messages keep it in sender.
		return TextUtils.equals(senderId, bean.getUserId()) || TextUtils.equals(senderId, bean.getSender());
	}

	/** 消息的会话对象 id：单聊为对方，群聊为群 */
	public static String getTargetIdByMsg(ReceivedMessageBodyBean bean) {
		if (TextUtils.equals("user", bean.getType()) || TextUtils.equals("security", bean.getType())) {
			// In one-to-one chats the target is whichever side is not the current user.
			return isSendMsg(bean) ? bean.getRecipient() : bean.getSender();
		}
		return bean.getRecipient();
	}

	/** 消息的会话对象名称：单聊为对方姓名，群聊为群名 */
	public static String getTargetNameByMsg(ReceivedMessageBodyBean bean) {
		if (TextUtils.equals("user", bean.getType()) || TextUtils.equals("security", bean.getType())) {
			return isSendMsg(bean) ? bean.getRecipientName() : bean.getSenderName();
		}
		return bean.getRecipientName();
	}

	/** 会话对象的头像地址 */
	public static String getAvatarUrlByMsg(ReceivedMessageBodyBean bean) {
		String targetId = getTargetIdByMsg(bean);
		// Both group types use the group avatar; all others use the user avatar of the target.
		if (TextUtils.equals("group", bean.getType()) || TextUtils.equals("teamGroup", bean.getType())) {
			return UrlConstant.getGroupAvatarUrl(targetId);
		}
		return UrlConstant.getUserAvatarUrlMiddle(targetId);
	}

	/** 数据库中的消息还原为消息对象 */
	public static List<ReceivedMessageBodyBean> getMsgBodyBeanList(ArrayList<MessageVO> messageVOList) {
		List<ReceivedMessageBodyBean> list = new ArrayList<ReceivedMessageBodyBean>();
		if (messageVOList != null) {
			for (MessageVO vo : messageVOList) {
				// Each stored body is JSON parsed back into a message object, one for one.
				list.add(MyJsonUtils.fromJson(vo.getBody(), ReceivedMessageBodyBean.class));
			}
		}
		return list;
	}

	/** 搜索到的消息还原为消息对象，带上每个会话的匹配条数 */
	public static List<ReceivedMessageBodyBean> constructMessageList(List<MessageVO> messageVOList) {
		List<ReceivedMessageBodyBean> list = new ArrayList<ReceivedMessageBodyBean>();
		if (messageVOList == null) {
			return list;
		}
		for (MessageVO vo : messageVOList) {
			try {
				JSONObject body = new JSONObject(vo.getBody());
				// msgCount is injected into the JSON before parsing; a body that fails to parse is
				// skipped, so the output can be shorter than the input.
				body.put("msgCount", vo.getMsgCount());
				list.add(MyJsonUtils.fromJson(body.toString(), ReceivedMessageBodyBean.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/** 图片消息的大图地址（本地文件或网络地址），规则同聊天页点开图片 */
	public static List<String> getImageList(List<ReceivedMessageBodyBean> beans) {
		List<String> list = new ArrayList<String>();
		for (ReceivedMessageBodyBean bean : beans) {
			// Every bean must carry a file part, or this throws NullPointerException.
			String path = bean.getMessage().getFmfb().getRealPath();
			if (path == null) {
				path = "";
			}
			if (path.startsWith("/")) {
				path = new File(path).exists() ? ImageDownloader.Scheme.FILE.wrap(path) : "";
			}
			list.add(path);
		}
		return list;
	}

	/** 各图片消息是否有原图 */
	public static int[] getImageHaveOrigList(List<ReceivedMessageBodyBean> beans) {
		int[] array = new int[beans.size()];
		for (int i = 0; i < beans.size(); i++) {
			// Same order as getImageList, so index i describes the same image.
			array[i] = beans.get(i).getMessage().getFmfb().getHaveOriginal();
		}
		return array;
	}

	/** 会话列表项放入以 对方id + 类型 为 key 的 map */
	public static void constructContatcMap(ConcurrentHashMap<String, ReceivedMessageBodyBean> contactsMap,
			List<ReceivedMessageBodyBean> dataList) {
		for (ReceivedMessageBodyBean bean : dataList) {
			// Keys join id and type, e.g. "g1" + "group" gives "g1group"; later beans replace
			// earlier ones with the same key.
			contactsMap.put(bean.getUserId() + bean.getType(), bean);
		}
	}

	/** 收到截屏通知后向对方确认 */
	public static void screenShotConfirm(String targetId, String type) {
		ImProvider.getInstance().sendConfirmMsg(targetId, type);
	}

	/** 密信会话的未读数以本地未读的密信条数为准 */
	public static void updateSecurityUnReadCount(ReceivedMessageBodyBean bean) {
		// Here userId holds the peer, as in recent-list entries.
		String bothId = constructBothId(getCurrentUserId(), bean.getUserId());
		bean.setNewMsgCtr(getDB().obtainUnreadCount(bothId, "security"));
	}

	/** 服务端的会话列表存入本地，并删去服务端已没有的会话 */
	public static void handleRecentChatList(List<ReceivedMessageBodyBean> datas) {
		List<RecentChatVO> recentList = new ArrayList<RecentChatVO>();
		Set<String> targetIds = new HashSet<String>();
		for (ReceivedMessageBodyBean bean : datas) {
			recentList.add(toRecentChatVO(bean));
			targetIds.add(bean.getUserId());
		}
		// Saving comes first, then rows whose target is not in the new set are removed; an empty
		// server list skips removal and leaves local rows as they are.
		getDB().batchSaveRecentByChatList(recentList);
		if (!targetIds.isEmpty()) {
			getDB().updateRecentRemoveNoUsed(targetIds);
		}
	}

	/** 服务端的公众号会话列表存入本地，并删去已没有的公众号会话 */
	public static void handleOfficailAccountsOptionalRecentChatList(List<ReceivedMessageBodyBean> datas) {
		List<RecentChatVO> recentList = new ArrayList<RecentChatVO>();
		Set<String> targetIds = new HashSet<String>();
		for (ReceivedMessageBodyBean bean : datas) {
			recentList.add(toRecentChatVO(bean));
			targetIds.add(bean.getUserId());
		}
		// Same flow as handleRecentChatList but against the official account tables.
		getDB().batchSaveRecentOfficailAccounts(recentList);
		if (!targetIds.isEmpty()) {
			getDB().updateRecentRemoveNoUsedOfficailAccountOptional(targetIds);
		}
	}

	private static RecentChatVO toRecentChatVO(ReceivedMessageBodyBean bean) {
		// The chat time is preferred; 0 or a negative value falls back to the message time.
		long time = bean.getChatTime() > 0 ? bean.getChatTime() : bean.getTime();
		RecentChatVO vo = new RecentChatVO(bean.getUserId(), bean.getName(), bean.getMessage().getMsg(), time,
				bean.getType(), bean.getNewMsgCtr(), bean.getDiscussionGroupId(), bean.getDept(),
				bean.getCreatorId(), 0, bean.getAvatar());
		vo.setTopFlag(bean.getTopFlag());
		vo.setTopTime(bean.getTopTime());
		return vo;
	}

	/** 收到的单聊消息（含应用、公众号消息）：保存、更新会话与未读数，通知聊天页和会话列表 */
	public static void handleSingleMsg(ReceivedMessageBodyBean bean) {
		// Friend notifications are not saved or broadcast here.
		if (isFriendMsg(bean)) {
			return;
		}
		// A missing type is treated as a plain one-to-one chat.
		if (TextUtils.isEmpty(bean.getType())) {
			bean.setType("user");
		}
		String type = bean.getType();
		String targetId;
		if (TextUtils.equals("micro_app_msg", type)) {
			// App messages are kept under the app, which is the sender.
			targetId = bean.getSender();
		} else if (TextUtils.equals("public_account_0", type) || TextUtils.equals("public_account_1", type)
				|| TextUtils.equals("public_account", type)) {
			// Public account messages are kept under the recipient.
			targetId = bean.getRecipient();
		} else {
			targetId = isSendMsg(bean) ? bean.getRecipient() : bean.getSender();
		}
		saveAndNotify(bean, type, targetId, UIEventType.ReceivedSingleMsg);
	}

	/** 收到的群聊消息：保存、更新会话与未读数，通知聊天页和会话列表 */
	public static void handleGroupMsg(ReceivedMessageBodyBean bean) {
		if (!TextUtils.equals("teamGroup", bean.getType())) {
			bean.setType("group");
		}
		if (TextUtils.isEmpty(bean.getRecipient())) {
			bean.setRecipient(bean.getDiscussionGroupId());
		}
		saveAndNotify(bean, bean.getType(), bean.getRecipient(), UIEventType.ReceivedGroupMsg);
	}

	private static void saveAndNotify(ReceivedMessageBodyBean bean, String type, String targetId, UIEventType eventType) {
		// Done first so a recall notice replaces the stored original before this message is saved.
		handleRecallMsg(bean);
		boolean isSend = isSendMsg(bean);
		// Counts as unread only when sent by someone else and that chat is not open, e.g. 3 unread
		// becomes 4.
		boolean isNewMsg = !isSend && !isChatting(targetId, type);
		if (isNewMsg) {
			bean.setNewMsgCtr(obtainRecentNewCount(targetId, type) + 1);
		}
		SnapChatManager.getInstance().saveReceivedMessage(bean, type, isNewMsg);
		// 自己发出的消息由 ReceivedSendMsgAck 通知聊天页
		if (!isSend) {
			UIEvent event = new UIEvent(eventType);
			event.putData("targetUserId", targetId);
			event.putData("message_type", type);
			event.putData("message", bean);
			UIEventManager.getInstance().broadcast(event);
		}
		// The conversation list is refreshed for every message, including ones the user sent.
		UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.RefreshImList));
	}

	/** 收到的密信：保存、更新会话与未读数，通知密信聊天页和会话列表 */
	public static void handleSecurityMsg(ReceivedMessageBodyBean bean) {
		// The type is forced, so any incoming type is overwritten.
		bean.setType("security");
		String targetId = isSendMsg(bean) ? bean.getRecipient() : bean.getSender();
		boolean isNewMsg = !isSendMsg(bean) && !isChatting(targetId, "security");
		if (isNewMsg) {
			// Unread count comes from stored secret messages, not from the recent list as in
			// saveAndNotify.
			bean.setNewMsgCtr(getDB().obtainUnreadCount(getBothId(bean), "security") + 1);
		}
		SnapChatManager.getInstance().saveReceivedMessage(bean, "security", isNewMsg);
		UIEvent event = new UIEvent(UIEventType.ReceivedSecurityMsg);
		event.putData("targetUserId", targetId);
		event.putData("message_type", "security");
		event.putData("message", bean);
		// Unlike saveAndNotify, the event is broadcast even for messages the user sent.
		UIEventManager.getInstance().broadcast(event);
		UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.RefreshImList));
	}

	/** 撤回通知与被撤回的消息 id 相同：用通知替换本地保存的原消息 */
	public static void handleRecallMsg(ReceivedMessageBodyBean bean) {
		if (!isRecallMessage(bean)) {
			return;
		}
		// Locates the stored message by conversation id and the notice's own id, then overwrites
		// it with the notice's JSON and time.
		getDB().updateMessageStatus(0, getBothId(bean), bean.getId(), bean.getTime(), MyJsonUtils.toJsonStr(bean));
	}

	/** 离线的单聊消息（按时间排序）：逐条保存，每个会话只用最后一条更新会话列表 */
	public static void handleSingleUnPushedMsg(List<ReceivedMessageBodyBean> list) {
		for (ReceivedMessageBodyBean bean : list) {
			if (TextUtils.isEmpty(bean.getType())) {
				bean.setType("user");
			}
		}
		saveUnPushed(list);
	}

	/** 离线的群聊消息（按时间排序）：逐条保存，每个群只用最后一条更新会话列表 */
	public static void handleGroupUnPushedMsg(List<ReceivedMessageBodyBean> list) {
		for (ReceivedMessageBodyBean bean : list) {
			if (!TextUtils.equals("teamGroup", bean.getType())) {
				bean.setType("group");
			}
			if (TextUtils.isEmpty(bean.getRecipient())) {
				bean.setRecipient(bean.getDiscussionGroupId());
			}
		}
		saveUnPushed(list);
	}

	/**
	 * Two passes: the first records the last index for each conversation key, later entries
	 * overwriting earlier ones. For [A1, B1, A2], A maps to 2 and B to 1, so only A2 and B1 are
	 * saved as the last entry.
	 */
	private static void saveUnPushed(List<ReceivedMessageBodyBean> list) {
		Map<String, Integer> lastIndex = new HashMap<String, Integer>();
		for (int i = 0; i < list.size(); i++) {
			lastIndex.put(getBothId(list.get(i)) + list.get(i).getType(), i);
		}
		for (int i = 0; i < list.size(); i++) {
			ReceivedMessageBodyBean bean = list.get(i);
			handleRecallMsg(bean);
			// The Integer is unboxed against int i, so the values are compared, not references.
			boolean isLast = lastIndex.get(getBothId(bean) + bean.getType()) == i;
			SnapChatManager.getInstance().saveUnPushedMessage(bean, bean.getType(), isLast);
		}
	}

	/**
	 * 群变化：解散或自己被移出时退订该群、删去会话并通知退出；成员变化、改名时通知相关页面
	 */
	public static void handleGroupChangeMsg(ReceivedMessageBodyBean bean, String groupId, String groupType) {
		String type = bean.getType();
		String value = bean.getValue();
		if (TextUtils.equals("dissolved", type)
				|| (TextUtils.equals("user", type) && TextUtils.equals(getCurrentUserId(), value))) {
			SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(groupId));
			ImProvider provider = ImProvider.getInstance();
			provider.removeHandler(Constant.Topic.RECEIVE_GROUP_CHANGE, groupId);
			provider.removeHandler(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP, groupId);
			// Handlers are removed and both topics unsubscribed, so no further messages for this
			// group are delivered.
			provider.unSubscribe(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP, groupId);
			provider.unSubscribe(Constant.Topic.RECEIVE_GROUP_CHANGE, groupId);
			// The conversation is deleted locally before the exit event, so the refreshed list no
			// longer shows it.
			getDB().deleteRecent(groupId, groupType);
			UIEvent event = new UIEvent(UIEventType.GroupExitMsg);
			event.putData(Constant.GROUP_ID, groupId);
			event.putData(Constant.GROUP_EXIT_REASON_MSG, getContext().getString(
					TextUtils.equals("dissolved", type) ? R.string.title_group_dissolved : R.string.title_group_removed));
			UIEventManager.getInstance().broadcast(event);
			UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.RefreshImList));
		} else if (TextUtils.equals("user", type)) {
			// 群头像由成员头像组成，成员变化后重新加载
			SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(groupId));
			// Other member changes only tell open pages to reload members.
			UIEvent event = new UIEvent(UIEventType.GroupMemChangeMsg);
			event.putData(Constant.GROUP_ID, groupId);
			UIEventManager.getInstance().broadcast(event);
		} else if (TextUtils.equals("name", type) && !TextUtils.isEmpty(value)) {
			getDB().updateRecentName(groupId, value);
			UIEvent event = new UIEvent(UIEventType.GroupNameChangeMsg);
			event.putData(Constant.GROUP_ID, groupId);
			event.putData(Constant.GROUP_NEW_NAME, value);
			UIEventManager.getInstance().broadcast(event);
			UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.RefreshImList));
		}
	}

	/** 当前是否正在与该对象聊天（聊天页打开时设置 ImHelper.CURRENT_CHAT_*） */
	private static boolean isChatting(String targetId, String type) {
		// Both id and type must match, so a group and a user with the same id are not confused.
		return TextUtils.equals(ImHelper.CURRENT_CHAT_USERID, targetId)
				&& TextUtils.equals(ImHelper.CURRENT_CHAT_TYPE, type);
	}

	/** 本地会话列表中该会话的未读数 */
	private static int obtainRecentNewCount(String targetId, String type) {
		// public_account_1 conversations are read from their own list; the search is linear and a
		// missing entry gives 0.
		List<RecentChatVO> recents = TextUtils.equals("public_account_1", type)
				? getDB().obtainOfficialAccountsDynamicRecent() : getDB().obtainRecent();
		for (RecentChatVO vo : recents) {
			if (TextUtils.equals(targetId, vo.getTargetId()) && TextUtils.equals(type, vo.getMsgType())) {
				return vo.getNewMsgCount();
			}
		}
		return 0;
	}
}
