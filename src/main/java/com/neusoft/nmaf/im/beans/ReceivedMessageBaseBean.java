/*
 * Serializable data holder for the message part of a received chat message, with plain getters and
 * setters and no logic. It carries text, link and app fields, file details, a msgJson object and a
 * list of official account articles. Java serialization of an instance works only if the objects
 * held in fmfb, msgJson and the list are themselves serializable.
 */
package com.neusoft.nmaf.im.beans;

import com.neusoft.snap.vo.OfficialAccountsMsgVO;

import java.io.Serializable;
import java.util.List;

/**
 * 消息体中的message：文本、文件、msgJson与公众号文章等内容
 */
public class ReceivedMessageBaseBean implements Serializable {
    private String id;
    private String msg;// 消息文本
    private String url;
    private String redirectUrl;
    private String fun;
    private String funname;
    private String appid;
    private String friendId;
    private String type;
    private String subType;
    private String title;
    private String avatar;
    /**
     * Starts as an empty file bean, so getFmfb returns non-null until setFmfb stores something
     * else. msgJson and the article list start as null.
     */
    private ReceivedMessageFileBean fmfb = new ReceivedMessageFileBean();// 文件信息
    private ReceivedMessageMsgJsonBean msgJson;
    private List<OfficialAccountsMsgVO> officialAcountsBeanList;// 公众号文章

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public String getFunname() {
        return funname;
    }

    public void setFunname(String funname) {
        this.funname = funname;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ReceivedMessageFileBean getFmfb() {
        return fmfb;
    }

    /**
     * Stores the given object itself, so later changes to it show through this bean.
     */
    public void setFmfb(ReceivedMessageFileBean fmfb) {
        this.fmfb = fmfb;
    }

    public ReceivedMessageMsgJsonBean getMsgJson() {
        return msgJson;
    }

    public void setMsgJson(ReceivedMessageMsgJsonBean msgJson) {
        this.msgJson = msgJson;
    }

    /**
     * Returns the stored list itself, or null when none was set.
     */
    public List<OfficialAccountsMsgVO> getOfficialAcountsBeanList() {
        return officialAcountsBeanList;
    }

    /**
     * Keeps the caller's list rather than a copy, so the caller and this bean share later
     * additions or removals.
     */
    public void setOfficialAcountsBeanList(List<OfficialAccountsMsgVO> officialAcountsBeanList) {
        this.officialAcountsBeanList = officialAcountsBeanList;
    }
}
