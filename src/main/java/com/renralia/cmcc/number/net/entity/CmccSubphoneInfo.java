/*
 * Holds one subphone entry, built either directly from a phone and order or from a JSON object
 * whose present keys are copied one by one. Numeric fields are parsed from the string form of
 * their values; absent keys leave ints at 0 and strings null.
 */
package com.renralia.cmcc.number.net.entity;

import com.alibaba.fastjson.JSONObject;

// 副电话信息
public class CmccSubphoneInfo {

	private String phone;
	private int type;
	private int order;
	private String alias;
	private int business;
	private String state;
	private int ontime;
	private int offtime;

	/**
	 * Stored as an int, so a value above 2147483647 fails to parse.
	 */
	private int date;

	/**
	 * Only phone and order are set; every other field keeps its default of 0 or null.
	 */
	public CmccSubphoneInfo(String phone, int order) {
		this.phone = phone;
		this.order = order;
	}
	
	public CmccSubphoneInfo(JSONObject object) {
		if (object.containsKey("subphone")) {
			setPhone(object.getString("subphone"));
		}
		// If both subphone and subphoneNum are present, subphoneNum wins because it is applied
		// second.
		if (object.containsKey("subphoneNum")) {
			setPhone(object.getString("subphoneNum"));
		}
		if (object.containsKey("type")) {
			// A non-numeric value such as "abc" throws NumberFormatException, which also aborts
			// any enclosing CmccCommonInfo parse.
			setType(Integer.valueOf(object.getString("type")));
		}
		if (object.containsKey("order")) {
			setOrder(Integer.valueOf(object.getString("order")));
		}

		if (object.containsKey("alias")) {
			setAlias(object.getString("alias"));
		}
		if (object.containsKey("business")) {
			setBusiness(Integer.valueOf(object.getString("business")));
		}

		if (object.containsKey("state")) {
			setState(object.getString("state"));
		}
		if (object.containsKey("ontime")) {
			setOntime(Integer.valueOf(object.getString("ontime")));
		}
		if (object.containsKey("offtime")) {
			setOfftime(Integer.valueOf(object.getString("offtime")));
		}

		if (object.containsKey("date")) {
			setDate(Integer.valueOf(object.getString("date")));
		}
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getBusiness() {
		return business;
	}

	public void setBusiness(int business) {
		this.business = business;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getOntime() {
		return ontime;
	}

	public void setOntime(int ontime) {
		this.ontime = ontime;
	}

	public int getOfftime() {
		return offtime;
	}

	public void setOfftime(int offtime) {
		this.offtime = offtime;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

}
