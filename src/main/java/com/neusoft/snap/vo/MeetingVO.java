/*
 * Holds one team meeting for serialization and exposes its eleven fields only through getters;
 * none of its methods assign them.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Title: 团队会议VO</p>
 */
public class MeetingVO implements Serializable {
    private String teamId;
    private String discussionId;
    private String meetingName;
    private String theme;
    private String place;
    /**
     * Held as a String, so ordering meetings by time requires parsing to long first.
     */
    private String time;//会议时间（毫秒）
    private String createTime;
    private String userName;//创建人
    private String meetingSwitch;
    /**
     * Both lists are returned as the same objects, so changes made through a getter change this
     * VO. Lookups by index need both lists to be the same size.
     */
    private List<String> members;//成员ID
    private List<String> memberNames;//成员名字，与members同序

    public String getTeamId() {
        return teamId;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getTheme() {
        return theme;
    }

    public String getPlace() {
        return place;
    }

    public String getTime() {
        return time;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getMeetingSwitch() {
        return meetingSwitch;
    }

    public List<String> getMembers() {
        return members;
    }

    public List<String> getMemberNames() {
        return memberNames;
    }
}
