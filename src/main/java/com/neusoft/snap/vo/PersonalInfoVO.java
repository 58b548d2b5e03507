package com.neusoft.snap.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Title: 当前用户（或某个用户）的个人信息VO，字段名与服务器返回的JSON键一致</p>
 */
public class PersonalInfoVO implements Serializable {

    private String userId;
    /** JSON key userName; the field is "name", the key UserInfoActivity edits it under. */
    @SerializedName("userName")
    private String name;
    private String gender;
    private String dept;
    private String pos;
    private String hometown;
    private String email;
    private String emailValidated;
    private String mobilephone;
    private String telephone;
    private String fax;
    private String birthday;
    private String joinTime;
    private String introduce;
    private String speciality;
    private String hobbies;
    private List<String> avatars;
    private String workPlace;
    private String company;
    private String address;
    private String region;
    private String relation;//好友关系
    private String staffId;
    private String thirdUserId;
    private String authentication;//认证状态
    private int type;//0内部用户
    private int vp;
    private boolean teamAdmin;
    private boolean hasOuters;
    private boolean starFriend;
    private int friendSwitch;//1加好友需验证
    private int hide;//1隐藏个人信息
    private int hideMobile;//1隐藏手机号
    private List<DepInfo> deptInfos;
    private List<OuterDepInfo> outerDepts;
    private List<String> notShowFields;
    private List<String> modifiedFields;

    /**
     * 所在部门
     */
    public static class DepInfo implements Serializable {
        public String dept;
        public String parentDept;
        public String deptType;
        public String position;
    }

    /**
     * 外部组织
     */
    public static class OuterDepInfo implements Serializable {
        public String orgRoot;
        public String parentDept;
        public String dept;
        public String position;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return name;
    }

    public void setUserName(String userName) {
        this.name = userName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailValidated(String emailValidated) {
        this.emailValidated = emailValidated;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFax() {
        return fax;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getHobbies() {
        return hobbies;
    }

    public void setHobbies(String hobbies) {
        this.hobbies = hobbies;
    }

    public List<String> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<String> avatars) {
        this.avatars = avatars;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress() {
        return address;
    }

    public String getRegion() {
        return region;
    }

    public String getRelation() {
        return relation;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public String getAuthentication() {
        return authentication;
    }

    public int getType() {
        return type;
    }

    public int getVp() {
        return vp;
    }

    public boolean getTeamAdmin() {
        return teamAdmin;
    }

    public boolean isHasOuters() {
        return hasOuters;
    }

    public boolean isStarFriend() {
        return starFriend;
    }

    public int getFriendSwitch() {
        return friendSwitch;
    }

    public void setFriendSwitch(int friendSwitch) {
        this.friendSwitch = friendSwitch;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public int getHideMobile() {
        return hideMobile;
    }

    public void setHideMobile(int hideMobile) {
        this.hideMobile = hideMobile;
    }

    public List<DepInfo> getDeptInfos() {
        return deptInfos;
    }

    public List<OuterDepInfo> getOuterDepts() {
        return outerDepts;
    }

    public List<String> getNotShowFields() {
        return notShowFields;
    }

    public List<String> getModifiedFields() {
        return modifiedFields;
    }
}
