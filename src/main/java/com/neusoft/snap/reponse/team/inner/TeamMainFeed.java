/*
 * Lighter summary row of a team's activity. It has counters but no comment list; discussId points
 * to the fuller record.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

public class TeamMainFeed implements Serializable {

    public String id;//id号

    /**
     * A String here, while TeamDiscussDetail and TeamMeetDetail store createTime as long.
     */
    public String createTime; //创建时间

    public String bodyParameter; //讨论区内容封面的JSON字符串

    public String feedType; //动态类型

    public String place; //地点

    public String sourceUserId; //发送者id

    public String sourceUserName; //发送者姓名

    public String teamId; //群id

    public String discussId; //该消息的讨论区详细信息ID。

    public String sourceUserDept;

    public String sourceUserPosition;

    public String sourceUserCompany;

    public String titleParameter;

    public int commentCount; //评论个数

    public int likeCount; //点赞个数

    public boolean likeStatus; //点赞状态
}
