/*
 * Outgoing message payload: text, an optional BaseFileBean attachment and an optional message id.
 * getEncodedMsg URL-encodes the text as UTF-8 but leaves backslash, double quote, newline, tab and
 * carriage return as raw characters.
 */
package com.neusoft.nmaf.im.beans;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BaseMessageBean {
    private String msg;// 消息内容
    private BaseFileBean file;// 文件信息
    private String mid;

    /**
     * file and mid stay null with this constructor.
     */
    public BaseMessageBean(String msg) {// 纯文字消息专用
        this.msg = msg;
    }

    public BaseMessageBean(String msg, BaseFileBean file) {
        this.msg = msg;
        this.setFile(file);
    }

    public BaseMessageBean(String mid, String msg, BaseFileBean file) {
        super();
        this.mid = mid;
        this.msg = msg;
        this.file = file;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    // 获取URL编码后的字符串，转义字符保持原样
    public String getEncodedMsg() {
        // 首先将字符串中的转义字符进行替换。
        String toMsg = msg.replaceAll("\\\\", "8.f.x.g.8")
                .replaceAll("\\\"", "8.s.y.h.8").replaceAll("\\\n", "8.h.h.f.8")
                .replaceAll("\\\t", "8.z.b.f.8").replaceAll("\\\r", "8.h.c.f.8");
        // Each of the five characters was first swapped for a placeholder made only of digits,
        // letters and dots, which URLEncoder leaves unchanged, so the placeholders survive
        // encoding. msg must not be null.
        try {
            toMsg = URLEncoder.encode(toMsg, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Turns the placeholders back into the raw characters. For example, say "hi" becomes
        // say+8.s.y.h.8hi8.s.y.h.8 after encoding, and then say+"hi" here.
        toMsg = toMsg.replaceAll("8\\.f\\.x\\.g\\.8", "\\\\")
                .replaceAll("8\\.s\\.y\\.h\\.8", "\"")
                .replaceAll("8\\.h\\.h\\.f\\.8", "\n")
                .replaceAll("8\\.z\\.b\\.f\\.8", "\t")
                .replaceAll("8\\.h\\.c\\.f\\.8", "\r");

        return toMsg;
    }

    public BaseFileBean getFile() {
        return file;
    }

    public void setFile(BaseFileBean file) {
        this.file = file;
    }

}
