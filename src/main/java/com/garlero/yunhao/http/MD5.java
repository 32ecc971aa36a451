package com.garlero.yunhao.http;

import java.security.NoSuchAlgorithmException;

import com.garlero.common.EncryptUtil;

/**
 * MD5 摘要
 */
public class MD5 {

	/**
	 * 32位小写十六进制 MD5（UTF-8）
	 */
	public static String MD5_32(String plainText) throws NoSuchAlgorithmException {
		return EncryptUtil.orginMD5(plainText);
	}
}
