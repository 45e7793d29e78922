/*
 * Models one entry of the payment chooser: the constructor turns a payment type string into a
 * localized label and an icon file name, and callback starts the matching flow when the entry is
 * chosen. Google Wallet and SMS open their own product pickers with the product lists given at
 * construction, a fixed set of types goes to DorraraBase.payment, and any other string is treated
 * as a Play product id.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

public class ListButton {

	private static final String TAG = "ListButton";
	private DorraraBase mDorrara;
	private String itemId;
	private String serv;
	private DorraraBase.DialogListener listener;
	private String name = ""; 
	private String paymentType;
	private String icon = "";
	private String userIdentity;
	private boolean consumable;
	private Activity mActivity;
	private ArrayList<String> googleproducts;
	private ArrayList<String> googleProductdesc;
	private ArrayList<String> smsproducts;
	private ArrayList<String> smsProductdesc;
	
	private String customId;
	
	/**
	 * All arguments are stored as given; only paymentType is read here, so a null type throws
	 * NullPointerException at the first equals.
	 */
	public ListButton(Activity act, DorraraBase mDorrara, String type, String userIdentity, String itemId , boolean consumable, String serv , 
							 String customId, ArrayList<String> googleproducts, ArrayList<String> googleProductdesc, ArrayList<String> smsproducts, ArrayList<String> smsProductdesc, DorraraBase.DialogListener listener){
		
		paymentType = type;
		this.itemId = itemId;
		this.mDorrara = mDorrara;
		this.listener = listener;
		this.consumable = consumable;
		this.serv = serv;
		this.customId = customId;	
		this.userIdentity = userIdentity;
		this.googleproducts = googleproducts;
		this.googleProductdesc = googleProductdesc;
		this.smsproducts = smsproducts;
		this.smsProductdesc = smsProductdesc;
		mActivity = act;
		
		// Each known type maps to a label through MText and an icon file name; memorikicode keeps
		// an empty icon, and an unknown type, for example com.game.gems100, becomes its own label
		// with no icon.
		if (paymentType.equals("googlewallet")) { 
			name = MText.getText("Google Wallet");
			icon = "googleWallet_80X80.png";
		} else if (paymentType.equals("paypal")) {
			name = MText.getText("Paypal");
			icon = "paypal_80X80.png";
		} else if (paymentType.equals("mycard")) {
			name = MText.getText("MyCard PrePaid Card");
			icon = "mycard_80X80.png";
		} else if (paymentType.equals("ecard")) {
			name = MText.getText("Ecard");
			icon = "ecard_80X80.png";
		} else if (paymentType.equals("memorikicode")) {
			name = MText.getText("Dorrara Code");
			icon = "";
		} else if (paymentType.equals("mycardbilling")) {
			name = MText.getText("MyCard Billing");
			icon = "mobile_80X80.png";
		} else if (paymentType.equals("mycardmember")) {
			name = MText.getText("MyCard Member");
			icon = "mycard_80X80.png";
		} else if (paymentType.equals("mol")) {
			name = MText.getText("MOL");
			icon = "mol_80X80.png";
		} else if (paymentType.equals("molV2")) {
			name = MText.getText("MOLV2");
			icon = "mol_80X80.png";
		}
		else if (paymentType.equals("gash")) {
			name = MText.getText("Gash Points");
			icon = "gash_80X80.png";
		}
		else if (paymentType.equals("gashhk")) {
			name = MText.getText("Gash Hong Kong");
			icon = "gash_80X80.png";
		} else if (paymentType.equals("unfinishTransaction")) {
			name = MText.getText("Check unfinish transaction");
			icon = "pending_80X80.png";
		} else if (paymentType.equals("cs")) {
			name = MText.getText("Customer Service");
			icon = "cs_80X80.png";
		} else if (paymentType.equals("sms")){
			name = MText.getText("sms");
			icon = "sms_80X80.png";
		} else {
			name = paymentType;
			icon = "";
		}
	}
	
	public String getName() {
		return name;
	}
	
	public String getIcon() {
		return icon;
	}

	/**
	 * The checks run in order, so a type matching an earlier branch never reaches a later one.
	 */
	public void callback() {
		// Types in this list go to mDorrara.payment. googlewallet and sms are checked before it,
		// and any other type falls through to Play billing.
		String[] payments = {"paypal", "mycard", "ecard", 
							"mycardbilling", "mycardmember", "mol", 
							"molV2", "gashhk", "gash", "sms", "unfinishTransaction"};
		Util.log("paymentType", paymentType);
		
		// A JSONException from either product picker is only printed, so no picker appears and the
		// listener is not called.
		if(paymentType.equals("googlewallet")) {
			try {
				GooglePaymentBuilder builder = new GooglePaymentBuilder(mActivity, mDorrara, googleProductdesc ,googleproducts, userIdentity , consumable , serv , customId, listener);
		       	builder.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (paymentType.equals("sms")) {
			try {
				SMSPaymentBuilder builder = new SMSPaymentBuilder(mActivity, mDorrara, smsProductdesc ,smsproducts, userIdentity , consumable , serv , customId, listener);
		       	builder.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (Arrays.asList(payments).contains(paymentType)) {
			// itemId is used only on this path.
			mDorrara.payment(userIdentity, paymentType, itemId, serv , customId, listener);
		} else {
			// Here paymentType itself is the Play product id. A new helper is created on every tap
			// and registers itself with mDorrara in its constructor, which throws if no public key
			// is set; startFlow never calls the empty finish listener.
			GooglePlayInAppBillingHelper helper = new GooglePlayInAppBillingHelper(mDorrara, userIdentity, serv, customId, listener);
			helper.startFlow(paymentType, serv, customId, new GooglePlayInAppBillingHelper.OnFinishedListener() {
				
				@Override
				public void onFinished() {
					
				}
			});
		}
	}
}
