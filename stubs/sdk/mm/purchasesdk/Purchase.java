/*
 * Stand-in for the China Mobile MM billing SDK (not served by any registry): the billing service
 * is absent, so every order answers unpaid (billing failed) and no success code is ever given.
 */
package mm.purchasesdk;

import android.content.Context;

public class Purchase {

	/** Billing service not available. */
	public static final int SERVICE_UNAVAILABLE = 1;

	private static Purchase mInstance;

	private Purchase() {
	}

	public static synchronized Purchase getInstance() {
		if (mInstance == null) {
			mInstance = new Purchase();
		}
		return mInstance;
	}

	public static String getReason(int code) {
		if (code == SERVICE_UNAVAILABLE) {
			return "计费服务不可用，订购未完成";
		}
		return "未知结果(" + code + ")";
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		if (listener != null) {
			listener.onInitFinish(SERVICE_UNAVAILABLE);
		}
	}

	public void enableCache(boolean enable) {
	}

	public void order(Context context, String paycode, OnPurchaseListener listener) {
		order(context, paycode, 1, null, false, listener);
	}

	public void order(Context context, String paycode, int count, boolean isNextCycle,
			OnPurchaseListener listener) {
		order(context, paycode, count, null, isNextCycle, listener);
	}

	public void order(Context context, String paycode, int count, String priceori,
			boolean isNextCycle, OnPurchaseListener listener) {
		// Unpaid: the billing service is absent.
		if (listener != null) {
			listener.onBillingFinish(SERVICE_UNAVAILABLE, null);
		}
	}
}
