/*
 * Serializable public-field holder for the group details carried by a scanned code, including the
 * member count.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * @Description: 扫码传递的信息
 */
public class GroupQRCodeVO implements Serializable{
    public String groupId;
    public String groupName;
    public String avatarId;
    public String groupType;
    public int groupMemberCount;
}
