/*
 * Base for parsed API results: parseJson fills result from the "code" field and msg from "msg".
 */
package com.neusoft.nmaf.network.http;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 接口返回结果的基类：返回码(code)与提示信息(msg)，子类在parseJson中读取各自的数据
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;

	private String msg;

	public void parseJson(JSONObject obj) {
		// A missing field keeps the value already held, so values set before parsing survive.
		result = obj.optString("code", result);
		msg = obj.optString("msg", msg);
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
