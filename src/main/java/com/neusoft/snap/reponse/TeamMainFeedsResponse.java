/*
 * Plain Serializable team feed payload with a status code, message text and feed entries. Unlike
 * several neighbouring responses, it does not extend Response.
 */
package com.neusoft.snap.reponse;

import com.neusoft.snap.reponse.team.inner.TeamMainFeed;

import java.io.Serializable;
import java.util.List;

public class TeamMainFeedsResponse implements Serializable {

    /**
     * 状态码
     */
    public String code;

    /**
     * 返回信息
     */
    public String msg;

    /**
     * 动态列表
     */
    public List<TeamMainFeed> feeds;

}
