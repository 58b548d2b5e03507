/*
 * One call from H5: sel names the native method, and parameter carries its share arguments.
 */
package com.neusoft.snap.cordova;

import java.io.Serializable;

/**
 * H5经Cordova传来的调用：方法名sel和参数parameter
 */
public class CordovaVO implements Serializable {
    private String sel;
    private CordovaParamVO parameter;

    public String getSel() {
        return sel;
    }

    public CordovaParamVO getParameter() {
        return parameter;
    }
}
