package com.neusoft.nmaf.im.beans;

import com.neusoft.nmaf.utils.NMafStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 发送消息的STOMP帧：消息体为JSON {recipient, message:{id, msg, file}, referUserIdList(以","连接)}，
 * msg为BaseMessageBean.getEncodedMsg()的URL编码文本
 */
public class SendMessageBean {
    private String command;// 命令
    private String destination;// 目标
    private String recipient;// 接收者
    private BaseMessageBean message;// 消息内容
    private List<String> referUserIdList;// @的用户

    public SendMessageBean(String command, String destination, String recipient, BaseMessageBean message) {
        this.command = command;
        this.destination = destination;
        this.recipient = recipient;
        this.message = message;
    }

    public void setReferUserIdList(List<String> referUserIdList) {
        this.referUserIdList = referUserIdList;
    }

    @Override
    public String toString() {
        StringBuilder frame = new StringBuilder(command).append("\n");
        frame.append("destination:").append(destination).append("\n");
        frame.append("content-type:application/json;charset=UTF-8\n");
        frame.append("\n");
        frame.append(body());
        return StompCommandBean.wrapFrame(frame.toString());
    }

    private String body() {
        try {
            JSONObject body = new JSONObject();
            body.put("recipient", recipient);
            JSONObject msg = new JSONObject();
            msg.put("id", message.getMid());
            msg.put("msg", message.getMsg() == null ? null : message.getEncodedMsg());
            if (message.getFile() != null) {
                msg.put("file", message.getFile().toJson());
            }
            body.put("message", msg);
            if (referUserIdList != null) {
                body.put("referUserIdList", NMafStringUtils.mergeStr(referUserIdList, ",", ""));
            }
            return body.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
