/*
 * Serializable pair of a place's name and its address; both are set only through the two-argument
 * constructor, since the class has no setters.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * <p>Title: 位置消息中的地点名称和地址（JSON存于消息的info）</p>
 */
public class AddressInfoVO implements Serializable {
    private String name;
    private String address;

    public AddressInfoVO() {
    }

    public AddressInfoVO(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
