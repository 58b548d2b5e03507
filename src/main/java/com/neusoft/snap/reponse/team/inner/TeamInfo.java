/*
 * One group chat with its members, admin ids and status flags.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;
import java.util.List;

public class TeamInfo implements Serializable {
    public String teamId;
    public String teamName;
    public String creatorId; //群创建者
    public String introduce; //群简介
    public String avatar; //群头像
    public String type; //群类型
    /**
     * messageTop and notifyStatus are int flags, not booleans.
     */
    public int messageTop; //是否置顶
    public int notifyStatus; //提醒状态
    public List<TeamInfoMember> members; //群成员
    public int memberCount; //群成员个数
    public String creatorName; //群创建者姓名
    public List<String> adminUserIds; //管理员
    public boolean dissolveStatus = false; //群是否解散
}
