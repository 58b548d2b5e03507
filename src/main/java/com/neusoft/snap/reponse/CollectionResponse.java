/*
 * Plain public-field holder for one favorite record on top of Response. It records who saved it
 * and when, the original sender and chat group, and its tags. It also carries the saved content,
 * which can be an article, a file message or text.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;

import java.util.List;

/**
 * 
 * ClassName: CollectionResponse <br/>
 * 
 */
public class CollectionResponse extends Response {

    public OfficialAccountsMsgVO articleVO; // 文章

    public String discussionGroupId; // 聊天组id

    public String discussionGroupName;

    public String id; // 收藏记录id

    public String introduce; // 收藏介绍

    public ReceivedMessageFileBean msgFileBean; // 文件消息

    public String recipient;

    public List<String> remarks; // 标签

    public String sender;

    public String senderCompany;

    public String senderDept;

    public String senderName;

    public String senderPosition;

    public long time; // 收藏时间

    public String userId; // 用户id

    public int collectType; // 收藏类型

    public String type;
    
    public String message;
    public String textMsg;

}
