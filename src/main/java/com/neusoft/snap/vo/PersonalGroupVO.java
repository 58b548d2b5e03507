/*
 * Holds one group entry for the current user, with fields filled only through setters, since the
 * class has no explicit constructor. Every field is a String except memberState, a boolean read
 * through getMemberState rather than an is-prefixed getter. A fresh instance has null strings and
 * memberState false. Accessors store and return the values unchanged, with no parsing of the state
 * strings or of amount.
 */
package com.neusoft.snap.vo;

public class PersonalGroupVO {
    private String adminState;
    /**
     * Kept as text, not as a number.
     */
    private String amount;
    private String applyState;
    private String description;
    private String followState;
    private String groupId;
    private String groupSmallLogo;
    /**
     * Boolean here, unlike GroupsInfoVO, which keeps memberState as a String.
     */
    private boolean memberState;
    private String name;
    private String owner;
    private String publicity;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getApplyState() {
        return applyState;
    }

    public void setApplyState(String applyState) {
        this.applyState = applyState;
    }

    public String getGroupSmallLogo() {
        return groupSmallLogo;
    }

    public void setGroupSmallLogo(String groupSmallLogo) {
        this.groupSmallLogo = groupSmallLogo;
    }
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns false until setMemberState has been called.
     */
    public boolean getMemberState() {
        return memberState;
    }

    public void setMemberState(boolean memberState) {
        this.memberState = memberState;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPublicity() {
        return publicity;
    }

    public void setPublicity(String publicity) {
        this.publicity = publicity;
    }

    public String getAdminState() {
        return adminState;
    }

    public void setAdminState(String adminState) {
        this.adminState = adminState;
    }

}
