/*
 * Parses the purchase JSON once, in the constructor, and keeps the raw string and its signature
 * next to the productId and purchaseToken read from it; the token is what IabHelper.consumeAsync
 * sends back to the service.
 */
package com.dorrara.android.payment.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as returned by the Play purchase screen: its JSON (INAPP_PURCHASE_DATA) kept as
 * received, and the signature over it (INAPP_DATA_SIGNATURE).
 */
public class Purchase {

	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;

	public Purchase(String originalJson, String signature) throws JSONException {
		JSONObject o = new JSONObject(originalJson);
		this.mOriginalJson = originalJson;
		this.mSignature = signature;
		// getString throws JSONException when either key is missing, so a built Purchase always
		// has both values.
		this.mSku = o.getString("productId");
		this.mToken = o.getString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}
}
