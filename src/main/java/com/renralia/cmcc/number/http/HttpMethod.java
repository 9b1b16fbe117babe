/*
 * Names of the two HTTP methods passed to HttpUtils.
 */
package com.renralia.cmcc.number.http;

public class HttpMethod {
	public static final String POST = "POST";
	public static final String GET = "GET";
}
