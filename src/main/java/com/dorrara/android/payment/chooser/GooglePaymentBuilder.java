/*
 * An AlertDialog of product descriptions; tapping a row starts a Google Play purchase for the
 * product id at the same index. pay is the hook that SMSPaymentBuilder overrides, and the
 * protected fields carry what that override needs.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.language.MText;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lists the Google products by description; a tap starts the Google Play purchase of that
 * product id, as ListButton's last branch does.
 */
public class GooglePaymentBuilder {

	protected DorraraBase mDorrara;
	protected String userIdentity;
	protected String serv;
	protected String customId;
	protected DorraraBase.DialogListener listener;
	private AlertDialog dialog;

	public GooglePaymentBuilder(Activity act, DorraraBase mDorrara, ArrayList<String> productdesc,
			final ArrayList<String> products, String userIdentity, boolean consumable, String serv, String customId,
			DorraraBase.DialogListener listener) throws JSONException {
		this.mDorrara = mDorrara;
		this.userIdentity = userIdentity;
		this.serv = serv;
		this.customId = customId;
		this.listener = listener;
		dialog = new AlertDialog.Builder(act).setTitle(MText.getText("Please select:"))
				.setItems(productdesc.toArray(new String[productdesc.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						pay(products.get(which));
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}

	protected void pay(String productId) {
		GooglePlayInAppBillingHelper helper = new GooglePlayInAppBillingHelper(mDorrara, userIdentity, serv, customId, listener);
		helper.startFlow(productId, serv, customId, new GooglePlayInAppBillingHelper.OnFinishedListener() {

			@Override
			public void onFinished() {
			}
		});
	}
}
