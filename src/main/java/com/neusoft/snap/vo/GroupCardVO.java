/*
 * Public-field holder for a group's name, count, cover URL, id and type.
 */
package com.neusoft.snap.vo;

public class GroupCardVO {
    public String groupName;
    public int groupCount;
    public String groupCoverUrl;
    public String groupId;
    public int groupType;
}
