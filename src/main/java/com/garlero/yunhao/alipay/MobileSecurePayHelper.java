package com.garlero.yunhao.alipay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garlero.common.PublicUtil;
import com.garlero.yunhao.utils.Logger;

/**
 * 检测支付宝安全支付服务（插件应用）是否已安装
 */
public class MobileSecurePayHelper {
	static final String TAG = "MobileSecurePayHelper";
	/** 安全支付服务的包名 */
	static final String ALIPAY_PACKAGE = "com.alipay.android.app";

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * 已安装返回 true；未安装时提示用户，返回 false，不发起支付
	 */
	public boolean detectMobile_sp() {
		boolean isExist = isMobile_spExist();
		if (!isExist) {
			// 插件安装包（PartnerConfig.ALIPAY_PLUGIN_NAME）不随应用提供，只能提示
			Logger.i(TAG, "secure pay service not installed: " + PartnerConfig.ALIPAY_PLUGIN_NAME);
			PublicUtil.showTextDialog(mContext, "提示", "您尚未安装支付宝安全支付服务，暂时无法使用支付宝支付。");
		}
		return isExist;
	}

	public boolean isMobile_spExist() {
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ALIPAY_PACKAGE, 0);
			return info != null;
		} catch (Exception e) {
			return false;
		}
	}
}
