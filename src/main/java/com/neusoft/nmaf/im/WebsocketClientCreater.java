/*
 * Builds java_websocket clients for the stored URI, with one of four handshake drafts. Each draft
 * is an anonymous subclass that, while the handshake request is being built, adds a "cookie"
 * header made by cookiesToString and records the request builder in req. Each draft also returns
 * itself from copyInstance. The client's callbacks are forwarded to a WebSocketLintener. Cookies
 * are read when each handshake is built, so setCookies affects later handshakes. The URI is read
 * only when a client is created.
 */
package com.neusoft.nmaf.im;

import java.net.URI;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.drafts.Draft_75;
import org.java_websocket.drafts.Draft_76;
import org.java_websocket.exceptions.InvalidHandshakeException;
import org.java_websocket.handshake.ClientHandshakeBuilder;
import org.java_websocket.handshake.ServerHandshake;

public class WebsocketClientCreater {
	/**
	 * Receives the open, text message, error and close events that the client made in
	 * createWebsocketClient passes on, with the same arguments apart from the dropped
	 * ServerHandshake.
	 */
	public static interface WebSocketLintener {
		public abstract void onOpen();

		public abstract void onMessage(String message);

		public abstract void onError(Exception ex);

		public abstract void onClose(int code, String reason,
                                     boolean remote);
	}

	private URI uri = null;
	private List<Cookie> cookies = null;
	/**
	 * Last handshake request processed by any draft from this creator; null until a handshake has
	 * been built, and overwritten by each later one.
	 */
	private ClientHandshakeBuilder req = null;

	public WebsocketClientCreater(URI uri, List<Cookie> cookies) {
		setUri(uri);
		setCookies(cookies);
	}

	/**
	 * The default address comes from Constant.getHandsShakeStr(); URI.create throws
	 * IllegalArgumentException if that string is not a valid URI.
	 */
	public WebsocketClientCreater(List<Cookie> cookies) {
		this(URI.create(defaultUri()), cookies);
	}

	public WebSocketClient default17WebSocketClient(
			final WebSocketLintener listener) {
		return createWebsocketClient(new Draft_17() {
			@Override
			public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(
					ClientHandshakeBuilder request) {
				// The header value is computed here, at handshake time, so it reflects the cookie
				// list held at that moment rather than when the client was created.
				request.put("cookie", cookiesToString());
				// All four drafts write the same req field, so getReq returns whichever handshake
				// ran last.
				setReq(request);
				return super.postProcessHandshakeRequestAsClient(request);
			}

			@Override
			public Draft copyInstance() {
				// 连接时库会复制draft，复制品没有上面加cookie头的处理，故用本实例
				return this;
			}
		}, listener);
	}

	public WebSocketClient default10WebSocketClient(
			final WebSocketLintener listener) {
		return createWebsocketClient(new Draft_10() {
			@Override
			public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(
					ClientHandshakeBuilder request) {
				request.put("cookie", cookiesToString());
				setReq(request);
				return super.postProcessHandshakeRequestAsClient(request);
			}

			@Override
			public Draft copyInstance() {
				// 连接时库会复制draft，复制品没有上面加cookie头的处理，故用本实例
				return this;
			}
		}, listener);
	}

	public WebSocketClient default75WebSocketClient(
			final WebSocketLintener listener) {
		return createWebsocketClient(new Draft_75() {
			@Override
			public org.java_websocket.handshake.ClientHandshakeBuilder postProcessHandshakeRequestAsClient(
					ClientHandshakeBuilder request)
							throws InvalidHandshakeException {
				request.put("cookie", cookiesToString());
				setReq(request);
				return super.postProcessHandshakeRequestAsClient(request);
			};

			@Override
			public Draft copyInstance() {
				// 连接时库会复制draft，复制品没有上面加cookie头的处理，故用本实例
				return this;
			}
		}, listener);
	}

	public WebSocketClient default76WebSocketClient(
			final WebSocketLintener listener) {
		return createWebsocketClient(new Draft_76() {
			@Override
			public org.java_websocket.handshake.ClientHandshakeBuilder postProcessHandshakeRequestAsClient(
					ClientHandshakeBuilder request) {
				request.put("cookie", cookiesToString());
				setReq(request);
				return super.postProcessHandshakeRequestAsClient(request);
			};

			@Override
			public Draft copyInstance() {
				// 连接时库会复制draft，复制品没有上面加cookie头的处理，故用本实例
				return this;
			}
		}, listener);
	}

	protected WebSocketClient createWebsocketClient(Draft d,
			final WebSocketLintener listener) {
		// getUri() is read once here; a later setUri does not move an already created client.
		WebSocketClient wsc = new WebSocketClient(getUri(), d) {
			public void onOpen(ServerHandshake arg0) {
				listener.onOpen();
			}

			public void onMessage(String msg) {
				listener.onMessage(msg);
			}

			@Override
			public void onError(Exception ex) {
				listener.onError(ex);
			}

			public void onClose(int arg0, String arg1, boolean arg2) {
				listener.onClose(arg0,arg1,arg2);
			}

		};
		return wsc;
	}

	/**
	 * Joins the name=value pairs of cookies whose path contains "snap-app-im", in list order. For
	 * example, matching cookies a=1 and b=2 give "[a=1;b=2]". With no matching cookies the result
	 * is "[]", and with a null list it is "".
	 */
	private String cookiesToString() {
		String cookieHeader = "";
		if (cookies != null) {
			StringBuffer cbs = new StringBuffer();
			cbs.append("[");
			for (Cookie cookie : cookies) {
				int index = cookie.getPath().indexOf("snap-app-im");
				if (index > -1) {
					cbs.append(cookie.getName()).append("=")
							.append(cookie.getValue()).append(";");
				}
			}
			// If anything was appended after "[", the trailing ";" is replaced by "]". Otherwise
			// "]" is appended, giving "[]".
			cookieHeader = (cbs.length() > 1 ? cbs.replace(cbs.length() - 1, cbs.length(), "]") : cbs.append("]")).toString();
		}
		return cookieHeader;
	}

	private static String defaultUri() {
		return Constant.getHandsShakeStr();
	}

	public void setCookies(List<Cookie> cookies) {
		this.cookies = cookies;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public URI getUri() {
		return uri;
	}

	public ClientHandshakeBuilder getReq() {
		return req;
	}

	public void setReq(ClientHandshakeBuilder req) {
		this.req = req;
	}

}
