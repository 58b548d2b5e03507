/*
 * Keeps the last login's username, password and autoLogin flag as a serializable object; autoLogin
 * is false until it is set to true.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * <p>Title: 上次登录信息</p>
 */
public class LastLoginInfo implements Serializable {
    private String username;
    private String password;
    private boolean autoLogin;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
