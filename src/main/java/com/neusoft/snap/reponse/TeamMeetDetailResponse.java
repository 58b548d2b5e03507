/*
 * Status code plus one meeting's detail, which is held in a field named discussion.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.reponse.team.inner.TeamMeetDetail;

public class TeamMeetDetailResponse extends Response {

    public String code;
    public TeamMeetDetail discussion;
}
