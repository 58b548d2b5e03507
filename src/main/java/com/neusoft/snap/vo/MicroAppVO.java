/*
 * Holds one micro app entry, built only through its two constructors; there are no setters, so the
 * String fields keep the values they were constructed with.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * <p>Title: 微应用VO</p>
 */
public class MicroAppVO implements Serializable {
    private String appId;
    private String name;
    private String introduction;
    private String logoUrl;
    private String redirectUri;
    private String type;
    private String typeName;
    private String ownState;

    /**
     * Assigns all eight fields in order, and any argument may be null.
     */
    public MicroAppVO(String appId, String name, String introduction, String logoUrl, String redirectUri, String type, String typeName, String ownState) {
        this.appId = appId;
        this.name = name;
        this.introduction = introduction;
        this.logoUrl = logoUrl;
        this.redirectUri = redirectUri;
        this.type = type;
        this.typeName = typeName;
        this.ownState = ownState;
    }

    /**
     * Leaves type, typeName and ownState null, so getTypeName on such an instance returns null.
     */
    public MicroAppVO(String appId, String name, String introduction, String logoUrl, String redirectUri) {
        this.appId = appId;
        this.name = name;
        this.introduction = introduction;
        this.logoUrl = logoUrl;
        this.redirectUri = redirectUri;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getTypeName() {
        return typeName;
    }
}
