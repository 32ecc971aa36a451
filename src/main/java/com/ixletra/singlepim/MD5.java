package com.ixletra.singlepim;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * 取字符串（UTF-8）的MD5，大写十六进制
	 */
	public static String getMD5ToUpperCase(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
