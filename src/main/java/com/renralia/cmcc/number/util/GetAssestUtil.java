/*
 * Reads a whole asset file into memory in 1024-byte chunks and then decodes it as text.
 */
package com.renralia.cmcc.number.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取 assets 下的文本文件
 */
public class GetAssestUtil {

	/**
	 * 返回 assets 中 fileName 的全部文字（UTF-8），读取失败时返回空串
	 */
	public static String getFaqText(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Decoding waits until every byte is collected, so a multi-byte character split across
			// two chunks still decodes correctly.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
