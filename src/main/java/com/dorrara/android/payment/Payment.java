/*
 * A full-screen dialog that runs one web payment. The constructor signs the item, server and
 * return address, loads the channel's payment page, and watches the WebView for a navigation to
 * RETURN_URL. That navigation, or a load error, dismisses the dialog and reports to the listener,
 * while the player's back press reports a cancel. Callers only need to call show.
 */
package com.dorrara.android.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;

/**
 * The web payment of one channel: a dialog with a WebView on that channel's payment page of
 * Dorrara's server. The page ends by leading to RETURN_URL, with payment_sig when paid, else with
 * the error.
 */
public class Payment extends Dialog {

	public static final String CallBackType_Normal = "normal";
	public static final String RETURN_URL = "dorrara://payment";

	/**
	 * itemId, serv and the return address are signed with the secret key, as in the Google Play
	 * pre-post; snid and customId travel unsigned beside them.
	 */
	public Payment(Activity act, DorraraBase dorrara, String userIdentity, String paymentType, String itemId,
			String serv, String customId, final DorraraBase.DialogListener listener) {
		super(act, android.R.style.Theme_NoTitleBar);

		Bundle signedRequestParams = new Bundle();
		signedRequestParams.putString("itemId", itemId);
		signedRequestParams.putString("serv", serv);
		signedRequestParams.putString("returnUrl", RETURN_URL);
		// The base follows the static sandbox flag set by the latest DorraraBase, and the path is
		// the app id, then the channel, then payment.
		Uri.Builder url = Uri.parse(DorraraBase.paymentSandBox ? "https://sandbox-pay.example/" : "https://pay.example/")
				.buildUpon().appendPath(dorrara.getAppId()).appendPath(paymentType).appendPath("payment")
				.appendQueryParameter("snid", userIdentity)
				.appendQueryParameter("signedRequest", Util.generateSignedRequest(signedRequestParams, dorrara.getSecretKey()));
		if (customId != null)
			url.appendQueryParameter("customId", customId);

		WebView webView = new WebView(act);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other address loads normally inside the WebView.
				if (!url.startsWith(RETURN_URL))
					return false;
				dismiss();
				Uri answer = Uri.parse(url);
				String paymentSig = answer.getQueryParameter("payment_sig");
				// A missing payment_sig counts as a failure, and when the error parameter is also
				// absent the error type is null.
				if (paymentSig == null) {
					listener.onError(new DorraraError(answer.getQueryParameter("error")));
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("payment_sig", paymentSig);
					bundle.putString("callback_type", CallBackType_Normal);
					listener.onComplete(bundle);
				}
				// Returning true stops the WebView from trying to load the custom scheme itself.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dismiss();
				listener.onError(new DorraraError(description));
			}
		});
		// Only the player's closing (back) cancels; dismiss after an answer does not.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		setContentView(webView);
		// Loading starts in the constructor, before show, so the page may already be fetching
		// while the dialog is still off screen.
		webView.loadUrl(url.build().toString());
	}
}
