/*
 * Holds one article message from an official account for serialization. The article fields (id,
 * title, brief, avatar, url, time and type) sit beside the publishing account's id, name and
 * avatar, all handled by accessors with no checks.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * <p>Title: 公众号文章消息VO</p>
 */
public class OfficialAccountsMsgVO implements Serializable {
    private String articleId;
    private String title;
    private String brief;
    private String avatar;
    /**
     * Any string, including null or empty, is stored; the URL is not parsed or checked.
     */
    private String url;
    /**
     * time is a primitive long, so it reads 0 until set and cannot represent a missing value; it
     * is the only field that is not a String.
     */
    private long time;
    private String type;
    /**
     * The account's id, name and avatar are kept independently of the article fields, and nothing
     * keeps them consistent.
     */
    private String pubAccountId;
    private String pubAccountName;
    private String pubAccountAvatar;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPubAccountId() {
        return pubAccountId;
    }

    public void setPubAccountId(String pubAccountId) {
        this.pubAccountId = pubAccountId;
    }

    public String getPubAccountName() {
        return pubAccountName;
    }

    public void setPubAccountName(String pubAccountName) {
        this.pubAccountName = pubAccountName;
    }

    public String getPubAccountAvatar() {
        return pubAccountAvatar;
    }
}
