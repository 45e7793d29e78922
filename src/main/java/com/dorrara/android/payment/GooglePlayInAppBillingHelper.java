/*
 * Runs one Google Play in-app purchase for a product id and reports it to the payment server.
 * startFlow first registers a signed order with the server, then sets up IabHelper and launches
 * the purchase. The purchase callback consumes the item, and the consume callback posts the signed
 * receipt and hands the server's answer to the dialog listener. The host Activity must pass its
 * results to handleActivityResult for the purchase step to finish. dispose sets mHelper to null,
 * and startFlow, handleActivityResult and the pre-payment callback check for that and stop.
 */
package com.dorrara.android.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.android.payment.util.IabResult;
import com.dorrara.android.payment.util.Purchase;

public class GooglePlayInAppBillingHelper {

	private static final String TAG = "dorrara";
	private DorraraBase mDorrara;
	private DorraraBase.DialogListener mDialogListener;
	private String mSnid;
	private String mServ;
	private String mCustomId;
	
	IabHelper mHelper;
	
	public interface OnFinishedListener{
		void onFinished();
	}
	
	public GooglePlayInAppBillingHelper(DorraraBase dorrara, String snid, String serv, String customId, DorraraBase.DialogListener dialogListener)
	{
		String base64PublicKey = dorrara.getBase64PublicKey();
    	// Fails with IllegalArgumentException when no public key is set, before any field is
    	// assigned or the instance is registered.
    	if(TextUtils.isEmpty(base64PublicKey))
    		throw new IllegalArgumentException("base64PublicKey is empty, please user Dorrara.setBase64PublicKey() set");
    	
    	this.mDorrara = dorrara;
    	this.mSnid = snid;
    	this.mServ = serv;
    	this.mCustomId = customId;
    	this.mDialogListener = dialogListener;
    	// The helper is bound to the Activity that DorraraBase returns at construction time.
    	this.mHelper = new IabHelper(mDorrara.getActivity(), base64PublicKey);
    	
    	if(Util.getDebug())
    		mHelper.enableDebugLogging(true);
		
		// Registration comes last, so the instance handed to DorraraBase already has every field
		// and its IabHelper set.
		this.mDorrara.setGooglePlayInAppBillingHelper(this);
	}

	/**
	 * The serv and customId passed here are the ones sent with the pre-payment order.
	 */
	public void startFlow(final String sku, String serv, final String customId, final OnFinishedListener finishedListener)
	{
		if(mHelper == null){
			Util.log(TAG, "GooglePlayBillingHelper can not start folw, because this has disposed");
			return;
		}
		
		Util.log(TAG, "start payment flow");
		Util.log(TAG, "start setup");
		
		// A fresh order tag per call: the md5 of the user id, product id and current milliseconds,
		// so two starts of the same product still differ. It goes to the server and again to
		// launchPurchaseFlow, tying the order to the purchase.
		final String remark = Util.md5(mSnid + sku + System.currentTimeMillis());
		
		prePostToServer(sku, serv, customId , remark, new DorraraBase.DialogListener() {
			
			@Override
			public void onError(DorraraError e) {
				// A failed pre-payment is only logged here; prePostToServer has already shown a
				// toast when there was no response.
				Util.log(TAG, "Lumora prePostToServer Failed: " + e.getErrorType());
			}
			
			@Override
			public void onComplete(Bundle values) {
				// The server reply can arrive after dispose, so this check stops setup on a
				// disposed helper.
				if(mHelper == null)
					return;
				
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result)
					{
						Util.log(TAG, "GooglePlayBillingHelper finished setup: " + result);
						
						if(result.isSuccess()){
							Util.log(TAG, "GooglePlayBillingHelper launch purchase flow");
							
							// 10001 is the request code that handleActivityResult later hands back
							// to IabHelper for this purchase.
							mHelper.launchPurchaseFlow(mDorrara.getActivity(), sku, 10001, mIabPurchaseFinishedListener, remark);							
						}
						else{
							if(mDialogListener != null)
								mDialogListener.onError(new DorraraError(result.getMessage()));
						}
					}
				});
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * Returns false once disposed; otherwise returns whatever IabHelper reports about handling the
	 * result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		if(mHelper == null)
			return false;
		
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void dispose(){
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
	}
	
	/**
	 * Runs when the purchase UI returns: a success consumes the item at once, and a failure goes
	 * to the dialog listener with IabHelper's message.
	 */
	IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener =  new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Util.log(TAG, "GooglePlayBillingHelper finished purchase flow: " + result);

            if (result.isSuccess()) {
            	Util.log(TAG, "GooglePlayBillingHelper start consume");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            else {
            	if(mDialogListener != null)
            		mDialogListener.onError(new DorraraError(result.getMessage()));
            	
            	Util.log(TAG, "purchase failed");
            }
        }
    };
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    	public void onConsumeFinished(Purchase purchase, IabResult result) {
    		
    		// Only a successful consume reaches the server post; a failed one stops here without
    		// calling the listener.
    		if (result.isSuccess()) {
    			Util.log(TAG, "GooglePlayBillingHelper finished consume: " + result);
    			
    			/**
    			 * process consume
    			 */
    			postToPaymentServer(purchase);
    		}
    	}
    };
	
	/**
	 * Signs productId, remark and serv with the app secret key, then sends them with snid and
	 * customId as a GET to the pre-payment path under the base chosen by
	 * DorraraBase.paymentSandBox. A null response counts as failure; any other reply is passed on
	 * unparsed under the key result.
	 */
	private void prePostToServer(String productId, String serv, String customId, String remark, final DorraraBase.DialogListener prePostListener)
	{
		Util.log(TAG, "GooglePlayBillingHelper start pre-post to Lumora server");
		
		Bundle SignedRequestParams = new Bundle();
		SignedRequestParams.putString("productId", productId);
		SignedRequestParams.putString("remark", remark);
		SignedRequestParams.putString("serv", serv);
		
		String SignedRequest = Util.generateSignedRequest(SignedRequestParams, mDorrara.getSecretKey());		
		String url = DorraraBase.paymentSandBox ? 
				"https://sandbox-pay.example/" : "https://pay.example/";
		url += mDorrara.getAppId()+ "/googlewallet/prePayment";
		
		Bundle params = new Bundle();
		params.putString("snid", mSnid);
		params.putString("signedRequest", SignedRequest);
		params.putString("customId", customId);
		
		new AsyncRequest(url, Util.Method.get, params){
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				
				if(result == null){
					Toast.makeText(mDorrara.getActivity(), MText.getText("Transaction order generates failed. Pleasing try again later"), Toast.LENGTH_LONG).show();
					prePostListener.onError(new DorraraError());
				}else{
					Bundle values = new Bundle();
					values.putString("result", result);
					prePostListener.onComplete(values);
					Util.log(TAG, "GooglePlayBillingHelper response from payment server prePostToServer : "+result);
				}
				
			}
		}.execute();
	}
	
	/**
	 * Signs the purchase signature and original JSON with the secret key and sends them with snid
	 * to the record path. A non-null reply reaches the listener as payment_sig with the normal
	 * callback type; a null reply is only logged.
	 */
	private void postToPaymentServer(Purchase purchase) {
		
		Util.log(TAG, "GooglePlayBillingHelper start post result to Lumora server");
		
		Bundle SignedRequestParams = new Bundle();
		SignedRequestParams.putString("signature", purchase.getSignature());
		SignedRequestParams.putString("json", purchase.getOriginalJson().toString());
		
		String SignedRequest = Util.generateSignedRequest(SignedRequestParams, mDorrara.getSecretKey());		
		String url = DorraraBase.paymentSandBox ? 
				"https://sandbox-pay.example/" : "https://pay.example/";
		url += mDorrara.getAppId()+ "/googlewallet/record";
		
		Bundle params = new Bundle();
		params.putString("snid", mSnid);
		params.putString("signedRequest", SignedRequest);
		
		new AsyncRequest(url, Util.Method.get, params){
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				
				Util.log(TAG, "GooglePlayBillingHelper response from payment server : "+result);
				
				if(result != null){
					Bundle bundle = new Bundle();
		    		bundle.putString("payment_sig", result);
		    		bundle.putString("callback_type", Payment.CallBackType_Normal);
		    		
		    		if(mDialogListener != null)
		    			mDialogListener.onComplete(bundle);
				}
			}
		}.execute();
	}
}
