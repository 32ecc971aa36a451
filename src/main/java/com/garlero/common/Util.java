package com.garlero.common;

import android.text.TextUtils;

/**
 * 字符串工具
 */
public class Util {

	/**
	 * 取分隔符之前的部分；分隔符不存在或位于开头时返回整个字符串
	 */
	public static String getStartString(String str, String delim) {
		if (str == null || TextUtils.isEmpty(delim)) {
			return str;
		}
		int idx = str.indexOf(delim);
		if (idx > 0) {
			return str.substring(0, idx);
		}
		return str;
	}

	/**
	 * 首字符是否为英文字母 A-Z
	 */
	public static boolean isLetter(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		char c = Character.toUpperCase(str.charAt(0));
		return c >= 'A' && c <= 'Z';
	}

	/**
	 * 是否全部为数字，空串为 false
	 */
	public static boolean isNumeric(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
