/*
 * Share parameters from an H5 page: a title, brief text, link url and avatar image, read through
 * getters only.
 */
package com.neusoft.snap.cordova;

import java.io.Serializable;

/**
 * H5调用原生分享时的参数
 */
public class CordovaParamVO implements Serializable {
    private String title;
    private String brief;
    private String url;
    private String avatar;

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getUrl() {
        return url;
    }

    public String getAvatar() {
        return avatar;
    }
}
