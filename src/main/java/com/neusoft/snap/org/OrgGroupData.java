/*
 * Serializable work group member: user id, name, icon URL and an int drawableRs.
 */
package com.neusoft.snap.org;

import java.io.Serializable;

/**
 * 文联工作组信息
 */
public class OrgGroupData implements Serializable{
    public String userId;
    public String name;
    public String iconUrl;
    public int drawableRs;
}
