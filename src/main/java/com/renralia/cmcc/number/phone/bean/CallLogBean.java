/*
 * Holds one call-log entry and is Serializable so that lists of it can travel in a Bundle. Number,
 * name and date can be both read and written here. id, type and deleteType can only be set, and
 * vicePhone can only be read.
 */
package com.renralia.cmcc.number.phone.bean;

import java.io.Serializable;

/**
 * 通话记录Bean（T9Service通过Bundle传递通话记录列表）
 * 
 */
public class CallLogBean implements Serializable {

	private int id;
	private String number;
	private String name;
	private long date;
	private int type;
	// 记录来源，本地数据库的为Constant.IS_DB
	private int deleteType;
	private String vicePhone;

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDeleteType(int deleteType) {
		this.deleteType = deleteType;
	}

	public String getVicePhone() {
		return vicePhone;
	}
}
