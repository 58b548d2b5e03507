package com.neusoft.sdk.codeless.java_websocket.handshake;

/**
 * 服务端握手信息，即 Java-WebSocket 的 ServerHandshake
 */
public interface ServerHandshake extends org.java_websocket.handshake.ServerHandshake {
}
