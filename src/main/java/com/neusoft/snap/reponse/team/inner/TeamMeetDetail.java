/*
 * Meeting counterpart of TeamDiscussDetail. It has the same post fields and comments, but
 * bodyParameter is a nested TeamMeetContent object rather than a JSON string.
 */
package com.neusoft.snap.reponse.team.inner;

import com.neusoft.snap.reponse.TeamMeetContent;

import java.io.Serializable;
import java.util.List;

public class TeamMeetDetail implements Serializable {

    public String id; //id号

    public long createTime; //创建时间

    /**
     * Arrives as an object, so reading meeting fields needs no second JSON parse.
     */
    public TeamMeetContent bodyParameter; //会议内容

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
