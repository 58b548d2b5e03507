/*
 * Holds one home-screen app entry for serialization; entries sort by key through compareTo, and
 * key is read only by that comparison.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * <p>Title: 首页应用VO</p>
 */
public class HomeAppVO implements Serializable, Comparable<HomeAppVO> {
    private String key;//配置项的paramKey，按它排序
    private String title;
    private String subTitle;
    private String picUrl;
    private String webUrl;
    private String appBgColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getAppBgColor() {
        return appBgColor;
    }

    public void setAppBgColor(String appBgColor) {
        this.appBgColor = appBgColor;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 按key排序
     */
    @Override
    public int compareTo(HomeAppVO another) {
        // This is plain String order, not numeric: "a10" sorts before "a2" because '1' is less
        // than '2'. A null key on either entry throws NullPointerException.
        return this.key.compareTo(another.key);
    }
}
