/*
 * Status code plus one discussion's full detail, including its comments, on top of the framework
 * Response.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.reponse.team.inner.TeamDiscussDetail;

public class TeamDiscussDetailResponse extends Response {

    /**
     * 状态码
     */
    public String code;
    /**
     * 讨论区数据
     */
    public TeamDiscussDetail discussion;
}
