/*
 * Collects the payment channels and products cached in shared preferences and opens the payment
 * chooser with them. showDialog reads the cached JSON; when it is there, uiPaymentList fills the
 * Google Wallet and SMS product lists through getChannels and getProducts, and the channel names
 * are gathered. When it is not, a wait toast is shown and DorraraBase.getPaymentInfo is called
 * with this object. Once channel names exist, dataExist is set and later calls reuse them without
 * reading the preferences again.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOption {
	private Activity act;
	private String userIdentity;
	private String itemId;
	private String displayName;
	private DorraraBase.DialogListener listener;
	private DorraraBase mDorrara; 
	private JSONArray channels;
	private JSONArray channelList;
	private JSONObject productList;
	private ArrayList<String> channelNames; 
	private ArrayList<String> googleproducts;
	private ArrayList<String> googleProductdesc;
	private ArrayList<String> smsproducts;
	private ArrayList<String> smsProductdesc;
	
	private String serv = null;
	private String customId = null;
	private boolean dataExist;	
	/**
	 * consumable stays true; none of the constructors changes it.
	 */
	private boolean consumable = true;
	
	/**
	 * The constructors differ only in which of serv, customId and displayName they set; the others
	 * stay null.
	 */
	public PaymentOption(Activity act, DorraraBase mDorrara , String userIdentity , DorraraBase.DialogListener listener) {
		this.act = act;
		this.userIdentity = userIdentity;
		this.listener = listener;
		this.mDorrara = mDorrara;
		this.dataExist = false;
	}
	
	public PaymentOption(Activity act, DorraraBase mDorrara , String userIdentity , DorraraBase.DialogListener listener , String serv) {
		this.act = act;
		this.userIdentity = userIdentity;
		this.listener = listener;
		this.serv = serv;
		this.mDorrara = mDorrara;
		this.dataExist = false;
	}
	
	public PaymentOption(Activity act, DorraraBase mDorrara , String userIdentity , DorraraBase.DialogListener listener , String serv , String customId) {
		this.act = act;
		this.userIdentity = userIdentity;
		this.listener = listener;
		this.serv = serv;
		this.customId = customId;
		this.mDorrara = mDorrara;
		this.dataExist = false;
	}
	
	public PaymentOption(Activity act, DorraraBase mDorrara , String userIdentity , String displayname , DorraraBase.DialogListener listener) {
		this.act = act;
		this.userIdentity = userIdentity;
		this.listener = listener;
		this.mDorrara = mDorrara;
		this.displayName = displayname;
		this.dataExist = false;
	}
	
	public void showDialog() {
		if (!dataExist) {
			SharedPreferences sharedPref = act.getSharedPreferences("ITEM_PAYMENT_METHOD", Context.MODE_PRIVATE);
			String json = sharedPref.getString("PAYMENT_JSON", null);
			// uiPaymentList runs before the names are gathered, so the product lists are ready
			// when the chooser is built below.
			if (json != null) {
				uiPaymentList();			
				try {
					JSONObject obj = new JSONObject(json);
					channels = obj.optJSONArray("channels");
					
					
					channelNames = new ArrayList<String>();
					
					for (int i = 0; i < channels.length(); i++) 
					{
						JSONObject currentChannel = channels.getJSONObject(i);
						String name = currentChannel.optString("name");
						channelNames.add(name);
						Util.log("NAME", channelNames.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(act,  MText.getText("Please Wait..."), Toast.LENGTH_SHORT).show();
				mDorrara.getPaymentInfo(true, this);
			}
		}
		// channelNames is still null when the cache was empty, so on that call only the toast and
		// the request happen and no chooser is shown.
		if (channelNames != null) {
			dataExist = true;
			try {
				PaymentChooserBuilder builder = new PaymentChooserBuilder(act, mDorrara , channelNames , googleproducts ,googleProductdesc, smsproducts, smsProductdesc, userIdentity , itemId ,consumable , serv , customId , listener);
				builder.show();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
	
	public void uiPaymentList() {
		SharedPreferences sharedPref = act.getSharedPreferences("ITEM_PAYMENT_METHOD", Context.MODE_PRIVATE);
		String json = sharedPref.getString("PAYMENT_JSON", null);
		if (json != null) {
			try {
				channelList = new JSONObject(json).optJSONArray("channels");
				
				// getChannels sets the field productList, which getProducts then reads, so each
				// pair must stay in this order; the sms lookup replaces the googlewallet result.
				productList = getChannels("googlewallet");
				if (productList != null) {
					getProducts("googlewallet");
				}
				
				productList = getChannels("sms");
				if (productList != null) {
					getProducts("sms");
				}
					
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(act,  MText.getText("Please Wait..."), Toast.LENGTH_SHORT).show();
			mDorrara.getPaymentInfo(true, this);
		}
	}
	
	/**
	 * Returns the first channel whose name equals channelName, or null when nothing matches or the
	 * list has not been loaded.
	 */
	public JSONObject getChannels(String channelName) throws JSONException
	{	
		if(channelList != null){
			JSONObject productList;
			for(int i = 0; i < channelList.length(); i++)
			{
				productList = channelList.getJSONObject(i);		
				if (productList.optString("name").equals(channelName))
				{
					Util.log("JSON OBJ ITEM" , productList.toString());
					return productList;
				}	
			}	
		}
		return null;
	}
	
	/**
	 * Reads the items of the channel last stored in productList and builds two parallel lists, ids
	 * and descriptions, at matching indices; items [{id:a,description:x},{id:b}] give [a,b] and
	 * [x,""], since optString returns an empty string for a missing key. The lists are stored in
	 * the Google or SMS fields before they are filled; for any other channel name they are built
	 * and then dropped. The method always returns null.
	 */
	public ArrayList<String> getProducts(String aChannel) throws JSONException
	{
		
		JSONArray product;
	
		product = productList.optJSONArray("items");
		ArrayList<String> products = new ArrayList<String>();
		ArrayList<String> productdesc = new ArrayList<String>();
		
		if(aChannel.equals("googlewallet")) {
			googleproducts = products;
			googleProductdesc = productdesc;
		} else if (aChannel.equals("sms")) {
			smsproducts = products;
			smsProductdesc = productdesc;
			
		}
		
		String id;
		
		for(int i = 0; i < product.length(); i++)
		{
			id = product.getJSONObject(i).optString("id");
			products.add(id);
		}
		Util.log("NAME", products.toString());
		
		for(int i = 0; i < product.length(); i++)
		{
			String description;
			description = product.getJSONObject(i).optString("description");
			productdesc.add(description);
		}
		
		return null;
	} 
	
	public String getDisplayName() {
		return displayName;
	}
}
