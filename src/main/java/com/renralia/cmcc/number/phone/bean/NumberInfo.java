/*
 * Holds one phone-number entry: a summary label, the number, and either a description with a
 * default-dial flag or a sort order, depending on which constructor is used. Fields the chosen
 * constructor leaves unset keep Java defaults (null, false, 0).
 */
package com.renralia.cmcc.number.phone.bean;

/**
 * 号码信息Bean
 * 
 */
public class NumberInfo {

	private String sumary;
	private String number;
	private String describe;
	boolean isDefaultDial;
	private int order;

	public NumberInfo(String sumary, String number, String describe,
			boolean isDefaultDial) {
		this.sumary = sumary;
		this.number = number;
		this.describe = describe;
		this.isDefaultDial = isDefaultDial;
	}

	public NumberInfo(String sumary, String number, int order) {
		this.sumary = sumary;
		this.number = number;
		this.order = order;
	}

	@Override
	public String toString() {
		// Omits describe and order, so entries built with either constructor print the same three
		// fields.
		return "sumary=" + sumary + " number=" + number + " isDial="
				+ isDefaultDial;
	}

	public String getSumary() {
		return sumary;
	}

	public void setSumary(String sumary) {
		this.sumary = sumary;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public boolean isDefaultDial() {
		return isDefaultDial;
	}

	public void setDefaultDial(boolean isDefaultDial) {
		this.isDefaultDial = isDefaultDial;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
