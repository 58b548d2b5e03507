package com.neusoft.nmaf.im.beans;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.utils.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收到(或本地生成待发送)的消息体，字段名与服务端JSON的键一致；按时间先后排序
 */
public class ReceivedMessageBodyBean implements Serializable, Comparable<ReceivedMessageBodyBean> {
    private String id;// 消息id
    private String sender;// 发送者id
    private String senderName;
    private String senderAvatar;
    private String recipient;// 接收者id
    private String recipientName;
    private Long time;// 消息时间
    private long chatTime;
    private boolean securityFlag;// 是否密信
    private List<String> referUserIdList;// @的用户
    private ReceivedMessageBaseBean message = new ReceivedMessageBaseBean();// 消息内容
    private List<ReceivedMessageBodyBean> datas = new ArrayList<ReceivedMessageBodyBean>();// 消息列表
    private List<ReceivedMessageDeptBean> depts = new ArrayList<ReceivedMessageDeptBean>();// 部门在线信息
    private List<String> userIdList = new ArrayList<String>();
    private String teleconfrenceId;// 电话会议id
    private String conferenceType;
    private String type;// 消息类型 user/group/teamGroup/security等
    private String value;
    private String name;
    private int online;
    private int newMsgCtr;// 未读条数
    private String avatar;
    private String dept;
    private int count;
    private String creatorId;
    private String userId;
    private String discussionGroupId;// 群组id
    private String discussionGroupName;
    private String code;
    private String msg;
    private String contactId;
    private String state;
    private int companyCount;
    private int onlineCount;
    private int unreadCount;
    private int unreadGroupCount;
    private String strMsg;// 非JSON的消息体文本
    private int localMsgStatus;// 本地发送状态
    private int messageType;
    private int topFlag;// 置顶标志
    private long topTime;
    private String draft;// 草稿
    private long draftTime;
    private int msgCount;// 相关消息条数
    private boolean longClick;

    public ReceivedMessageBodyBean() {
    }

    /**
     * 本地生成的消息：fmfb为null时保留空的文件信息
     */
    public ReceivedMessageBodyBean(String id, String sender, String recipient, Long time, String msg,
            ReceivedMessageFileBean fmfb) {
        this.id = id;
        this.sender = sender;
        this.recipient = recipient;
        this.time = time;
        this.message.setMsg(msg);
        if (fmfb != null) {
            this.message.setFmfb(fmfb);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public long getChatTime() {
        return chatTime;
    }

    public void setChatTime(long chatTime) {
        this.chatTime = chatTime;
    }

    public boolean getSecurityFlag() {
        return securityFlag;
    }

    public void setSecurityFlag(boolean securityFlag) {
        this.securityFlag = securityFlag;
    }

    public List<String> getReferUserIdList() {
        return referUserIdList;
    }

    public void setReferUserIdList(List<String> referUserIdList) {
        this.referUserIdList = referUserIdList;
    }

    public ReceivedMessageBaseBean getMessage() {
        return message;
    }

    public void setMessage(ReceivedMessageBaseBean message) {
        this.message = message;
    }

    public List<ReceivedMessageBodyBean> getDatas() {
        return datas;
    }

    public void setDatas(List<ReceivedMessageBodyBean> datas) {
        this.datas = datas;
    }

    public List<ReceivedMessageDeptBean> getDepts() {
        return depts;
    }

    public List<String> getUserIdList() {
        return userIdList;
    }

    public String getTeleconfrenceId() {
        return teleconfrenceId;
    }

    public void setTeleconfrenceId(String teleconfrenceId) {
        this.teleconfrenceId = teleconfrenceId;
    }

    public String getConferenceType() {
        return conferenceType;
    }

    public void setConferenceType(String conferenceType) {
        this.conferenceType = conferenceType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getNewMsgCtr() {
        return newMsgCtr;
    }

    public void setNewMsgCtr(int newMsgCtr) {
        this.newMsgCtr = newMsgCtr;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDiscussionGroupId() {
        return discussionGroupId;
    }

    public void setDiscussionGroupId(String discussionGroupId) {
        this.discussionGroupId = discussionGroupId;
    }

    public String getDiscussionGroupName() {
        return discussionGroupName;
    }

    public void setDiscussionGroupName(String discussionGroupName) {
        this.discussionGroupName = discussionGroupName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCompanyCount(int companyCount) {
        this.companyCount = companyCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUnreadGroupCount(int unreadGroupCount) {
        this.unreadGroupCount = unreadGroupCount;
    }

    public String getStrMsg() {
        return strMsg;
    }

    public void setStrMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public int getLocalMsgStatus() {
        return localMsgStatus;
    }

    public void setLocalMsgStatus(int localMsgStatus) {
        this.localMsgStatus = localMsgStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(int topFlag) {
        this.topFlag = topFlag;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public String getDraft() {
        return draft;
    }

    public long getDraftTime() {
        return draftTime;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public boolean isLongClick() {
        return longClick;
    }

    public void setLongClick(boolean longClick) {
        this.longClick = longClick;
    }

    /** @列表中是否有当前用户 */
    public boolean isAtMe() {
        return referUserIdList != null
                && referUserIdList.contains(UserProfileManager.getInstance().getCurrentUserId());
    }

    /** 消息时间的显示文本 */
    public String getStrTime() {
        return time == null ? "" : NMafStringUtils.friendly_time(TimeUtil.fomateTime(time));
    }

    /** 同一消息id即同一条消息 */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ReceivedMessageBodyBean && id != null && id.equals(((ReceivedMessageBodyBean) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? super.hashCode() : id.hashCode();
    }

    /** 按时间先后，没有时间的排在前面 */
    @Override
    public int compareTo(ReceivedMessageBodyBean another) {
        long t1 = time == null ? Long.MIN_VALUE : time;
        long t2 = another.time == null ? Long.MIN_VALUE : another.time;
        return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
    }
}
