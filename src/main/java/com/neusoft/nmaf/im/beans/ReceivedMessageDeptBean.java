package com.neusoft.nmaf.im.beans;

import java.io.Serializable;

/**
 * 部门在线人数信息
 */
public class ReceivedMessageDeptBean implements Serializable {
    private String id;
    private String name;
    private int allCount;
    private int onlineCount;
    private boolean changed;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
