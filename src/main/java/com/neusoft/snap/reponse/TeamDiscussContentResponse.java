/*
 * Serializable holder for one discussion cover entry, with its text and image paths.
 */
package com.neusoft.snap.reponse;

import com.neusoft.snap.reponse.team.inner.TeamDiscussContent;

import java.io.Serializable;

public class TeamDiscussContentResponse implements Serializable{

    public TeamDiscussContent content;
}
