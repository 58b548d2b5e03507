/*
 * Status code plus per-team home data, each entry carrying its own feeds, on top of the framework
 * Response.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.reponse.team.inner.TeamMainData;

import java.util.List;

public class TeamMainResponse extends Response {

    /**
     * 状态码
     */
    public String code;

    /**
     * 数据
     */
    public List<TeamMainData> data;
}
