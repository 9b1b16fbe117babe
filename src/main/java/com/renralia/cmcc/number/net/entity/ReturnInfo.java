/*
 * Holds the message string from a report reply, or null when the reply has no such key.
 */
package com.renralia.cmcc.number.net.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 服务器上报接口（绑定/取消副号）返回结果
 */
public class ReturnInfo {

	private String message;

	public ReturnInfo(JSONObject json) {
		message = json.getString("message");
	}

	public String getMessage() {
		return message;
	}

}
