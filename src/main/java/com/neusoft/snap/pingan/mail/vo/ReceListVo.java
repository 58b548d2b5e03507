/*
 * Carries one entry of a mail list: ids, the sender, recipient and copy parties as name, address
 * and user-id triples, the subject, body, header markup, send time, attachment data, and read and
 * star flags. It is a plain Serializable bean with no logic, so it can travel whole in an Intent
 * or Bundle, and every value is exactly what whoever fills it set.
 */
package com.neusoft.snap.pingan.mail.vo;

import java.io.Serializable;

/**
 * 邮件列表项VO
 */
public class ReceListVo implements Serializable {
    /**
     * Serialization uses the default serialVersionUID computed from the class's shape, so adding,
     * removing or retyping a field makes instances serialized earlier fail to deserialize.
     */
    private String mailId;
    private String title;
    private String userId;
    private String fromName;
    private String fromMail;
    private String fromUserId;
    private String toName;
    private String toMail;
    private String toUserId;
    private String ccName;
    private String ccMail;
    private String ccUserId;
    private String content;
    private String headerHtml;
    /**
     * Kept as the raw string passed to setSendTime; no format is parsed or checked here.
     */
    private String sendTime;
    /**
     * Nothing ties attachmentNum to hasAttachment, or the name, address and id of one party to
     * each other; each is only what its setter was given. Numbers default to 0 and booleans to
     * false when never set.
     */
    private int attachmentNum;
    private boolean hasAttachment;
    private boolean isRead;
    private boolean isStar;

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setFromMail(String fromMail) {
        this.fromMail = fromMail;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public void setToMail(String toMail) {
        this.toMail = toMail;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getCcName() {
        return ccName;
    }

    public void setCcName(String ccName) {
        this.ccName = ccName;
    }

    public void setCcMail(String ccMail) {
        this.ccMail = ccMail;
    }

    public String getCcUserId() {
        return ccUserId;
    }

    public void setCcUserId(String ccUserId) {
        this.ccUserId = ccUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHeaderHtml() {
        return headerHtml;
    }

    public void setHeaderHtml(String headerHtml) {
        this.headerHtml = headerHtml;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getAttachmentNum() {
        return attachmentNum;
    }

    public void setAttachmentNum(int attachmentNum) {
        this.attachmentNum = attachmentNum;
    }

    /**
     * The boolean accessors use the get prefix instead of is, so JavaBeans introspection reports
     * the properties as hasAttachment, isRead and isStar.
     */
    public boolean getHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean getIsStar() {
        return isStar;
    }

    public void setIsStar(boolean isStar) {
        this.isStar = isStar;
    }
}
