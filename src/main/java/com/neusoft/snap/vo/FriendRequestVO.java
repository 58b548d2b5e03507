/*
 * Holds one friend request for serialization and orders requests by their time field, so sorting a
 * list puts the largest time first.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * <p>Title: 好友请求VO</p>
 */
public class FriendRequestVO implements Serializable, Comparable<FriendRequestVO> {
    private String friendId;
    private String friendName;
    private String confirm;//0未处理
    private String time;
    private String msg;//验证消息

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 按时间倒序，新的在前
     */
    @Override
    public int compareTo(FriendRequestVO another) {
        // time must be decimal long text. If this.time is "5" and another.time is "9", 9 compared
        // with 5 is positive, so this entry sorts after. A null or non-numeric time throws
        // NumberFormatException.
        return Long.valueOf(another.time).compareTo(Long.valueOf(time));
    }
}
