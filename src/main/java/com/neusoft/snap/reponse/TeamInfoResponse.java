/*
 * Status code plus a TeamInfo entry for each group chat, on top of the framework Response.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.reponse.team.inner.TeamInfo;

import java.util.List;

public class TeamInfoResponse extends Response {

    /**
     * 状态码
     */
    public String code;

    /**
     * 群聊列表
     */
    public List<TeamInfo> data;


}
