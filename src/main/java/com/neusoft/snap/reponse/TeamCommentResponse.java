/*
 * Status code plus the single discussion comment returned, on top of the framework Response.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.reponse.team.inner.TeamDiscussComment;

public class TeamCommentResponse extends Response {

    /**
     * 状态码
     */
    public String code;
    /**
     * 讨论区评论
     */
    public TeamDiscussComment comment;

}
