/*
 * Per-team summary for the team home view: header data plus the team's recent feed entries.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;
import java.util.List;

public class TeamMainData implements Serializable {

    /**
     * 群id
     */
    public String teamId;
    /**
     * 群成员个数
     */
    public int memberCount;
    /**
     * 群头像
     */
    public String avatar;
    /**
     * 群名称
     */
    public String teamName;
    /**
     * 管理员ids
     */
    public List<String> adminUserIds;
    /**
     * 创建者id号
     */
    public String creatorId;

    /**
     * 讨论区个数
     */
    public int fileCount;

    /**
     * Same entry type as TeamMainFeedsResponse.feeds, so both can be shown the same way.
     */
    public List<TeamMainFeed> feeds;
}
