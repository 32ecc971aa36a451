package com.garlero.yunhao.alipay;

/**
 * 检查安全支付服务返回结果的签名
 */
public class ResultChecker {

	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/**
	 * 验证 result={...} 中的 sign；只有 RSA 验签通过才返回 2，其余一律返回 1
	 */
	public int checkSign() {
		try {
			String result = getValue(mContent, "result");
			int signIndex = result == null ? -1 : result.indexOf("&sign_type=");
			if (signIndex >= 0 && "RSA".equalsIgnoreCase(getQuoted(result, "sign_type"))
					// 支付宝公钥
					&& Rsa.doCheck(result.substring(0, signIndex), getQuoted(result, "sign"), DataConfigure.getStr4())) {
				return RESULT_CHECK_SIGN_SUCCEED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RESULT_CHECK_SIGN_FAILED;
	}

	/** 取 key={value} 中的 value */
	private static String getValue(String content, String key) {
		if (content == null) {
			return null;
		}
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = content.lastIndexOf("}");
		if (end < start) {
			return null;
		}
		return content.substring(start, end);
	}

	/** 取 key="value" 中的 value */
	private static String getQuoted(String content, String key) {
		String prefix = key + "=\"";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = content.indexOf("\"", start);
		if (end < start) {
			return null;
		}
		return content.substring(start, end);
	}
}
