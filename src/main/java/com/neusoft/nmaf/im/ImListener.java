/*
 * Callbacks reporting an IM connection's success, error or close.
 */
package com.neusoft.nmaf.im;

public interface ImListener {

	void connectSuccess(String content);

	void connectError(Exception exception);

	void connectClosed(int code, String reason, boolean remote);
}
