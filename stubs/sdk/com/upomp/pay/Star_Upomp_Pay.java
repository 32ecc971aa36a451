/*
 * Stand-in for the UnionPay mobile payment plug-in (UPOMP, not served by any registry): the
 * payment plug-in is absent, so no payment happens and no result (2001) is returned: unpaid.
 */
package com.upomp.pay;

import android.app.Activity;
import android.util.Log;

public class Star_Upomp_Pay {
	private static final String TAG = "Star_Upomp_Pay";

	public Star_Upomp_Pay() {
	}

	public void start_upomp_pay(Activity activity, String launchPayUrl) {
		// No payment plug-in: the order stays unpaid.
		Log.i(TAG, "UnionPay plug-in not available, order not paid");
	}
}
