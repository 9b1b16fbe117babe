/*
 * Holds one message conversation. The three-argument constructor fixes the thread id, message
 * count and snippet, and the setters fill in the number, name, time and read flag later. The count
 * and the read flag are kept as strings.
 */
package com.renralia.cmcc.number.mms.zj;

/**
 * 系统短信会话：会话 ID、短信条数、摘要，以及首条短信的号码、联系人名、时间、已读标志
 */
public class SMSBean {
	private String thread_id;
	private String msg_count;
	private String msg_snippet;
	private String address;
	private String addressName;
	private long date;
	private String read;

	/**
	 * This leaves every string field null and date at 0, and thread id, count and snippet have no
	 * setter to change them afterwards.
	 */
	public SMSBean() {
	}

	public SMSBean(String threadId, String msgCount, String msgSnippet) {
		thread_id = threadId;
		msg_count = msgCount;
		msg_snippet = msgSnippet;
	}

	public String getThread_id() {
		return thread_id;
	}

	public String getMsg_count() {
		return msg_count;
	}

	public String getMsg_snippet() {
		return msg_snippet;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}
}
