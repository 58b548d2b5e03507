/*
 * Serializable reply carrying a code, a message and the user's sound, vibration and notification
 * settings, all as strings.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * @Description: 个人消息或系统消息应用是否接受提醒，开关状态关闭为0
 */
public class NewMsgNotifyVO implements Serializable{
    public String code;
    public NotifyStatus data;
    public String msg;

    public class NotifyStatus implements Serializable {
        public String sound;
        public String vibration;
        public String userId;
        public String notificationStatus;
    }
}
