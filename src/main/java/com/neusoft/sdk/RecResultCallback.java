/*
 * Callback interface whose single method receives a result string.
 */
package com.neusoft.sdk;

/**
 * 推荐结果回调
 */
public interface RecResultCallback {
    void resultHandle(String result);
}
