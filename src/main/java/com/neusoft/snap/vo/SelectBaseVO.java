package com.neusoft.snap.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * <p>Title: 可被选择的对象（联系人、群组）的基类：目标ID、名称、类型和头像地址</p>
 */
public class SelectBaseVO implements Parcelable, Serializable {
    private String targetId;
    private String targetName;
    private String targetType;
    private String avatarUrl;

    public SelectBaseVO() {
    }

    protected SelectBaseVO(Parcel in) {
        this.targetId = in.readString();
        this.targetName = in.readString();
        this.targetType = in.readString();
        this.avatarUrl = in.readString();
    }

    public static final Parcelable.Creator<SelectBaseVO> CREATOR = new Parcelable.Creator<SelectBaseVO>() {
        @Override
        public SelectBaseVO createFromParcel(Parcel in) {
            return new SelectBaseVO(in);
        }

        @Override
        public SelectBaseVO[] newArray(int size) {
            return new SelectBaseVO[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.targetId);
        dest.writeString(this.targetName);
        dest.writeString(this.targetType);
        dest.writeString(this.avatarUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
