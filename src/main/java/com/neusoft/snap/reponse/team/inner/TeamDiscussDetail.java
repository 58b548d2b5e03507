/*
 * Full record of one discussion post: sender details, title, counters, like state and its
 * comments. It has the same shape as TeamMeetDetail except that bodyParameter is a string here.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;
import java.util.List;

public class TeamDiscussDetail implements Serializable {
    public String id;

    /**
     * A long here, whereas TeamMainFeed stores createTime as a String, so the two can't share time
     * parsing.
     */
    public long createTime; //创建时间

    public String bodyParameter; //讨论区内容封面的JSON字符串，内容是text字段

    public String feedType; //动态类型

    public String place; //地点

    public String sourceUserId; //发送者id

    public String sourceUserName; //发送者姓名

    public String sourceUserDept;

    public String sourceUserPosition;

    public String sourceUserCompany;

    public String titleParameter;

    public int commentCount; //评论个数

    public int likeCount; //点赞个数

    public boolean likeStatus; //点赞状态

    public List<TeamDiscussComment> comments; //评论列表
}
