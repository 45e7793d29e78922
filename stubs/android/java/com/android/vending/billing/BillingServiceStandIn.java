// A stand-in of Google Play's billing service. Its purchase screen always answers unpaid: the host
// (a test or the example) hands the game's Activity a RESULT_CANCELED for the purchase's request
// code. It never signs a purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

	private final Context mContext;

	public BillingServiceStandIn(Context context) {
		this.mContext = context;
	}

	/**
	 * Only version 3 "inapp" passes; Google Play also supports "subs".
	 */
	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// 3: billing unavailable
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	/**
	 * Any non-empty token succeeds; Google Play checks ownership.
	 */
	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// 8: item not owned
		return TextUtils.isEmpty(purchaseToken) ? 8 : 0;
	}
}
