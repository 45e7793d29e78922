/*
 * Reuses GooglePaymentBuilder's product list dialog, but each tap goes to the web payment of the
 * sms channel with the tapped product id.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;

import com.dorrara.android.DorraraBase;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lists the SMS products like GooglePaymentBuilder; a tap pays that product through the web
 * payment of the "sms" channel.
 */
public class SMSPaymentBuilder extends GooglePaymentBuilder {

	public SMSPaymentBuilder(Activity act, DorraraBase mDorrara, ArrayList<String> productdesc,
			ArrayList<String> products, String userIdentity, boolean consumable, String serv, String customId,
			DorraraBase.DialogListener listener) throws JSONException {
		super(act, mDorrara, productdesc, products, userIdentity, consumable, serv, customId, listener);
	}

	@Override
	protected void pay(String productId) {
		// The product id becomes Payment's itemId and is signed there together with serv.
		mDorrara.payment(userIdentity, "sms", productId, serv, customId, listener);
	}
}
