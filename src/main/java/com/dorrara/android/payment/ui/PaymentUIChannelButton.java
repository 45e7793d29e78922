package com.dorrara.android.payment.ui;

import android.app.Activity;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.payment.chooser.ListButton;

/**
 * A channel of the payment dialog, named as in the chooser; callback pays through that channel,
 * as the chooser does (DorraraBase.payment for the web channels).
 */
public class PaymentUIChannelButton extends ListButton {

	public PaymentUIChannelButton(Activity act, DorraraBase mDorrara, String type, String userIdentity,
			String itemId, boolean consumable, String serv, String customId, DorraraBase.DialogListener listener) {
		super(act, mDorrara, type, userIdentity, itemId, consumable, serv, customId, null, null, null, null, listener);
	}
}
