/*
 * Turns one JSON response into a result object. The constructor reads the id and msg from the
 * nested result object, then copies each optional top-level key only when it is present, so absent
 * keys leave their fields null. List keys are rebuilt element by element, passing each subphone
 * entry to CmccSubphoneInfo and each message entry to CmccMsgInfo. The constants name numeric
 * result codes, and several pairs share a value (1002, 1003, 1005, 9001), so such a pair cannot
 * supply two case labels in one switch.
 */
package com.renralia.cmcc.number.net.entity;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * CMCC接口返回结果
 *
 */
public class CmccCommonInfo {

	public static final int ERRCODE_NOT_OPEN = 1;
	
	public static final int ERRCODE_SUCCESS = 0;
	public static final int ERRCODE_RSUB_FULL = 1001;
	public static final int ERRCODE_AUTH_EXPIRED = 1002;
	public static final int ERRCODE_AUTH_ERR = 1003;
	public static final int ERRCODE_RSUB_UNSUPPORT = 1021;
	
	
	/**
	 * ERRCODE_SUB_USING and ERRCODE_SUB_EMPTY reuse 1002 and 1003 from the auth codes above, so
	 * comparing an id to one of them also matches its twin.
	 */
	public static final int ERRCODE_SUB_USING = 1002;
	public static final int ERRCODE_SUB_EMPTY = 1003;
	public static final int ERRCODE_SUB_REFUSE = 1005;
	/**
	 * Same value as ERRCODE_SUB_REFUSE, 1005.
	 */
	public static final int ERRCODE_SUB_CONFLICT = 1005;
	public static final int ERRCODE_SUB_FULL = 1004;
	public static final int ERRCODE_SUB_BINDED = 1006;
	public static final int ERRCODE_SUB_OBTAINED = 1007;
	public static final int ERRCODE_SUB_NOSAME = 1008;
	public static final int ERRCODE_SUB_NOCMCC = 1009;
	public static final int ERRCODE_SUB_UNSUPPORT = 1020;
	public static final int ERRCODE_SUB_EMPTY_POOL = 1023;
	public static final int ERRCODE_FREQ_REQ = 1026;
	public static final int ERRCODE_NOT_COOP = 2005;
	
	public static final int ERRCODE_SUB_NO_BALANCE = 3002;

	public static final int ERRCODE_SUB_FAILED = 2051;
	public static final int ERRCODE_SUB_NOT_REG = 2031;
	

	public static final int ERRCODE_SIGN_ERROR = 2006;
	
	public static final int ERRCODE_ISE = 5000;

	public static final int ERRCODE_NO_VICE_INFO = 9001;
	public static final int ERRCODE_SUB_CODE_INFVAIID = 9003;
	public static final int ERRCODE_SUB_ACTION_CODE_INVALID = 9004;
	/**
	 * Same value as ERRCODE_NO_VICE_INFO, 9001.
	 */
	public static final int ERRCODE_NO_SUBPHONE = 9001;
	
	private int id;
	private String msg;

	private String type;
	private String info;

	private String authCode;
	private List<CmccSubphoneInfo> subPhoneList;
	private String locationName;
	private List<String> poolList;
	private CmccSubphoneInfo subphoneInfo;
	private List<CmccMsgInfo> msgList;

	public CmccCommonInfo(JSONObject json) {

		// 只记录结果部分，避免把authcode等敏感数据写入日志
		Log.e("CmccCommonInfo"," result="+json.getJSONObject("result"));
		// A response without result yields null here, and the next line then throws
		// NullPointerException, so result is required.
		JSONObject resJson = json.getJSONObject("result");
		// The id is read as a string and then parsed, so both 1001 and "1001" give 1001; a missing
		// or non-numeric id throws NumberFormatException.
		setId(Integer.valueOf(resJson.getString("id")));
		setMsg(resJson.getString("msg"));

		// The remaining keys are looked up on the top-level object beside result, not inside it.
		if (json.containsKey("type")) {
			setType(json.getString("type"));
		}
		if (json.containsKey("info")) {
			setInfo(json.getString("info"));
		}
		if (json.containsKey("authcode")) {
			setAuthCode(json.getString("authcode"));
		}
		// An empty array gives an empty list, while a missing key leaves the field null, so
		// callers must tell the two cases apart.
		if (json.containsKey("subPhoneList")) {
			List<CmccSubphoneInfo> subPhoneInfoList = new ArrayList<CmccSubphoneInfo>();
			JSONArray sphJsonArray = json.getJSONArray("subPhoneList");
			for (int i = 0; i < sphJsonArray.size(); i++) {
				CmccSubphoneInfo subPhoneInfo = new CmccSubphoneInfo(
						sphJsonArray.getJSONObject(i));
				subPhoneInfoList.add(subPhoneInfo);
			}
			setSubPhoneList(subPhoneInfoList);
		}
		// Key matching is case-sensitive, so only the exact spelling Locationname is picked up.
		if (json.containsKey("Locationname")) {
			setLocationName(json.getString("Locationname"));
		}
		if (json.containsKey("poollist")) {
			List<String> phoneList = new ArrayList<String>();
			JSONArray phoneJsonArray = json.getJSONArray("poollist");
			for (int i = 0; i < phoneJsonArray.size(); i++) {
				// The cast requires string elements; a numeric element is parsed as a number and
				// throws ClassCastException here.
				String phone = (String)phoneJsonArray.get(i);
				phoneList.add(phone);
			}
			setPoolList(phoneList);
		}
		// A single entry, parsed the same way as each element of subPhoneList.
		if (json.containsKey("subPhoneinfo")) {
			CmccSubphoneInfo subPhoneInfo = new CmccSubphoneInfo(
					json.getJSONObject("subPhoneinfo"));
			setSubphoneInfo(subPhoneInfo);
		}
		
		if (json.containsKey("msgList")) {
			List<CmccMsgInfo> msgInfoList = new ArrayList<CmccMsgInfo>();
			JSONArray msgJsonArray = json.getJSONArray("msgList");
			for (int i = 0; i < msgJsonArray.size(); i++) {
				CmccMsgInfo msgInfo = new CmccMsgInfo(
						msgJsonArray.getJSONObject(i));
				msgInfoList.add(msgInfo);
			}
			setMsgList(msgInfoList);
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public List<CmccSubphoneInfo> getSubPhoneList() {
		return subPhoneList;
	}

	public void setSubPhoneList(List<CmccSubphoneInfo> subPhoneList) {
		this.subPhoneList = subPhoneList;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public List<String> getPoolList() {
		return poolList;
	}

	public void setPoolList(List<String> poolList) {
		this.poolList = poolList;
	}

	public CmccSubphoneInfo getSubphoneInfo() {
		return subphoneInfo;
	}

	public void setSubphoneInfo(CmccSubphoneInfo subphoneInfo) {
		this.subphoneInfo = subphoneInfo;
	}

	public List<CmccMsgInfo> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<CmccMsgInfo> msgList) {
		this.msgList = msgList;
	}

}
