/*
 * The constructor ignores the JSON object, so instances carry no data.
 */
package com.renralia.cmcc.number.net.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 平台返回的消息条目（msgList 中的一项）。应用目前不读取其中的字段。
 */
public class CmccMsgInfo {

	public CmccMsgInfo(JSONObject object) {
	}

}
