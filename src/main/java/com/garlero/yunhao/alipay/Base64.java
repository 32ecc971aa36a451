package com.garlero.yunhao.alipay;

/**
 * Base64 编解码（不换行）
 */
public final class Base64 {

	public static String encode(byte[] binaryData) {
		if (binaryData == null) {
			return null;
		}
		return android.util.Base64.encodeToString(binaryData, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		return android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
	}
}
