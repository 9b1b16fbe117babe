/*
 * Sends a JSON body with HttpURLConnection on a new background thread and reports the outcome
 * through a RequestCallBack. sendByJson turns a map into the body, then calls create and post.
 * post builds a Handler on the calling thread and runs the request on a worker. The worker sends
 * that Handler either the response text or an exception, so both callbacks run on the thread that
 * called post.
 */
package com.renralia.cmcc.number.http;

import android.os.Handler;
import android.os.Message;

import com.renralia.cmcc.number.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 类  名：   网络请求
 * 描  述：   模拟 HTTPUtils 方法工具类
 */
public class HttpUtils {

	public static final String TAG = "HttpUtils";


	JSONObject param;
	RequestCallBack requestCallBack;
	String reqPath;
	String requestMethod;
	int timeOutMills;


	HttpUtils(String reqPath, String requestMethod, JSONObject param, int timeOutMills, RequestCallBack requestCallBack) {

		this.reqPath = reqPath;
		this.param = param;
		this.requestMethod = requestMethod;
		this.timeOutMills = timeOutMills;
		this.requestCallBack = requestCallBack;

	}

	public static  HttpUtils create(String reqPath, String requestMethod, JSONObject param, int timeOutMills, RequestCallBack requestCallBack){

		return new HttpUtils(reqPath, requestMethod,param, timeOutMills, requestCallBack);
	}

	protected static final int TIMEOUT = 6000;// 6秒

	// handle what
	protected static final int SUCCESS = 0;
	/**
	 * These are message.what codes: SUCCESS carries the response String in obj, FAILURE an
	 * Exception.
	 */
	protected static final int FAILURE = 2;


	public void post() {
		// The no-argument Handler binds to the calling thread's Looper, so post must be called
		// from a thread that has one, usually the main thread.
		final Handler mHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case SUCCESS:
						//因为在调用函数处需要判断响应的数据，所以取 obj参数，但为了不影响UI的显示，所以才去handle方法发送消息的过程
						requestCallBack.onSuccess((String) msg.obj);
						break;
					case FAILURE:
						requestCallBack.onFailure((Exception) msg.obj);
						break;

				}
			}

			;
		};

		try {
			Runnable runPost = new Runnable() {
				@Override
				public void run() {
					HttpURLConnection conn = null;
					Message message = new Message();

					try {
						// The body is the JSON text in the platform default charset, and its byte
						// length sets Content-Length.
						byte[] data = param.toString().getBytes();
						URL url = new URL(reqPath);
						
						conn = (HttpURLConnection) url.openConnection();
						//根据request方法与数据流分类
						conn.setRequestMethod(requestMethod);
						conn.setConnectTimeout(timeOutMills);
						conn.setReadTimeout(timeOutMills);
						conn.setRequestProperty("Content-Type", "application/octet-stream;charset=UTF-8");

						conn.setRequestProperty("Content-Length", String.valueOf(data.length));

						conn.setDoOutput(true);// 设置是否将数据输出

						conn.setDoInput(true);// 设置是否将数据输入

						OutputStream outStream = conn.getOutputStream();
						outStream.write(data);// 向服务器端写数据
						outStream.flush();
						outStream.close();

						// Only status 200 succeeds; any other code becomes an Exception whose
						// message is that code, e.g. a 404 reply calls onFailure with message
						// "404".
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 服务器能响应

							// handle the data, read data
							BufferedReader reader = null;
							StringBuilder builder = new StringBuilder();
							reader = new BufferedReader(new InputStreamReader(
									conn.getInputStream()));
							String line;
							line = reader.readLine();

							// Lines are joined without separators, so a multi-line reply arrives
							// as one line.
							while (line != null) {
								builder.append(line);
								line = reader.readLine();
							}
							message.obj = builder.toString();
							message.what = SUCCESS;

						} else {
							message.obj = new Exception(
									conn.getResponseCode() + "");
							message.what = FAILURE;
						}
						mHandler.sendMessage(message);
					} catch (Exception e) {
						message.obj = e;// 可以根据自设参数处理了
						message.what = FAILURE;
						mHandler.sendMessage(message);
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}

				}
			};

			new Thread(runPost).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 利用json发送http请求
	 * 
	 */
	public static void sendByJson(String requestUrl, String method,TreeMap bodyMap,final RequestCallBack requestcallback) {
		// Each value is cast to String for the Utils.isNull check, and values it deems null are
		// sent as empty strings. A non-String value throws, which is caught and printed, so
		// nothing is sent and no callback runs.
		try {
			Set<Map.Entry<String, Object>> bodySet = bodyMap.entrySet();
			JSONObject bodyObject = new JSONObject();
			for (Map.Entry<String, Object> entry : bodySet) {
				if(Utils.isNull((String) entry.getValue())){
					bodyObject.put(entry.getKey(), "");
				}else{
					bodyObject.put(entry.getKey(), entry.getValue());
				}
			}

			HttpUtils.create(requestUrl, method,bodyObject, TIMEOUT,requestcallback)
					.post();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
