/*
 * Describes a discussion group as a selectable target, extending SelectBaseVO and mapping its
 * generic target id and name accessors onto the group's own id and name fields. It travels between
 * Android components as a Parcelable: writeToParcel writes the base class state first and then
 * this class's fields, and the protected Parcel constructor reads them back in exactly that order,
 * so the two must change together. Equality and hashing depend only on id. The target type is
 * reported as teamGroup when type is "3" and as group otherwise.
 */
package com.neusoft.snap.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.neusoft.nmaf.im.constant.UrlConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: 讨论组VO</p>
 */
public class TalkGroupVO  extends SelectBaseVO {
    Integer count = 0;
    String creatorId;
    String name;
    String id;
    String avatar;
    String type;
    String notifyStatus;//群消息提醒方式
    List<String> searchMatchMems = new ArrayList<String>();


    public TalkGroupVO(){
        setTargetType("group");
    }
    /**
     * Builds the URL from id through UrlConstant, not from the avatar field.
     */
    @Override
    public String getAvatarUrl() {
        return UrlConstant.getGroupAvatarUrl(id);
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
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

    public List<String> getSearchMatchMems() {
        return searchMatchMems;
    }

    public void setSearchMatchMems(List<String> searchMatchMems) {
        this.searchMatchMems = searchMatchMems;
    }
    /**
     * id is dereferenced without a null check, so comparing or hashing a group whose id was never
     * set throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TalkGroupVO that = (TalkGroupVO) o;

        if (!id.equals(that.id)) return false;

        return true;
    }
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Android needs this for Parcelable: createFromParcel delegates to the protected constructor,
     * and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<TalkGroupVO> CREATOR = new Parcelable.Creator<TalkGroupVO>() {
        @Override
        public TalkGroupVO createFromParcel(Parcel in) {
            return new TalkGroupVO(in);
        }

        @Override
        public TalkGroupVO[] newArray(int size) {
            return new TalkGroupVO[size];
        }
    };

    protected TalkGroupVO(Parcel in) {
        super(in);
        // This path does not run the no-argument constructor, so it repeats that call itself.
        setTargetType("group");
        this.count = in.readInt();
        this.creatorId = in.readString();
        this.name = in.readString();
        this.id = in.readString();
        this.avatar = in.readString();
        this.type = in.readString();
        this.notifyStatus = in.readString();
        // readList appends into the list the field initializer already created, so the elements
        // arrive in the order writeList wrote them.
        in.readList(searchMatchMems, String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // count is unboxed here, so a null passed to setCount makes writing fail with
        // NullPointerException.
        dest.writeInt(this.count);
        dest.writeString(this.creatorId);
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeString(this.avatar);
        dest.writeString(this.type);
        dest.writeString(this.notifyStatus);
        dest.writeList(searchMatchMems);
    }

    @Override
    public String getTargetId() {
        return this.id;
    }

    @Override
    public void setTargetId(String targetId) {
        this.id = targetId;
    }

    @Override
    public String getTargetName() {
        return this.name;
    }

    @Override
    public void setTargetName(String targetName) {
        this.name = targetName;
    }

    /**
     * Computed from type instead of returning the value set in the constructors: "3" gives
     * teamGroup, and any other value, including null, gives group.
     */
    @Override
    public String getTargetType() {
        return TextUtils.equals(type, "3") ? "teamGroup" : "group";
    }

    public String getNotifyStatus() {
        return notifyStatus;
    }

    public void setNotifyStatus(String notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
