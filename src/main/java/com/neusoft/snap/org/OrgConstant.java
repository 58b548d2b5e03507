package com.neusoft.snap.org;

/**
 * 组织相关常量
 *
 */
public class OrgConstant {
    /**
     * 组织机构主席id
     */
    public static final String CHAIRMAN_ID = "";
    /**
     * 组织机构主席名字
     */
    public static final String CHAIRMAN_NAME = "主席";
    /**
     * 组织机构主席头像URL
     */
    public static final String CHAIRMAN_CION_URL = "";
}
