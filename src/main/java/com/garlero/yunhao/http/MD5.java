package com.garlero.yunhao.http;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

	/**
	 * 32位小写十六进制 MD5（UTF-8）
	 */
	public static String MD5_32(String plainText) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] bytes;
		try {
			bytes = plainText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = plainText.getBytes();
		}
		byte[] digest = md.digest(bytes);
		StringBuilder sb = new StringBuilder(32);
		for (int i = 0; i < digest.length; i++) {
			int v = digest[i] & 0xff;
			if (v < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}
}
