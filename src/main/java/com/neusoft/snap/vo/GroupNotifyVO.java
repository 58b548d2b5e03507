/*
 * Reply holding a code, a message and a notice of one group action, with its status code and the
 * two user ids.
 */
package com.neusoft.snap.vo;

/**
 * @Description: 接收组信息通知消息
 */
public class GroupNotifyVO {
    public String code;
    public GroupNotify data;
    public String msg;

    public class GroupNotify {
        //（1.解散组；2踢出成员；3.成员退出；4.同意用户申请加入；5.设置/取消组管理员；6.修改组身份验证；7.主动申请加入;8.邀请成员）
        public int status;
        public String groupId;
        public String userId;//操作人id
        public String id;//被操作人id

    }
}
