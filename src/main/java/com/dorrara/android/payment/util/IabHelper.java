/*
 * Connects to the Play billing service for one-time products and runs its steps in order.
 * startSetup binds the service, and the connection callback reports to the setup listener once the
 * support check answers. launchPurchaseFlow gets a buy PendingIntent from the service and starts
 * it from the given Activity. That Activity must pass its results to handleActivityResult, which
 * checks the signature, parses a Purchase and tells the purchase listener. consumeAsync calls the
 * service on a new thread and posts the outcome to the main looper. mService is set only by the
 * connection callback, so purchase and consume need a finished setup; only one purchase is pending
 * at a time, and dispose unbinds the service and drops every listener.
 */
package com.dorrara.android.payment.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Talks to Google Play's in-app billing service (version 3) for one-time ("inapp") products:
 * setup, purchase, signature check of the result, and consume.
 */
public class IabHelper {

	private static final String TAG = "IabHelper";
	/**
	 * Every service call passes this version together with the inapp type, so other item types are
	 * never requested.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	// Play response code
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	// IabHelper's own codes, all negative so they never clash with Play's
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int IABHELPER_SERVICE_UNAVAILABLE = -1007;

	private final Context mContext;
	/**
	 * Read only by verifySignature; a null or empty key makes every purchase fail verification.
	 */
	private final String mBase64PublicKey;
	private boolean mDebugLog = false;

	/**
	 * Set only in onServiceConnected and cleared on disconnect or dispose; launchPurchaseFlow
	 * dereferences it directly, so it must be connected before a purchase starts.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Held from bindService until the connection answers; finishSetup clears it, so the listener
	 * fires at most once.
	 */
	private OnIabSetupFinishedListener mSetupListener;

	// The purchase waiting for its activity result; mRequestCode is meaningful only while
	// mPurchaseListener is set.
	private int mRequestCode;
	/**
	 * Read only to name the item in the verification-failure message.
	 */
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept when there is one, so the helper does not hold on to the
		// Activity that created it.
		this.mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		this.mBase64PublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// The bind intent is exactly action + package: nothing else may be added to it.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");

		// Binding is tried only when some service answers the intent; otherwise the listener is
		// told before startSetup returns, and mSetupListener stays unset.
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			logDebug("no billing service on device");
			listener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}

		mSetupListener = listener;
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				logDebug("billing service connected");
				mService = IInAppBillingService.Stub.asInterface(binder);
				// The support check is a remote call made inside the connection callback; its
				// result, success or Play's own code, ends setup.
				finishSetup(checkBillingSupported());
			}

			public void onServiceDisconnected(ComponentName name) {
				logDebug("billing service disconnected");
				// Only the service reference is dropped and the connection stays bound, so dispose
				// still unbinds it.
				mService = null;
			}
		};

		// If bindService refuses, the connection is forgotten so dispose skips the unbind, and the
		// stored listener gets the failure right away.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			finishSetup(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	private IabResult checkBillingSupported() {
		try {
			int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
			// A nonzero Play code becomes the result code unchanged, so isSuccess is false for it.
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error checking for billing v3 support.");
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
		}
	}

	private void finishSetup(IabResult result) {
		logDebug("setup finished: " + result);
		// The listener is taken and cleared before the call, so a second finishSetup, for example
		// when Android reconnects the service, reports nothing.
		OnIabSetupFinishedListener listener = mSetupListener;
		mSetupListener = null;
		if (listener != null)
			listener.onIabSetupFinished(result);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			logDebug("getBuyIntent for sku " + sku);
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A bundle with no RESPONSE_CODE counts as OK here, as getResponseCode decides.
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The pending state is stored only after getBuyIntent succeeds and before the screen
			// starts, so the result that comes back for requestCode finds it.
			mRequestCode = requestCode;
			mPurchasingSku = sku;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Clearing the listener keeps a later handleActivityResult with the same request code
			// from reporting a purchase that never started.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	/**
	 * Returns false when the result is not for the pending purchase; otherwise the purchase
	 * listener gets the outcome and true is returned.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A matching request code with no pending listener, for example after dispose or a failed
		// launch, is left for the caller to handle.
		if (mPurchaseListener == null || requestCode != mRequestCode)
			return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		String sku = mPurchasingSku;
		// The pending purchase is cleared before any callback, so each branch below reports
		// exactly once and a listener may start the next purchase from inside its callback.
		mPurchaseListener = null;
		mPurchasingSku = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result."), null);
			return true;
		}

		// If the intent has no extras, getResponseCode returns OK, and the outcome then depends on
		// resultCode and on the extras read below.
		int response = getResponseCode(data.getExtras());
		logDebug("purchase result: resultCode " + resultCode + ", response " + response);

		// Example: RESULT_OK with response 7 takes the second branch and reports code 7;
		// RESULT_CANCELED reports -1005 whatever the response.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			// Only a purchase whose signature checks out with the app's public key is handed on.
			if (!verifySignature(purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + sku), null);
				return true;
			}
			Purchase purchase;
			try {
				// Parsing comes after verification, so a JSON error is reported only for data
				// whose signature checked out.
				purchase = new Purchase(purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/** SHA1withRSA check of signedData against the app's base64 X.509 RSA public key. */
	private boolean verifySignature(String signedData, String base64Signature) {
		// Empty input fails before any crypto work; a missing purchase-data or signature extra
		// reads as null and ends here.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64Signature) || TextUtils.isEmpty(mBase64PublicKey))
			return false;
		try {
			byte[] keyBytes = Base64.decode(mBase64PublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the UTF-8 bytes of the JSON exactly as received, which is why
			// Purchase keeps the original string.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(base64Signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Bad key, bad base64 or bad signature bytes: never a valid purchase.
			logDebug("signature check failed: " + e);
			return false;
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Service, package name and a main-looper Handler are captured on the caller's thread, so
		// a later dispose does not null the reference this thread uses, and the listener always
		// runs on the main thread.
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				// With no connection the listener is still called, later and on the main thread,
				// with -1007.
				if (service == null) {
					result = new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service not connected.");
				} else {
					try {
						logDebug("consuming sku " + purchase.getSku());
						int response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
						result = response == BILLING_RESPONSE_RESULT_OK
								? new IabResult(response, "Successful consume of sku " + purchase.getSku())
								: new IabResult(response, "Error consuming sku " + purchase.getSku());
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
					}
				}
				// The Runnable needs a final copy because result is assigned in several branches.
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	public void dispose() {
		logDebug("disposing");
		// Only a connection that bindService accepted is unbound; a second dispose skips the
		// unbind because the field is cleared.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mSetupListener = null;
		// With the purchase listener gone, a later handleActivityResult returns false.
		mPurchaseListener = null;
		mPurchasingSku = null;
	}

	// RESPONSE_CODE may come as an Integer or a Long; a missing one means OK.
	private static int getResponseCode(Bundle b) {
		// Example: an Integer 0 or a Long 1 gives 0 or 1, a String value gives -1002, and a null
		// bundle or a missing key gives 0.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		if (o == null)
			return BILLING_RESPONSE_RESULT_OK;
		if (o instanceof Number)
			return ((Number) o).intValue();
		return IABHELPER_BAD_RESPONSE;
	}

	private void logDebug(String msg) {
		// Nothing is logged unless enableDebugLogging(true) was called.
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
