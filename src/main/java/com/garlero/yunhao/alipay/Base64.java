package com.garlero.yunhao.alipay;

/**
 * Base64 编解码（不换行）
 */
public final class Base64 {

	public static String encode(byte[] binaryData) {
		return com.garlero.common.Base64.encodeBytes(binaryData);
	}

	public static byte[] decode(String encoded) {
		return com.garlero.common.Base64.decode(encoded);
	}
}
