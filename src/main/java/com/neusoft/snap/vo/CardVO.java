/*
 * Serializable contact card: userId and userName are fixed by the constructor, while the
 * department name is the only field with a setter and stays null until that setter is called.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * <p>Title: 名片消息VO</p>
 */
public class CardVO implements Serializable {
    private String userId;
    private String userName;
    private String departName;//部门

    public CardVO() {
    }

    public CardVO(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }
}
