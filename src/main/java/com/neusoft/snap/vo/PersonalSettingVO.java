/*
 * Holds four per-user boolean switches for new-message notification, vibration, sound and voice
 * playback mode. Each starts as true, so a freshly built instance has every alert turned on until
 * a setter changes it.
 */
package com.neusoft.snap.vo;

public class PersonalSettingVO {
    private boolean acceptNewMsgNotification = true;//是否接收新消息通知
    private boolean acceptNewMsgVibrate = true;//是否收到消息时震动提醒
    private boolean acceptNewMsgSound = true;//是否收到消息时声音提醒
    /**
     * Unlike the three fields above it, this one has no comment, but like them it defaults to
     * true.
     */
    private boolean modeVoicePlaySpaker = true;

    public boolean isAcceptNewMsgNotification() {
        return acceptNewMsgNotification;
    }

    public void setAcceptNewMsgNotification(boolean acceptNewMsgNotification) {
        this.acceptNewMsgNotification = acceptNewMsgNotification;
    }

    public boolean isAcceptNewMsgSound() {
        return acceptNewMsgSound;
    }

    public void setAcceptNewMsgSound(boolean acceptNewMsgSound) {
        this.acceptNewMsgSound = acceptNewMsgSound;
    }

    public boolean isAcceptNewMsgVibrate() {
        return acceptNewMsgVibrate;
    }

    public void setAcceptNewMsgVibrate(boolean acceptNewMsgVibrate) {
        this.acceptNewMsgVibrate = acceptNewMsgVibrate;
    }

    public boolean isModeVoicePlaySpaker() {
        return modeVoicePlaySpaker;
    }

    public void setModeVoicePlaySpaker(boolean modeVoicePlaySpaker) {
        this.modeVoicePlaySpaker = modeVoicePlaySpaker;
    }
}
