/*
 * Holds one contact's profile and fits it into the selectable-target base class by mapping the
 * target id and name onto userId and userName. It moves between Android components as a
 * Parcelable, writing the superclass fields first and then its own 33 fields in a fixed order that
 * the Parcel constructor reads back in the same order. copy() reuses that round trip to clone an
 * instance. Identity depends on userId alone, and userId also drives the avatar fallback and can
 * be changed through either setUserId or setTargetId.
 */
package com.neusoft.snap.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.utils.ChineseToPinyin;

/**
 * <p>Title: 联系人VO，targetId和targetName即userId和userName；也是greenDAO的contact实体</p>
 */
public class ContactsInfoVO extends SelectBaseVO {
    private String userId;
    private String userName;
    private String relation;//好友关系，2为联系人
    private String pos;
    private int vp;
    private String mobilephone;
    private String telephone;
    private String email;
    private String sortLetters;//排序首字母
    private String gender;
    private int type;//0内部用户
    private String workPlace;
    private String staffId;
    private boolean hasOuters;
    private String region;
    private String address;
    private String fax;
    private boolean starFriend;//星标好友
    private String mobileContactName;//手机通讯录中的名字
    private String name;
    private String introduce;
    /**
     * This and the next two fields hold raw JSON text; this class never parses them, so readers
     * must decode them and handle null or malformed strings.
     */
    private String deptInfos;//部门信息JSON
    private String outerDepts;//外部组织JSON
    private String notShowFields;//不显示字段JSON
    private int hide;//1隐藏个人信息
    private int hideMobile;//1隐藏手机号
    private String company;
    private boolean adminState;
    private int friendSwitch;//1加好友需验证
    private String authentication;
    private String thirdUserId;
    private String birthday;
    private boolean teamAdmin;//团队管理员

    /**
     * Marks a freshly built contact as a user target. The Parcel constructor does not call this
     * setter, so after unparcelling the value comes from whatever super(in) restores.
     */
    public ContactsInfoVO() {
        setTargetType("user");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, superclass first. Adding,
     * removing or reordering a field on one side without the other shifts every later read and
     * corrupts the object.
     */
    protected ContactsInfoVO(Parcel in) {
        super(in);
        this.userId = in.readString();
        this.userName = in.readString();
        this.relation = in.readString();
        this.pos = in.readString();
        this.vp = in.readInt();
        this.mobilephone = in.readString();
        this.telephone = in.readString();
        this.email = in.readString();
        this.sortLetters = in.readString();
        this.gender = in.readString();
        this.type = in.readInt();
        this.workPlace = in.readString();
        this.staffId = in.readString();
        // Booleans are read from a single byte, and any non-zero value counts as true, matching
        // the 1 or 0 written in writeToParcel.
        this.hasOuters = in.readByte() != 0;
        this.region = in.readString();
        this.address = in.readString();
        this.fax = in.readString();
        this.starFriend = in.readByte() != 0;
        this.mobileContactName = in.readString();
        this.name = in.readString();
        this.introduce = in.readString();
        this.deptInfos = in.readString();
        this.outerDepts = in.readString();
        this.notShowFields = in.readString();
        this.hide = in.readInt();
        this.hideMobile = in.readInt();
        this.company = in.readString();
        this.adminState = in.readByte() != 0;
        this.friendSwitch = in.readInt();
        this.authentication = in.readString();
        this.thirdUserId = in.readString();
        this.birthday = in.readString();
        this.teamAdmin = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel; without it, unparcelling this type fails.
     */
    public static final Parcelable.Creator<ContactsInfoVO> CREATOR = new Parcelable.Creator<ContactsInfoVO>() {
        @Override
        public ContactsInfoVO createFromParcel(Parcel in) {
            return new ContactsInfoVO(in);
        }

        @Override
        public ContactsInfoVO[] newArray(int size) {
            return new ContactsInfoVO[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part must go first because the Parcel constructor reads it first through
        // super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.relation);
        dest.writeString(this.pos);
        dest.writeInt(this.vp);
        dest.writeString(this.mobilephone);
        dest.writeString(this.telephone);
        dest.writeString(this.email);
        dest.writeString(this.sortLetters);
        dest.writeString(this.gender);
        dest.writeInt(this.type);
        dest.writeString(this.workPlace);
        dest.writeString(this.staffId);
        // Each boolean is stored as one byte, 1 for true and 0 for false, since it is written with
        // writeByte.
        dest.writeByte(this.hasOuters ? (byte) 1 : (byte) 0);
        dest.writeString(this.region);
        dest.writeString(this.address);
        dest.writeString(this.fax);
        dest.writeByte(this.starFriend ? (byte) 1 : (byte) 0);
        dest.writeString(this.mobileContactName);
        dest.writeString(this.name);
        dest.writeString(this.introduce);
        dest.writeString(this.deptInfos);
        dest.writeString(this.outerDepts);
        dest.writeString(this.notShowFields);
        dest.writeInt(this.hide);
        dest.writeInt(this.hideMobile);
        dest.writeString(this.company);
        dest.writeByte(this.adminState ? (byte) 1 : (byte) 0);
        dest.writeInt(this.friendSwitch);
        dest.writeString(this.authentication);
        dest.writeString(this.thirdUserId);
        dest.writeString(this.birthday);
        dest.writeByte(this.teamAdmin ? (byte) 1 : (byte) 0);
    }

    /**
     * 复制一份（经Parcel写出再读回）
     */
    public ContactsInfoVO copy() {
        // A pooled Parcel is used as scratch space for the clone.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data, so it is rewound to 0 before the
            // constructor reads; without this, every read would start past the data.
            parcel.setDataPosition(0);
            return new ContactsInfoVO(parcel);
        } finally {
            // Returns the Parcel to the pool even if reading throws; the returned copy no longer
            // needs it because all values have already been read into fields.
            parcel.recycle();
        }
    }

    /**
     * 用户名拼音的首字母（大写），非字母时为"#"
     */
    public String getUserNameFirstChar() {
        // Starts empty so that a null or empty userName, or an empty pinyin result, falls through
        // to "#".
        String sort = "";
        if (!TextUtils.isEmpty(userName)) {
            String pinyin = ChineseToPinyin.getPingYin(userName);
            if (!TextUtils.isEmpty(pinyin)) {
                // The pinyin is known to be non-empty here, so taking one character is in range.
                // For example, if getPingYin returns "zhang san", sort becomes "Z".
                sort = pinyin.substring(0, 1).toUpperCase();
            }
        }
        // Only a single letter A to Z is kept; anything else, such as a digit, a symbol or the
        // empty start value, becomes "#".
        return sort.matches("[A-Z]") ? sort : "#";
    }

    @Override
    public String getAvatarUrl() {
        // 未单独设置头像地址时按userId取
        String avatarUrl = super.getAvatarUrl();
        // Uses the superclass URL when it is non-empty; otherwise it builds a middle-size avatar
        // URL from userId, so a contact with no avatar set still gets a per-user address.
        return !TextUtils.isEmpty(avatarUrl) ? avatarUrl : UrlConstant.getUserAvatarUrlMiddle(userId);
    }

    @Override
    public String getTargetId() {
        // The target id and userId are the same field, so a change through either setter is seen
        // by both getters, by equals and by hashCode.
        return this.userId;
    }

    @Override
    public void setTargetId(String targetId) {
        this.userId = targetId;
    }

    @Override
    public String getTargetName() {
        // The target name and userName are the same field, so changing one also changes the sort
        // letter from getUserNameFirstChar.
        return this.userName;
    }

    @Override
    public void setTargetName(String targetName) {
        this.userName = targetName;
    }

    /**
     * 同一userId即同一联系人
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, an instance of a subclass is never equal to a plain
        // ContactsInfoVO, even with the same userId.
        if (o == null || getClass() != o.getClass()) return false;
        // TextUtils.equals treats two nulls as equal, so two contacts that both lack a userId are
        // equal to each other.
        return TextUtils.equals(userId, ((ContactsInfoVO) o).userId);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal userIds give equal hashes, and a null userId gives 0. Changing
        // userId while the object sits in a hash-based collection leaves it stored under its old
        // hash.
        return userId == null ? 0 : userId.hashCode();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Also changes the target id, equality and hash code; see the note on getTargetId.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Also changes the target name and the first letter from getUserNameFirstChar. The stored
     * sortLetters value is separate and is not updated here.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public int getVp() {
        return vp;
    }

    public void setVp(int vp) {
        this.vp = vp;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public boolean getHasOuters() {
        return hasOuters;
    }

    public void setHasOuters(boolean hasOuters) {
        this.hasOuters = hasOuters;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public boolean getStarFriend() {
        return starFriend;
    }

    public void setStarFriend(boolean starFriend) {
        this.starFriend = starFriend;
    }

    public String getMobileContactName() {
        return mobileContactName;
    }

    public void setMobileContactName(String mobileContactName) {
        this.mobileContactName = mobileContactName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Returns the department JSON exactly as stored, or null if it was never set.
     */
    public String getDeptInfos() {
        return deptInfos;
    }

    public void setDeptInfos(String deptInfos) {
        this.deptInfos = deptInfos;
    }

    public String getOuterDepts() {
        return outerDepts;
    }

    public void setOuterDepts(String outerDepts) {
        this.outerDepts = outerDepts;
    }

    public String getNotShowFields() {
        return notShowFields;
    }

    public void setNotShowFields(String notShowFields) {
        this.notShowFields = notShowFields;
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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public boolean getAdminState() {
        return adminState;
    }

    public void setAdminState(boolean adminState) {
        this.adminState = adminState;
    }

    public int getFriendSwitch() {
        return friendSwitch;
    }

    public void setFriendSwitch(int friendSwitch) {
        this.friendSwitch = friendSwitch;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Like the other boolean flags, this defaults to false until it is set or restored from a
     * Parcel.
     */
    public boolean getTeamAdmin() {
        return teamAdmin;
    }

    public void setTeamAdmin(boolean teamAdmin) {
        this.teamAdmin = teamAdmin;
    }
}
