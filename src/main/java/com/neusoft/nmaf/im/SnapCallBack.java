/*
 * Result callback pairing onSuccess with onError, whose negative error codes are declared here.
 */
package com.neusoft.nmaf.im;

public interface SnapCallBack {
	/** 登录失败 **/
	public static final int ERROR_LOGIN_FAIL = -1; 
	/** 修改用户信息失败 **/
	public static final int ERROR_UPDATE_USER_INFO = -2; 
	
	public static final int ERROR_DELETE_FRIEND = -3; 
	public abstract void onSuccess(Object t);
	public abstract void onError(int errorcode, String message);
}
