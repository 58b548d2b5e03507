/*
 * Serializable meeting body, nested as TeamMeetDetail.bodyParameter. It holds ids, schedule,
 * place, member lists and status strings.
 */
package com.neusoft.snap.reponse;

import java.io.Serializable;
import java.util.List;

public class TeamMeetContent implements Serializable {
    /**
     * 会议主键
     */
    public String meetingId;
    /**
     * 群主键
     */
    public String teamId;
    /**
     * 会议主题
     */
    public String theme;
    /**
     * 会议名称
     */
    public String meetingName;
    /**
     * The three timestamps (createTime, time and modifyTime) are all longs, unlike the String
     * createTime in TeamMainFeed.
     */
    public long createTime;
    /**
     * 会议时间
     */
    public long time;
    /**
     * 会议地点
     */
    public String place;
    /**
     * 会议组成员主键
     */
    public List<String> members;
    /**
     * 会议组成员姓名
     */
    public List<String> memberNames;
    /**
     * 已读取成员主键
     */
    public List<String> readedMembers;

    public long modifyTime;

    public String operation;

    /**
     * These switch and display flags are strings rather than booleans, so compare them as text.
     */
    public String meetingSwitch;
    public String contentDisplay;
    public String userId;
    public String userName;
    public String meetingSwitchNow;
}
