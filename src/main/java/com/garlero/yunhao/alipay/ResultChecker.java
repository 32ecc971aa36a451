package com.garlero.yunhao.alipay;

/**
 * 检查安全支付服务返回结果的签名
 */
public class ResultChecker {

	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/**
	 * 验证 result={...} 中的 sign；验签失败返回 1
	 */
	public int checkSign() {
		int retVal = RESULT_CHECK_SIGN_SUCCEED;
		try {
			String result = getValue(mContent, "result");
			if (result == null) {
				return RESULT_INVALID_PARAM;
			}
			int signIndex = result.indexOf("&sign_type=");
			if (signIndex < 0) {
				return RESULT_INVALID_PARAM;
			}
			String signContent = result.substring(0, signIndex);
			String signType = getQuoted(result, "sign_type");
			String sign = getQuoted(result, "sign");
			if ("RSA".equalsIgnoreCase(signType)) {
				// 支付宝公钥
				if (!Rsa.doCheck(signContent, sign, DataConfigure.getStr4())) {
					retVal = RESULT_CHECK_SIGN_FAILED;
				}
			}
		} catch (Exception e) {
			retVal = RESULT_INVALID_PARAM;
		}
		return retVal;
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
