/*
 * Carries one chat message as a flat record of ids, state codes, timestamps and a serialized body.
 * The no-argument constructor leaves every field at its Java default for callers to fill through
 * setters. The second constructor builds a fresh record from a received message bean: it derives
 * the conversation key through MessageUtil, stamps the current time, serializes the whole bean to
 * JSON as the body, and starts every state code at 0. The remaining methods are plain accessors,
 * plus a toString that prints a subset of the fields.
 */
package com.neusoft.snap.vo;

import com.google.gson.Gson;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.utils.MessageUtil;

import java.util.Date;

/**
 * <p>Title: 聊天消息VO</p>
 */
public class PrivateMessageVO {
    private long oid;
    private String mid;//消息编号
    private String bothId;//来往对象
    private int readState;//已读and发送对方已读状态：0未读，1已读
    private int sendState;//发送状态：0未发送，1已发送，2发送失败
    private long date;//消息时间
    private String body;//消息体
    private byte[] data;//文件消息快照图片内容
    private long ttl;//文件消息下载URL生存时间（毫秒）
    private long endDate;//文件消息下载URL失效时间
    private int mediaType;//文件消息类型（0：原始，1：缩略图）
    private int liveState;//接收状态：0未接收，1已接收，2接收失败
    public PrivateMessageVO(){

    }

    /**
     * Every state code starts at 0, which the field comments define as unread, not sent and not
     * received, while oid is never set here and stays 0.
     */
    public PrivateMessageVO(ReceivedMessageBodyBean msg) {
        this.mid = msg.getId();
        bothId = MessageUtil.constructBothId(msg.getRecipient(),msg.getSender());
        this.readState = 0;
        this.sendState = 0;
        // Uses the device clock in milliseconds at construction time, not any time value carried
        // inside msg.
        this.date = new Date().getTime();
        // The whole bean is serialized rather than just its text, so body holds every field Gson
        // can reach on the received message.
        this.body = new Gson().toJson(msg);
        this.data = constructData(msg);
        // Fixed at 20000, which is 20 seconds given the millisecond unit in the field comment,
        // while endDate stays 0.
        this.ttl = 20000;
        this.endDate = 0;
        this.mediaType = 0;
        this.liveState = 0;
    }

    /**
     * 图片消息快照，目前不生成，始终返回null
     */
    private byte[] constructData(ReceivedMessageBodyBean msg) {
        return null;
    }


    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getBothId() {
        return bothId;
    }

    public void setBothId(String bothId) {
        this.bothId = bothId;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getLiveState() {
        return liveState;
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    @Override
    public String toString() {
        // Prints only oid, readState, date, ttl and endDate, so mid, bothId, body and the other
        // state codes never appear. For example, a record from the bean constructor with oid unset
        // prints oid:0,readState:0,date:<now>,ttl:20000,endDate:0.
        String r = "oid:"+oid+",readState:"+readState+",date:"+date+",ttl:"+ttl+",endDate:"+endDate;
        return r;
    }
}
