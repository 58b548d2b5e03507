/*
 * Read state of one meeting member; readedStatus is text, not a boolean.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

public class TeamMeetingReadMember implements Serializable{
    public String memberId;

    public String readedStatus;

    public String memberName;
}
