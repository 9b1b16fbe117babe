package com.renralia.cmcc.number.http;

/**
 * Receives a request's outcome: the response text or an exception.
 */
public interface RequestCallBack {

	public void onSuccess(String response);

	public void onFailure(Exception e);

}
