/*
 * Builds a payment order string as key="value" pairs joined by &, taking partner and seller from
 * DataConfigure and the order fields from the caller. It signs content with RSA using the key from
 * DataConfigure.getStr3.
 */
package com.garlero.yunhao.utils;

import com.garlero.yunhao.alipay.DataConfigure;
import com.garlero.yunhao.alipay.Rsa;

public class PayUtil {
	public static String getOrderInfo(String outTradeNo, String subject,
			String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + DataConfigure.getStr1() + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&" + "seller=" + "\"" + DataConfigure.getStr2() + "\"";

		// 商户网站唯一订单号
		orderInfo += "&" + "out_trade_no=" + "\"" + outTradeNo + "\"";

		// 商品名称
		orderInfo += "&" + "subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&" + "body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&" + "total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&"
				+ "notify_url="
				+ "\""
				+ "http://pay.payserver.example/alipayclient/Client_Notify.aspx"
				+ "\"";

		return orderInfo;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public static String getSignType() {
		// Returns the sign_type pair in the same quoted key="value" form as the order fields.
		return "sign_type=" + "\"RSA\"";
	}

	public static String sign(String signType, String content) {
		return Rsa.sign(content, DataConfigure.getStr3());
	}
}
