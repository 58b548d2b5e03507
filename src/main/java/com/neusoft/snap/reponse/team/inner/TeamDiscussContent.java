/*
 * Discussion cover entry; imgList is a single String, not a Java list.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

public class TeamDiscussContent implements Serializable {
    public String text; //讨论区内容封面
    public String imgList; //图片的路径列表
}
