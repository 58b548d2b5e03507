/*
 * Holds one group's profile and the current user's relation to it as plain strings, filled through
 * the constructor or through setters. The eight-argument constructor covers every field except
 * applyState and owner, which only setters fill; the no-argument one leaves every field null.
 * Getters return the fields unchanged, with no parsing or checking of the state strings.
 */
package com.neusoft.snap.vo;

/**
 * @Description: 组信息实体类
 */
public class GroupsInfoVO {
    /**
     * State strings such as adminState, followState, memberState and applyState are kept as
     * received, with no check against allowed values.
     */
    private String adminState;

    private String description;

    private String followState;

    private String groupId;

    private String groupSmallLogo;

    private String memberState;

    private String name;

    private String publicity;
    /**
     * applyState and owner have no constructor parameter, so after the long constructor they stay
     * null until set.
     */
    private String applyState;
    private String owner;

    /**
     * Arguments are stored in declaration order; since all eight are String, a swapped pair of
     * arguments compiles without any warning and lands in the wrong fields.
     */
    public GroupsInfoVO(String adminState, String description,
                    String followState, String groupId, String groupSmallLogo, String memberState,
                    String name, String publicity) {
        this.adminState = adminState;
        this.description = description;
        this.followState = followState;
        this.groupId = groupId;
        this.groupSmallLogo = groupSmallLogo;
        this.memberState = memberState;
        this.name = name;
        this.publicity = publicity;
    }
    /**
     * Leaves all ten fields null, to be filled one by one through the setters.
     */
    public GroupsInfoVO() {

    }
    public String getAdminState() {
        return adminState;
    }

    public void setAdminState(String adminState) {
        this.adminState = adminState;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFollowState() {
        return followState;
    }

    public void setFollowState(String followState) {
        this.followState = followState;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupSmallLogo() {
        return groupSmallLogo;
    }

    public void setGroupSmallLogo(String groupSmallLogo) {
        this.groupSmallLogo = groupSmallLogo;
    }

    public String getMemberState() {
        return memberState;
    }

    public void setMemberState(String memberState) {
        this.memberState = memberState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublicity() {
        return publicity;
    }

    public void setPublicity(String publicity) {
        this.publicity = publicity;
    }

    public String getApplyState() {
        return applyState;
    }

    public void setApplyState(String applyState) {
        this.applyState = applyState;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
