/*
 * Abstract websocket client built on the Java-WebSocket client, whose subclasses implement onOpen
 * with the SDK's ServerHandshake type. The final library onOpen wraps the library's handshake in
 * an adapter that forwards each getter, so subclasses never handle the library type directly.
 */
package com.neusoft.sdk.codeless.java_websocket.client;

import com.neusoft.sdk.codeless.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Iterator;
import java.util.Map;

import org.java_websocket.drafts.Draft;

/**
 * SDK 的 websocket 客户端，连接与收发交给 Java-WebSocket 的 WebSocketClient
 */
public abstract class WebSocketClient extends org.java_websocket.client.WebSocketClient {

    public WebSocketClient(URI serverUri, Draft draft, Map<String, String> headers, int connectTimeout) {
        // connectTimeout is passed unchanged to the library constructor.
        super(serverUri, draft, headers, connectTimeout);
    }

    public abstract void onOpen(ServerHandshake handshake);

    @Override
    public final void onOpen(final org.java_websocket.handshake.ServerHandshake handshake) {
        onOpen(new ServerHandshake() {
            public short getHttpStatus() {
                return handshake.getHttpStatus();
            }

            public String getHttpStatusMessage() {
                return handshake.getHttpStatusMessage();
            }

            public Iterator<String> iterateHttpFields() {
                return handshake.iterateHttpFields();
            }

            public String getFieldValue(String name) {
                return handshake.getFieldValue(name);
            }

            public boolean hasFieldValue(String name) {
                return handshake.hasFieldValue(name);
            }

            public byte[] getContent() {
                return handshake.getContent();
            }
        });
    }
}
