/*
 * Carries the common code and msg fields of a server reply, read through getters only.
 */
package com.neusoft.snap.base;

import java.io.Serializable;

/**
 * 服务器返回的基本结构：code为"0"时成功，msg为提示
 */
public class SnapBaseResponse implements Serializable {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
