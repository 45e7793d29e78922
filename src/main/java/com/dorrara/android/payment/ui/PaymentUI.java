/*
 * Loads the payment JSON cached in shared preferences and turns its channels and per-channel
 * products into lists. It then opens a PaymentUIDialog over them. showDialog reads the stored
 * "PAYMENT_JSON" string. When that string is absent, showDialog asks mDorrara for the data and
 * returns, so a later call is needed once the data is stored. When it is present, uiPaymentList,
 * getChannels and getProducts fill channelList and the googlewallet product cache, and showDialog
 * collects the channel names and creates the dialog. dataExist and dialogShow gate repeat calls:
 * the JSON is parsed only until a dialog has been built, and a new dialog is created only while
 * dialogShow is false.
 */
package com.dorrara.android.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Toast;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentUI {

	/**
	 * Null until showDialog first builds a dialog, and replaced each time it builds another.
	 */
	private PaymentUIDialog uiBuilder;
	/**
	 * While true, showDialog creates no new dialog; hideDialog or setDialogShow(false) clears it.
	 */
	private boolean dialogShow;
	private Activity act;
	private DorraraBase mDorrara;
	private String userIdentity;
	private String itemId;
	private String serv=null, customId=null;
	private boolean consumable=true;

	private DorraraBase.DialogListener listener;
	/**
	 * Set once a dialog has been built; after that showDialog skips the preferences and reuses
	 * channelNames.
	 */
	private boolean dataExist;
	
	private Rect showRect;
	/**
	 * channelList is set by uiPaymentList and searched by getChannels; channels is the same
	 * "channels" array, parsed again in showDialog only to collect names.
	 */
	private JSONArray channelList, channels;
	private JSONObject productList;
	private ArrayList<String> channelNames;
	
	/**
	 * Per-channel caches filled by getProducts; once set, they are returned without re-reading the
	 * JSON.
	 */
	private ArrayList<Map<String, String>> googleproducts, smsproducts;
	
	private String displayName;

	/**
	 * Keys copied from each product JSON object into a product map; optString turns a missing key
	 * into an empty string.
	 */
	public static String[] productInfoList = {"productId", "gameItem", "quantity", "description"};

	public PaymentUI(Activity act, DorraraBase dorrara, 
			String userIdentity, DorraraBase.DialogListener listener, Rect showRect){
		this.act = act;
		this.userIdentity = userIdentity;
		this.listener = listener;
		this.mDorrara = dorrara;
		this.dialogShow = false;
		this.showRect = showRect;
		this.dataExist = false;
	}
	public PaymentUI(Activity act, DorraraBase dorrara, 
			String userIdentity, DorraraBase.DialogListener listener, String serv, Rect showRect){
		this.act = act;
		this.userIdentity = userIdentity;
		this.listener = listener;
		this.serv = serv;
		this.mDorrara = dorrara;
		this.showRect = showRect;
		this.dataExist = false;
		this.dialogShow = false;
	}
	public PaymentUI(Activity act, DorraraBase dorrara, 
			String userIdentity, DorraraBase.DialogListener listener, 
			String serv, String customId, Rect showRect){
		this.act = act;
		this.userIdentity = userIdentity;
		this.listener = listener;
		this.serv = serv;
		this.customId = customId;
		this.mDorrara = dorrara;
		this.showRect = showRect;
		this.dataExist = false;
		this.dialogShow = false;
	}
	
	public PaymentUI(Activity activity, DorraraBase dorrara, String userIdentity, String displayName, DorraraBase.DialogListener listener, Rect showRect) {
		this.act = activity;
		this.userIdentity = userIdentity;
		this.listener = listener;
		this.mDorrara = dorrara;
		this.displayName = displayName;
		this.showRect = showRect;
		this.dataExist = false;
		this.dialogShow = false;
	}

	/**
	 * With nothing cached this only shows a toast, asks mDorrara for the data and returns; no
	 * dialog opens until a later call finds the data stored.
	 */
	public void showDialog(){
		//Only create the dialog if there are data, or need to get data
		if(!dataExist){
			SharedPreferences paymentUIMethod = act.getSharedPreferences("ITEM_PAYMENTUI_METHOD", 
					Context.MODE_PRIVATE);
			String json = paymentUIMethod.getString("PAYMENT_JSON", null);
			Log.i("payment", "product json:"+json);
			//Check if there are data stored
			if(json==null){
				Toast.makeText(act, MText.getText("Please Wait..."), Toast.LENGTH_SHORT).show();
				//Send request to back-end for the payment UI info
				mDorrara.getPaymentUIInfo(this);
				return;
			}else{
				try {
					channelNames = new ArrayList<String>();
					JSONObject obj = new JSONObject(json);
					channels = obj.optJSONArray("channels");
					//Set the channelList
					uiPaymentList();
					
					if(channels!=null){
						for(int i=0; i<channels.length(); i++){
							String name = channels.getJSONObject(i).optString("name");
							// Channels named "ios" are left out of the names given to the dialog.
							if(!name.equals("ios")){
								channelNames.add(name);
							}
						}
					}
					Util.log("NAME", channelNames.toString());
				} catch (JSONException e) {
					// channelNames was created before parsing, so after an error it holds whatever
					// names were read, and the dialog below still opens.
					e.printStackTrace();
				}
			}
		}
		// channelNames is non-null only once a stored JSON has been read, in this call or an
		// earlier one.
		if(channelNames!=null&&!dialogShow){
			dataExist = true;
			//If the dialog is not shown
			dialogShow = true;
			//create a new dialog
			uiBuilder = new PaymentUIDialog(act, showRect, this, mDorrara, channelNames,
					userIdentity, itemId, consumable, serv, customId, listener);
			uiBuilder.show();
			setDismissOnTouchOutside(true);
			uiBuilder.showProductList("googlewallet");
		}
	}

	public void hideDialog() {
		if(uiBuilder!=null&&dialogShow){
			dialogShow = false;
			uiBuilder.dismiss();
		}
	}

	/**
	 * Dereferences uiBuilder, so it must not run before showDialog has built a dialog; showDialog
	 * calls it right after show().
	 */
	public void setDismissOnTouchOutside(boolean bool){
		uiBuilder.setDismissOnTouchOutside(bool);
	}

	public boolean isShow() {
		return dialogShow;
	}
	
	/**
	 * Overrides the flag checked by showDialog and hideDialog; left true, it stops showDialog from
	 * building another dialog.
	 */
	public void setDialogShow(boolean bool){
		dialogShow = bool;
	}
	
	/**
	 * Re-reads the stored JSON on its own, sets channelList and primes the googlewallet product
	 * cache; nothing happens when no JSON is stored.
	 */
	public void uiPaymentList(){
		SharedPreferences paymentUIMethod = act.getSharedPreferences("ITEM_PAYMENTUI_METHOD", 
				Context.MODE_PRIVATE);
		String json = paymentUIMethod.getString("PAYMENT_JSON", null);
		//Check if there are data stored
		if(json!=null){
			try {
				JSONObject object = new JSONObject(json);
				channelList = object.optJSONArray("channels");
				/* Load the product list of the google in-app billing channel,
				 * which holds multiple products under a single channel.
				 */
				productList=getChannels("googlewallet");
				if(productList!=null){
					getProducts("googlewallet");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the first channel whose "name" equals channelName, or null when channelList is unset
	 * or nothing matches.
	 */
	public JSONObject getChannels(String channelName)throws JSONException{
		if(channelList!=null)
			for(int i=0; i<channelList.length(); i++){
				JSONObject productList = channelList.getJSONObject(i);
				if(productList.optString("name").equals(channelName)){
					Util.log("JSON OBJ ITEM", productList.toString());
					return productList;
				}
			}
		return null;
	}
	
	/**
	 * For "googlewallet" and "sms", the new list is stored in the cache before it is filled, so
	 * the cache and the returned list are one object and the next call returns it directly; other
	 * names are rebuilt each call. For example, item {"productId":"p1","quantity":5} gives
	 * {productId=p1, gameItem=, quantity=5, description=}.
	 */
	public ArrayList<Map<String, String>> getProducts(String channelName) throws JSONException{
		ArrayList<Map<String, String>> products = new ArrayList<Map<String, String>>();
		//Product lists are cached per channel
		if(channelName.equals("googlewallet"))
			if(googleproducts != null){
				products = googleproducts;
				return products;
			}else{
				googleproducts=products;
			}
		else if(channelName.equals("sms"))
			if(smsproducts != null){
				products = smsproducts;
				return products;
			}else{
				smsproducts = products;
			}
		// Also overwrites the productList field with the requested channel.
		productList = getChannels(channelName);
		if(productList!=null){
			JSONArray jsonproduct = productList.optJSONArray("items");
			for(int i=0; i<jsonproduct.length(); i++){
				Map<String, String> product = new HashMap<String, String>();
				JSONObject currentProduct = jsonproduct.getJSONObject(i);
				for(String itemName : productInfoList){
					product.put(itemName, currentProduct.optString(itemName));
				}
				products.add(product);
			}
		}
		Util.log("NAME", products.toString());
		return products;
	}
	
	public String getDisplayName(){
		return displayName;
	}

	
}
