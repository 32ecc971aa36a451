package com.garlero.common;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.garlero.yunhao.utils.Logger;

/**
 * Base64 编解码（不换行）
 */
public class Base64 {
	private static final String TAG = "Base64";

	public static byte[] decode(String s) {
		if (s == null) {
			return null;
		}
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	public static String encodeBytes(byte[] source) {
		if (source == null) {
			return null;
		}
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/**
	 * 读取文件并编码，失败返回 null
	 */
	public static String encodeFromFile(String filename) {
		if (filename == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(filename);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return encodeBytes(bos.toByteArray());
		} catch (IOException e) {
			Logger.e(TAG, "encodeFromFile failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
