package com.garlero.yunhao.http;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名用的MD5
 */
public class MD5 {

	/**
	 * 32位小写十六进制MD5（UTF-8）
	 */
	public static String MD5_32(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] bs;
		try {
			bs = md.digest(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			bs = md.digest(str.getBytes());
		}
		StringBuilder sb = new StringBuilder(32);
		for (byte b : bs) {
			int v = b & 0xff;
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}
}
