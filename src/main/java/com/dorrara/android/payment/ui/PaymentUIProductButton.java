/*
 * Wraps one product map of a payment channel. It supplies the row text that
 * PaymentUIProductAdapter reads, and callback starts the Google Play purchase for googlewallet
 * products. The item id is read from the map's "productId" at construction, so productInfo must be
 * non-null.
 */
package com.dorrara.android.payment.ui;

import android.app.Activity;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;

import java.util.Map;

public class PaymentUIProductButton{

	private static final String TAG = "ListButton";
	private Activity mActivity;
	
	private String name = "";
	private Map<String, String> productUIInfo;
	public boolean isPlaceholder;
	private String paymentType;
	private DorraraBase mDorrara;
	private DorraraBase.DialogListener listener;
	private String itemId;
	private String userIdentity;
	
	private String serv, customId;

	public PaymentUIProductButton(Activity act, DorraraBase mDorrara, String paymentType,
			Map<String, String> productInfo, String userIdentity,
			boolean consumable, String serv, String customId, DorraraBase.DialogListener listener){
		this.paymentType = paymentType;
		this.mDorrara = mDorrara;
		this.listener = listener;
		this.itemId = productInfo.get("productId");
		this.serv = serv;
		this.customId = customId;
		this.userIdentity = userIdentity;
		this.productUIInfo = productInfo;
		isPlaceholder = false;
		mActivity = act;
	}
	
	public void setIsPlaceHolder(boolean isPlaceholder){
		this.isPlaceholder = isPlaceholder;
	}
	
	public String getName(){
		name = paymentType;
		return name;
	}
	
	public String getProductString(){
		String quantity = String.valueOf(this.productUIInfo.get("quantity"));
		// Quantity comes first with no separator: quantity "5" and gameItem "Gems" give "5Gems",
		// and a missing quantity becomes "null".
		return new StringBuilder(quantity).append(this.productUIInfo.get("gameItem")).toString();
	}
	
	public String getProductDescription(){
		return this.productUIInfo.get("description");
	}

	/**
	 * Does nothing for other channels or for placeholders; each call creates a new helper, and its
	 * finish listener is empty.
	 */
	public void callback(){
		if(this.paymentType.equals("googlewallet")&&!isPlaceholder){
		
			GooglePlayInAppBillingHelper helper = new GooglePlayInAppBillingHelper(mDorrara,
					userIdentity, serv, customId, listener);
			helper.startFlow(this.itemId, serv, customId, 
					new GooglePlayInAppBillingHelper.OnFinishedListener() {

						@Override
						public void onFinished() {
						}
						
					});
		}
		
	}
	
}
