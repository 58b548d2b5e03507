/*
 * Holds one official account that can travel either by Java serialization or as an Android Parcel.
 * writeToParcel writes the nine String fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Plain getters and setters cover
 * every field.
 */
package com.neusoft.snap.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * <p>Title: 公众号VO</p>
 */
public class OfficialAccountsVO implements Serializable, Parcelable {
    private String id;
    private String name;
    private String avatar;
    private String introduction;
    private String type;
    private String organization;
    private String followStatus;
    private String notificationStatus;
    /**
     * sortLetters is carried through parcels and serialization like the other fields; nothing here
     * derives it from name.
     */
    private String sortLetters;

    public OfficialAccountsVO() {
    }

    /**
     * Reads must mirror writeToParcel field for field. Swapping two lines, or adding a field on
     * only one side, silently shifts every later value; for example, name would receive the avatar
     * string.
     */
    protected OfficialAccountsVO(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
        this.introduction = in.readString();
        this.type = in.readString();
        this.organization = in.readString();
        this.followStatus = in.readString();
        this.notificationStatus = in.readString();
        this.sortLetters = in.readString();
    }

    /**
     * Android requires a public static CREATOR on Parcelable classes to rebuild instances;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<OfficialAccountsVO> CREATOR = new Parcelable.Creator<OfficialAccountsVO>() {
        @Override
        public OfficialAccountsVO createFromParcel(Parcel in) {
            return new OfficialAccountsVO(in);
        }

        @Override
        public OfficialAccountsVO[] newArray(int size) {
            // Returns a new array of the given size with every slot null.
            return new OfficialAccountsVO[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString returns it as null, so unset fields
        // survive the round trip as null.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.introduction);
        dest.writeString(this.type);
        dest.writeString(this.organization);
        dest.writeString(this.followStatus);
        dest.writeString(this.notificationStatus);
        dest.writeString(this.sortLetters);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors, which is true since every field is a
        // String.
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
