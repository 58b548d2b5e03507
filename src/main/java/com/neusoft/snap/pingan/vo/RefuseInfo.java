/*
 * Serializable pair of a name and a reason with plain accessors; both stay null until they are
 * set.
 */
package com.neusoft.snap.pingan.vo;

import java.io.Serializable;

/**
 * 拒绝信息（姓名和理由）
 */
public class RefuseInfo implements Serializable {
    private String name;
    private String reason;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
