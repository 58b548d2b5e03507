/*
 * Status code plus the read state of each meeting member; unlike some neighbours, it does not
 * extend Response.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;
import java.util.List;

public class TeamMeetingReadResponse implements Serializable{

    public String code;

    public List<TeamMeetingReadMember> data;
}
