/*
 * Represents one row of a recent-chat list: the conversation target, the latest message and its
 * display prefix, the unread count, the pin state, a draft, and avatar data. The full constructor
 * sets every field, while the shorter one fills only the core message fields and leaves the rest
 * at their defaults. Identity for equals and hashCode rests only on targetId and msgType, so two
 * rows for the same target and message type count as the same entry whatever their message, time
 * or counts. isShowAtMe derives its flag from recentAtMeInfos alone.
 */
package com.neusoft.snap.vo;

import android.text.TextUtils;

import com.neusoft.nmaf.utils.NMafStringUtils;

/**
 * <p>Title: 最近聊天对象VO</p>
 */
public class RecentChatVO {
    private Long id;//唯一ID

    private String targetId;//消息接收人ID

    private String targetName;//消息接收人名字

    private String message;//消息内容
    private String msgShow;//消息前缀

    private long time;//时间戳

    private String msgType;//消息类型

    private int newMsgCount;//未读消息数

    private int online;//是否在线

    private String discussionGroupId;//讨论组ID

    private String dept;//部门名称

    private String pos;//职位

    private String creatorId;//讨论组创建人ID

    private int localSendState;//消息状态

    private long topTime;//置顶时间

    private int topFlag;//置顶标记

    /**
     * This field and the two avatar fields below start as empty strings rather than null, but the
     * full constructor overwrites them with whatever it is passed, including null.
     */
    private String recentAtMeInfos = "";//消息内容@我

    private String avatarUploadTime = "";//头像更新时间

    private String avatar = "";//头像

    private String draft;//草稿

    private long draftTime;//草稿时间

    private String msgUrlType;//消息为链接中的类型

    public RecentChatVO(){

    }

    /**
     * The parameter order differs from the field order: recentAtMeInfos, avatarUploadTime and
     * avatar come before topTime and topFlag, so positional calls must follow this list and not
     * the declarations.
     */
    public RecentChatVO(Long id, String targetId, String targetName, String message, String msgShow, long time, String msgType, int newMsgCount, int online, String discussionGroupId, String dept, String pos, String creatorId, int localSendState, String recentAtMeInfos, String avatarUploadTime, String avatar, long topTime, int topFlag, String draft, long draftTime, String msgUrlType){
        this.id = id;
        this.targetId = targetId;
        this.targetName = targetName;
        this.message = message;
        this.msgShow = msgShow;
        this.time = time;
        this.msgType = msgType;
        this.newMsgCount = newMsgCount;
        this.online = online;
        this.discussionGroupId = discussionGroupId;
        this.dept = dept;
        this.pos = pos;
        this.creatorId = creatorId;
        this.localSendState = localSendState;
        this.recentAtMeInfos = recentAtMeInfos;
        this.avatarUploadTime = avatarUploadTime;
        this.avatar = avatar;
        this.topTime = topTime;
        this.topFlag = topFlag;
        this.draft = draft;
        this.draftTime = draftTime;
        this.msgUrlType = msgUrlType;
    }
    /**
     * Leaves id, msgShow, pos, draft and msgUrlType null, leaves online, topTime, topFlag and
     * draftTime at 0, and keeps the empty-string defaults of recentAtMeInfos and avatarUploadTime.
     */
    public RecentChatVO(String targetId, String targetName, String message, long time
            , String msgType, int newMsgCount, String discussionGroupId, String dept, String creatorId,int localSendState,String avatar){
        this.targetId = targetId;
        this.targetName = targetName;
        this.message = message;
        this.time = time;
        this.msgType = msgType;
        this.newMsgCount = newMsgCount;
        this.discussionGroupId = discussionGroupId;
        this.dept = dept;
        this.creatorId = creatorId;
        this.localSendState = localSendState;
        this.avatar = avatar;
    }

    public long getTopTime() {
        return topTime;
    }
    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }
    public int getTopFlag() {
        return topFlag;
    }
    public void setTopFlag(int topFlag) {
        this.topFlag = topFlag;
    }

    public String getRecentAtMeInfos() {
        return recentAtMeInfos;
    }

    public void setRecentAtMeInfos(String recentAtMeInfos) {
        this.recentAtMeInfos = recentAtMeInfos;
    }

    /**
     * The result comes only from NMafStringUtils.isNotEmpty applied to recentAtMeInfos, so the
     * mention marker depends on nothing else in the row.
     */
    public boolean isShowAtMe(){
        return NMafStringUtils.isNotEmpty(recentAtMeInfos);
    }

    /**
     * Comparing getClass rather than using instanceof means an instance of any subclass never
     * equals a plain RecentChatVO.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecentChatVO that = (RecentChatVO) o;

        // TextUtils.equals treats two nulls as equal, so rows built with a null targetId or
        // msgType can still match each other.
        if (!TextUtils.equals(targetId, that.targetId)) return false;
        if (!TextUtils.equals(msgType, that.msgType)) return false;

        return true;
    }

    /**
     * Hashes the same two fields that equals compares, counting null as 0, so objects that are
     * equal always get the same hash. For example, a null targetId and a null msgType give 31*0+0
     * = 0.
     */
    @Override
    public int hashCode() {
        int result = targetId != null ? targetId.hashCode() : 0;
        result = 31 * result + (msgType != null ? msgType.hashCode() : 0);
        return result;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getDiscussionGroupId() {
        return discussionGroupId;
    }

    public void setDiscussionGroupId(String discussionGroupId) {
        this.discussionGroupId = discussionGroupId;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public int getLocalSendState() {
        return localSendState;
    }

    public void setLocalSendState(int localSendState) {
        this.localSendState = localSendState;
    }

    public String getAvatarUploadTime() {
        return avatarUploadTime;
    }

    public void setAvatarUploadTime(String avatarUploadTime) {
        this.avatarUploadTime = avatarUploadTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public long getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public String getMsgShow() {
        return msgShow;
    }

    public void setMsgShow(String msgShow) {
        this.msgShow = msgShow;
    }

    public String getMsgUrlType() {
        return msgUrlType;
    }

    public void setMsgUrlType(String msgUrlType) {
        this.msgUrlType = msgUrlType;
    }
}
