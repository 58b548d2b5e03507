/*
 * Parsed incoming frame: the command, the header values and the body in data. Every String field
 * starts as "" and data starts as an empty ReceivedMessageBodyBean, so the getters give non-null
 * values unless a setter is passed null. Content length is kept as the raw header text rather than
 * a number.
 */
package com.neusoft.nmaf.im.beans;

public class ReceivedMessageBean {// 接收消息Bean
    private String command = "";// 命令
    private String destination = "";// 目标群组
    /**
     * Ack frames have no content type, so for them this stays "".
     */
    private String contentType = "";// 内容类别，ack消息没有该字段
    private String subscription = "";// 订阅
    private String messageId = "";// 消息id
    private String contentLength = "";// 内容长度
    private ReceivedMessageBodyBean data = new ReceivedMessageBodyBean();// 内容（包含消息体数据）

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContentLength() {
        return contentLength;
    }

    public void setContentLength(String contentLength) {
        this.contentLength = contentLength;
    }

    public ReceivedMessageBodyBean getData() {
        return data;
    }

    public void setData(ReceivedMessageBodyBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data is printed through its own toString.
        return "ReceivedMessageBean [command=" + command + ", destination="
                + destination + ", contentType=" + contentType
                + ", subscription=" + subscription + ", messageId=" + messageId
                + ", contentLength=" + contentLength + ", data=" + data + "]";
    }


}
