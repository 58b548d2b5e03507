package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * <p>Title: 系统配置项</p>
 */
public class SysConfigInfo implements Serializable {
    private String paramKey;
    private String paramValue;

    public String getParamKey() {
        return paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }
}
