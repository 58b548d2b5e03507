package com.neusoft.nmaf.im.beans;

/**
 * 消息文本中找到的链接或电话：起始位置、长度、类型与文本
 */
public class ReceivedMessageLinkBean {
    public String start;// 起始位置
    public String end;// 长度
    public String type;// link_url、link_phone
    public String text;// 匹配到的文本
}
