/*
 * Holds one contact's id, display name, phone number and sort key, and is Serializable so that
 * lists of it can travel in a Bundle. When a T9 search row is tapped, the dialer copies
 * getPhoneNum into its number field.
 */
package com.renralia.cmcc.number.phone.bean;

import java.io.Serializable;

/**
 * 联系人Bean（T9Service通过Bundle传递联系人列表）
 * 
 */
public class ContactBean implements Serializable {

	private int contactId;
	private String displayName;
	private String phoneNum;
	private String sortKey;

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
}
