package com.neusoft.snap.utils;

import android.text.TextUtils;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.fragments.ImFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers over the recent-contact map. Keys are the target ID followed by the message type, so
 * "42" + "user" becomes "42user".
 */
public class ImListUtil {
	public static List<Map.Entry<String, ReceivedMessageBodyBean>> sortContact(ConcurrentHashMap<String, ReceivedMessageBodyBean> map) {
		// Sorts a snapshot of the entries. Insertions into or removals from the map made after
		// this call do not change the returned list.
		List<Map.Entry<String,ReceivedMessageBodyBean>> list = new ArrayList<>(map.entrySet());
		Collections.sort(list,new Comparator<Map.Entry<String,ReceivedMessageBodyBean>>() {
			//置顶优先，其余按时间从新到旧排序
			public int compare(Map.Entry<String, ReceivedMessageBodyBean> o1,
							   Map.Entry<String, ReceivedMessageBodyBean> o2) {
				// Pinned entries (topFlag 1) always come before unpinned ones.
				if(o1.getValue().getTopFlag() ==1 && o2.getValue().getTopFlag() != 1){
					return -1;
				}else if(o2.getValue().getTopFlag() == 1 && o1.getValue().getTopFlag() != 1){
					return 1;
				}else if(o1.getValue().getTopFlag() == 1 && o2.getValue().getTopFlag() == 1){
					// Newest first. Returns 1 when o2's time is equal or later, so equal times
					// never return 0.
					return getTopBiggerTime(o2.getValue()) >= getTopBiggerTime(o1.getValue()) ? 1 : -1;
				}
				else{
					return getDraftBiggerTime(o2.getValue()) >= getDraftBiggerTime(o1.getValue()) ? 1 : -1;

				}
			}

		});
		return list;
	}

	/**
	 * 获取草稿与发送时间中较大者
	 * @param value
	 * @return
	 */
	private static long getDraftBiggerTime(ReceivedMessageBodyBean value) {
		// Example: draft time 200 and send time 150 give 200.
		return value.getDraftTime() > value.getTime() ? value.getDraftTime() : value.getTime();
	}

	/**
	 * 在置顶状态下，获取最大时间：发送时间，置顶时间，草稿时间
	 * @param value
	 * @return
	 */
	private static long getTopBiggerTime(ReceivedMessageBodyBean value) {
		// Example: send 100, pin 300, draft 200. The first step gives 300, and the result is 300.
		long topBiggerTime = value.getTime() > value.getTopTime() ? value.getTime() : value.getTopTime();
		return value.getDraftTime() > topBiggerTime ? value.getDraftTime(): topBiggerTime;
	}

	/**
	 * Looks up id + msgType, so "42" + "group" becomes "42group". Returns null when the map is
	 * null or has no such key.
	 */
	public static ReceivedMessageBodyBean isExist(String msgType,String id, ConcurrentHashMap<String, ReceivedMessageBodyBean> mContacts){
		ReceivedMessageBodyBean beanContact = null;
		if(mContacts != null) {
			String keyContact = id + msgType;
			if(mContacts.containsKey(keyContact)) {
				beanContact = mContacts.get(keyContact);
			}
		}
		return beanContact;
	}
	/**
	 * Unlike isExist, the id is used as the key exactly as given, with no type appended. A null
	 * map throws.
	 */
	public static ReceivedMessageBodyBean isExistGroup(String id, ConcurrentHashMap<String, ReceivedMessageBodyBean> mContacts){
		ReceivedMessageBodyBean beanContact = null;
		String keyGroupContact = id ;
		if(mContacts.containsKey(keyGroupContact)) {
			beanContact = mContacts.get(keyGroupContact);
		}
		return beanContact;
	}

	public static void updataTeamGroupAvatar(String id, String avatar) {
		ConcurrentHashMap<String, ReceivedMessageBodyBean> mContacts = ImFragment.getContactsMap();
		// Team-group entries carry the "teamGroup" suffix, the same one getGroupMsgType("3")
		// returns.
		String keyGroupContact = id +"teamGroup" ;
		ReceivedMessageBodyBean groupBean = null;
		if(mContacts.containsKey(keyGroupContact)) {
			groupBean = mContacts.get(keyGroupContact);
		}
		if(groupBean != null) {
			groupBean.setAvatar(avatar);
			// The list is refreshed only when an entry was found and updated.
			ImFragment.resetListStatic();
		}
	}

	/**
	 * 如果存在就清除该消息未读
	 * @param targetUserId
	 * @param targetType
	 */
	public static void setRecentMsgAllReadIfExist(String targetUserId,String targetType){
		// Security chats are reset in the database under a combined ID of both users instead of
		// the target ID.
		if(TextUtils.equals("security",targetType)){
			String currentId = UserProfileManager.getInstance().getCurrentUserId();
			String bothId = MessageUtil.constructBothId(currentId, targetUserId);
			SnapDBManager.getInstance(SnapApplication.getApplication()).resetSecurityAllRead(bothId,targetType);
		}
		else {
			SnapDBManager.getInstance(SnapApplication.getApplication()).resetUnreadForRecent(targetUserId, targetType);
		}
		ConcurrentHashMap<String,ReceivedMessageBodyBean> recentMap = ImFragment.getContactsMap();
		// The in-memory entry is keyed by target ID plus type, even for security chats.
		String key = targetUserId+targetType;
		if(recentMap != null && recentMap.containsKey(key)){
			ReceivedMessageBodyBean item = recentMap.get(key);
			if(item != null){
				item.setNewMsgCtr(0);
				ImFragment.resetListStatic();
			}
		}
	}

	/**
	 * 获取群名
	 * @param chatId 群id
	 * @return
	 */
	public static String getGroupName(String chatId, List<ReceivedMessageBodyBean> mList) {
		String chatName = "";
		for(ReceivedMessageBodyBean data : mList) {
			String groupId = data.getId();
			// Throws if an entry has a null id. Returns "" when no entry matches.
			if(groupId.equals(chatId)) {
				chatName = data.getName();
				break;
			}
		}
		return chatName;
	}

	/**
	 * 获取群创建者id
	 * @param chatId
	 * @return
	 */
	public static String getGroupCreaterId(String chatId, List<ReceivedMessageBodyBean> mList) {
		String createrId = "";
		for(ReceivedMessageBodyBean data : mList) {
			String groupId = data.getId();
			if(groupId.equals(chatId)) {
				createrId = data.getCreatorId();
				break;
			}
		}
		return createrId;
	}

	/**
	 * 群消息类型
	 * @param groupType
	 * @return
	 */
	public static String getGroupMsgType(String groupType) {
		String msgType;
		// Only "3" maps to team groups. Any other value, including null, maps to "group".
		if(TextUtils.equals("3", groupType)) {
			msgType = "teamGroup";
		}
		else {
			msgType = "group";
		}
		return msgType;
	}

	/**
	 * 获取所有新消息数
	 * @return
	 */
	public static Integer getAllUnread(ConcurrentHashMap<String, ReceivedMessageBodyBean> contactMap) {
		Integer allUnread = 0;
		// Sums the counters of every entry, pinned or not. An empty map gives 0.
		Iterator<ReceivedMessageBodyBean> iterator =contactMap.values().iterator();
		while(iterator.hasNext()) {
			ReceivedMessageBodyBean recent = iterator.next();
			Integer num = recent.getNewMsgCtr();
			allUnread = allUnread + num;
		}
		return allUnread;
	}

    /** 通过mContacts中的数据来获得单聊未读消息数 */
    public static Integer getPersonUnread(String userId,
                                          ConcurrentHashMap<String, ReceivedMessageBodyBean> contactMap) {
        Integer unread = 0;
        // Single chats use the "user" suffix.
        String key = userId + "user";
        if(contactMap.containsKey(key)){
            unread = contactMap.get(key).getNewMsgCtr();
        }
        return unread;
    }

    /**
	 * 通过mContacts中的数据来获得头像
	 * @param userId
	 * @return
	 */
	public static String getAvatar(String userId, List<ReceivedMessageBodyBean> mList) {
    	String avatar = "";
    	for(ReceivedMessageBodyBean data : mList) {
    		String id = data.getUserId();
    		String ava = data.getAvatar();
    		// Matches on getUserId, not on getId as the group lookups do. The first match wins.
    		if(id.equals(userId)) {
    			avatar = ava;
    			break;
    		}
    	}
    	return avatar;
    }

    /**
     * 移除群实体
     * @param id 群ID
     */
    public static void removeGroup(String id, List<ReceivedMessageBodyBean> mList) {
        // Locks on the list itself, so other code iterating mList must hold the same lock. Only
        // the first match is collected, but removeAll then drops every element equal to it.
        synchronized (mList) {
            List<ReceivedMessageBodyBean> remove = new ArrayList<ReceivedMessageBodyBean>();
            for(ReceivedMessageBodyBean data : mList) {
                String gId = data.getId();
                if(id.equals(gId)) {
                    remove.add(data);
                    break;
                }
            }
            mList.removeAll(remove);
        }
    }

	/**
	 * 获取该用户最新消息数
	 * @param msgType TYPE_PERSON TYPE_GROUP TYPE_TEAMGROUP
	 * @return
	 */
	public static int getNewCount(String targetUserId, String msgType) {
		// Returns 0 when the contacts map is null or has no entry for the key.
		int newMsgCount = 0;
		String key = targetUserId + msgType;
		ConcurrentHashMap<String, ReceivedMessageBodyBean> contactMap = ImFragment.getContactsMap();
		if(contactMap != null && contactMap.containsKey(key)) {
			newMsgCount = contactMap.get(key).getNewMsgCtr();
		}
		return newMsgCount;
	}

}
