/*
 * Wraps a string map so it can be passed as one Serializable value; HashMap is itself
 * serializable.
 */
package com.neusoft.snap.pingan.utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 可放入 Bundle 的一条邀约数据
 */
public class serHashMap implements Serializable {

    private HashMap<String, String> map;

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
