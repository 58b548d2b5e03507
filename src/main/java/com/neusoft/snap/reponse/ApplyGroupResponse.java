/*
 * Plain public-field holder for one group join application on top of Response: applicant, target
 * group, messages, status and creation and modification times.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;

public class ApplyGroupResponse extends Response {
	
	public String applyId; // 申请记录id
	public String applyUserId; // 申请人id
	public String applyUserName; // 申请人姓名
	public String avatar;
    public String groupId;
    public String groupName;
    public String groupType; // 群组类型
    public String message;
    public String rejectMessage;
    public String status; // 申请状态
    public long createTime;
    public long modifyTime; //修改时间

}
