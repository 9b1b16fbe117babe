/*
 * Reads the version-check reply once at construction and exposes the three values through getters.
 */
package com.renralia.cmcc.number.net.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 版本检查结果：hasVersion 为 1 时有新版本，url 为下载地址，title 为提示内容
 */
public class UpdateInfo {

	private int hasVersion;
	private String url;
	private String title;

	public UpdateInfo(JSONObject json) {
		// getIntValue yields 0 when the key is missing, so an absent flag reads as no new version.
		hasVersion = json.getIntValue("hasVersion");
		url = json.getString("url");
		title = json.getString("title");
	}

	public int getHasVersion() {
		return hasVersion;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

}
