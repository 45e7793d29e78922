/*
 * The central state of the SDK. It holds the app id, the secret key and the player's session in
 * private preferences, runs guest and Facebook logins against the server, and loads payment
 * channel lists before the payment screens show. Logins go through requestPlayer, which signs the
 * values, sends them and stores player_id and facebook_id from the reply; isSessionValid and
 * isGuest read those keys. handleActivityResult must be called from the Activity so that the
 * current billing helper or Facebook login gets its result. Server calls are AsyncTasks, so every
 * listener and onStored callback runs later on the main thread.
 */
package com.dorrara.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.dorrara.android.language.MText;
import com.dorrara.android.login.FacebookConnect;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;
import com.dorrara.android.payment.Payment;
import com.dorrara.android.payment.chooser.PaymentOption;
import com.dorrara.android.payment.ui.PaymentUI;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's centre: the app's keys, the player's session (kept in the "DORRARA_SESSION"
 * preferences, so it outlives the Activity), login and logout, and the requests to Dorrara's
 * server that the payment screens need.
 */
public class DorraraBase {

	/**
	 * This flag is static and every constructor overwrites it, so the last DorraraBase built
	 * decides sandbox mode for all of them, Payment's page address included.
	 */
	public static boolean paymentSandBox = false;

	private Activity mActivity;
	private String mAppId;
	private String mSecretKey;
	private String mBase64PublicKey;
	private SharedPreferences mSession;
	private FacebookConnect mFacebookConnect;
	private GooglePlayInAppBillingHelper mGooglePlayInAppBillingHelper;
	/**
	 * Holds the preferences names that have a channel request in flight, so duplicate loads can be
	 * dropped.
	 */
	private Set<String> loadingChannels = new HashSet<String>();

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onError(DorraraError error);

		public void onCancel();
	}

	/**
	 * appKey and publicKey are the game's settings on Dorrara's side; the SDK signs its requests
	 * with secretKey alone.
	 */
	public DorraraBase(Activity activity, String appId, String appKey, String secretKey, String publicKey,
			boolean sandbox, Locale locale) {
		mActivity = activity;
		mAppId = appId;
		mSecretKey = secretKey;
		paymentSandBox = sandbox;
		// The locale is global to MText, so setting it changes the texts on every SDK screen.
		MText.setLocale(locale);
		mSession = activity.getSharedPreferences("DORRARA_SESSION", Context.MODE_PRIVATE);
	}

	public String getAppId() {
		return mAppId;
	}

	public String getSecretKey() {
		return mSecretKey;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setBase64PublicKey(String base64PublicKey) {
		mBase64PublicKey = base64PublicKey;
	}

	public String getBase64PublicKey() {
		return mBase64PublicKey;
	}

	/**
	 * Keeps the purchase in progress, so that handleActivityResult reaches it; the one it replaces
	 * lets go of the billing service.
	 */
	public void setGooglePlayInAppBillingHelper(GooglePlayInAppBillingHelper helper) {
		if (mGooglePlayInAppBillingHelper != null)
			mGooglePlayInAppBillingHelper.dispose();
		mGooglePlayInAppBillingHelper = helper;
	}

	/**
	 * To be called from the game Activity's onActivityResult: the result goes to the Google Play
	 * purchase when it is that purchase's, else to the Facebook login.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper is asked first. A result it does not claim falls through to the
		// Facebook login, and the result is dropped when neither exists.
		if (mGooglePlayInAppBillingHelper != null
				&& mGooglePlayInAppBillingHelper.handleActivityResult(requestCode, resultCode, data))
			return;
		if (mFacebookConnect != null)
			mFacebookConnect.handleActivityResult(requestCode, resultCode, data);
	}

	public boolean isSessionValid() {
		return getPlayerId() != null;
	}

	public boolean isGuest() {
		// A missing or empty facebook_id counts as a guest, and that includes the case where no
		// one is logged in.
		return mSession.getString("facebook_id", "").length() == 0;
	}

	public String getPlayerId() {
		return mSession.getString("player_id", null);
	}

	/**
	 * 1: Facebook login, 2: guest login, 3: bind Facebook to the current session. The listener
	 * gets the player's values, or the server's message.
	 */
	public void login(final int type, final DialogListener listener) {
		// Any type other than 2 is handled as a Facebook login; only type 3 adds the current
		// player id and uses the bind action.
		if (type == 2) {
			Bundle values = new Bundle();
			// The same stored device id is sent on every guest login from this install.
			values.putString("device_id", getDeviceId());
			requestPlayer("guest", values, listener);
			return;
		}
		// The new FacebookConnect replaces any earlier one, so handleActivityResult reaches only
		// the latest login.
		mFacebookConnect = new FacebookConnect(mActivity, this, new DialogListener() {
			@Override
			public void onComplete(Bundle facebook) {
				Bundle values = new Bundle();
				values.putString("facebook_id", facebook.getString("facebook_id"));
				values.putString("access_token", facebook.getString("access_token"));
				// The player id is read when Facebook answers, so the bind applies to whoever is
				// logged in at that moment.
				if (type == 3)
					values.putString("player_id", getPlayerId());
				requestPlayer(type == 3 ? "bind" : "facebook", values, listener);
			}

			@Override
			public void onError(DorraraError error) {
				listener.onError(error);
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		});
	}

	public void logout(DialogListener listener) {
		FacebookConnect.fbLogout();
		mFacebookConnect = null;
		// device_id is kept, so a later guest login sends the same id.
		mSession.edit().remove("player_id").remove("facebook_id").commit();
		// Completes at once with an empty Bundle, with no server call.
		listener.onComplete(new Bundle());
	}

	/**
	 * Fetches the channel list for PaymentOption, then shows its chooser when show is set.
	 */
	public void getPaymentInfo(final boolean show, final PaymentOption option) {
		loadChannels("ITEM_PAYMENT_METHOD", new Runnable() {
			@Override
			public void run() {
				if (show)
					option.showDialog();
			}
		});
	}

	public void getPaymentUIInfo(final PaymentUI paymentUI) {
		loadChannels("ITEM_PAYMENTUI_METHOD", new Runnable() {
			@Override
			public void run() {
				paymentUI.showDialog();
			}
		});
	}

	/**
	 * The web payment of one channel, in a dialog over its payment page.
	 */
	public void payment(String userIdentity, String paymentType, String itemId, String serv, String customId,
			DialogListener listener) {
		new Payment(mActivity, this, userIdentity, paymentType, itemId, serv, customId, listener).show();
	}

	private String serverUrl() {
		return (paymentSandBox ? "https://sandbox-pay.example/" : "https://pay.example/") + mAppId;
	}

	/**
	 * One guest player per device: the id is made once and kept across logouts.
	 */
	private String getDeviceId() {
		String deviceId = mSession.getString("device_id", null);
		if (deviceId == null) {
			// A random UUID is created on first use and committed at once, so it survives a
			// restart.
			deviceId = UUID.randomUUID().toString();
			mSession.edit().putString("device_id", deviceId).commit();
		}
		return deviceId;
	}

	private void requestPlayer(String action, Bundle values, final DialogListener listener) {
		Bundle params = new Bundle();
		// The values travel only inside the signed request; the query holds nothing else.
		params.putString("signedRequest", Util.generateSignedRequest(values, mSecretKey));
		new AsyncRequest(serverUrl() + "/user/" + action, Util.Method.get, params) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					listener.onError(new DorraraError(MText.getText("Network Problem! Please try again later!")));
					return;
				}
				try {
					JSONObject player = new JSONObject(result);
					// An error key in the reply takes precedence: its text is looked up as an
					// MText key, and the stored session is left as it was.
					if (player.has("error")) {
						listener.onError(new DorraraError(MText.getText(player.getString("error"))));
						return;
					}
					// optString gives an empty string when the reply has no facebook_id, which
					// isGuest then reads as a guest. getString throws when player_id is missing.
					mSession.edit().putString("player_id", player.getString("player_id"))
							.putString("facebook_id", player.optString("facebook_id")).commit();
					Bundle bundle = new Bundle();
					bundle.putString("player_id", getPlayerId());
					bundle.putString("facebook_id", player.optString("facebook_id"));
					listener.onComplete(bundle);
				} catch (JSONException e) {
					// This is also reached when player_id is missing from the reply.
					listener.onError(new DorraraError(MText.getText("Error in data, login again")));
				}
			}
		}.execute();
	}

	/**
	 * Stores the app's channels in the given preferences, under "PAYMENT_JSON", then runs
	 * onStored. PaymentOption asks twice on its first showDialog (uiPaymentList, then itself):
	 * one request serves both.
	 */
	private void loadChannels(final String preferences, final Runnable onStored) {
		// Set.add returns false when this preferences name is already loading, so the call returns
		// without its own request or callback.
		if (!loadingChannels.add(preferences))
			return;
		new AsyncRequest(serverUrl() + "/channels", Util.Method.get, new Bundle()) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The name is cleared before the result is checked, so a failed load can be
				// started again.
				loadingChannels.remove(preferences);
				if (result == null) {
					Toast.makeText(mActivity, MText.getText("Network Problem! Please try again later!"),
							Toast.LENGTH_LONG).show();
					return;
				}
				// The body is stored raw, and whoever reads PAYMENT_JSON parses it.
				mActivity.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit()
						.putString("PAYMENT_JSON", result).commit();
				onStored.run();
			}
		}.execute();
	}
}
