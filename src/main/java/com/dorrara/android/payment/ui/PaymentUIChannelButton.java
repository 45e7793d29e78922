/*
 * A ListButton for one channel of the payment dialog, built with four empty product lists because
 * PaymentUIDialog lists products itself. PaymentUIDialog calls its callback only when
 * showProductList finds nothing for the channel.
 */
package com.dorrara.android.payment.ui;

import android.app.Activity;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.payment.chooser.ListButton;

import java.util.ArrayList;

/**
 * A channel of the payment dialog, named as in the chooser; callback pays through that channel,
 * as the chooser does (DorraraBase.payment for the web channels). The dialog shows a channel's
 * products itself, so a googlewallet or sms button is tapped only when the channel has none, and
 * then lists none, as the chooser does.
 */
public class PaymentUIChannelButton extends ListButton {

	public PaymentUIChannelButton(Activity act, DorraraBase mDorrara, String type, String userIdentity,
			String itemId, boolean consumable, String serv, String customId, DorraraBase.DialogListener listener) {
		// Each button gets its own new empty lists, so no two buttons share a list.
		super(act, mDorrara, type, userIdentity, itemId, consumable, serv, customId,
				new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(),
				listener);
	}
}
