/*
 * Plain serializable bean for one comment on a feed entry: its id, time and text, plus the
 * commenter's id, name and avatar. Each value is a String with a matching getter and setter, and
 * the setters store what they are given without checks.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * <p>Title: 动态评论VO</p>
 */
public class CommentVO implements Serializable {
    private String commentId;
    /**
     * The comment time is kept as text; nothing here parses or formats it, so the sender of the
     * data decides its format.
     */
    private String commentTime;
    private String content;
    /**
     * Holds an avatar reference as a plain string; unlike ContactsInfoVO, there is no fallback
     * built from userId when it is empty.
     */
    private String userAvatar;
    private String userId;
    private String userName;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
