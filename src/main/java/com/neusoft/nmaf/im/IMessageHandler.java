package com.neusoft.nmaf.im;

import com.neusoft.nmaf.im.beans.ReceivedMessageBean;

/**
 * Receives a STOMP message parsed or as raw JSON text; unSub returns the subscription path to
 * cancel.
 */
public interface IMessageHandler {

    /**
     * 接收到stomp的消息并且对消息进行处理
     * 
     * @param msg
     *            message
     */
    void handlMessage(ReceivedMessageBean msg);


    /**
     * 接收到stomp的消息并且对消息进行处理
     * 
     * @param jsonStr
     *            message
     */
    void handlMessage(String jsonStr);

    /**
     * 定义取消订阅的订阅路径
     * 
     * @return String
     */
    String unSub();
}
