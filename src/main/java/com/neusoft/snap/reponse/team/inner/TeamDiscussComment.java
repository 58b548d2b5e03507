/*
 * One comment record, with its id, author id and name, text, a long time, the commented id and
 * that item's type.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

public class TeamDiscussComment implements Serializable {
    public String id;
    public String commenter;
    public String commentedId;
    public String content;
    public long time;
    public String commenterName;
    public String commentedType;
}
