package com.neusoft.nmaf.im.beans;

import java.io.Serializable;

/**
 * 消息中的msgJson：团队、会议、讨论与链接消息的内容
 */
public class ReceivedMessageMsgJsonBean implements Serializable {
    public String content;
    public String referUsers;
    public long createTime;
    public String meetingId;
    public String meetingName;
    public String meetingSwitch;
    public String memberNames;
    public String members;
    public long modifyTime;
    public String operation;
    public String place;
    public String teamId;
    public String theme;
    public long time;
    public String userId;
    public String userName;
    public String chatroomMsg;
    public String title;
    public String description;
    public String avatar;
}
