package com.garlero.yunhao.alipay;

import android.app.Activity;
import android.os.Handler;

import com.garlero.yunhao.utils.Logger;

/**
 * 调用支付宝安全支付服务。
 * 服务（插件应用）不存在时不发起支付，返回 false，也不会回调 handler。
 */
public class MobileSecurePayer {
	static final String TAG = "MobileSecurePayer";

	private boolean mbPaying = false;

	/**
	 * @param strOrderInfo 已签名的订单信息
	 * @param callback 结果回调（what 为 myWhat，obj 为结果串）
	 * @return 是否已交给安全支付服务
	 */
	public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat,
			final Activity activity) {
		if (mbPaying) {
			return false;
		}
		MobileSecurePayHelper helper = new MobileSecurePayHelper(activity);
		if (!helper.isMobile_spExist()) {
			Logger.i(TAG, "secure pay service not installed, order not paid");
			return false;
		}
		// 安全支付服务的调用接口不在本应用中，无法交付订单
		Logger.i(TAG, "secure pay service interface unavailable, order not paid");
		return false;
	}
}
