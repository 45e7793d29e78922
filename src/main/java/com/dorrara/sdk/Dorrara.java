/*
 * Builds the base SDK object for one Activity by passing it fixed credentials, a public key, a
 * sandbox flag and a Chinese-language, Taiwan-region locale, then sets a second Base64 key once
 * the base constructor has finished.
 */
package com.dorrara.sdk;

import android.app.Activity;

import com.dorrara.android.DorraraBase;

import java.util.Locale;

public final class Dorrara extends DorraraBase
{
	private static String APP_ID = "YOUR_APP_ID";
	private static String APP_KEY = "YOUR_APP_KEY";
	private static String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * Only read when it is passed to the base constructor as its sandbox argument.
     */
    private static boolean PAYMENT_SANDBOX = false;
	private static String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsPP38TQi1c4pnNfI43BkhcfUiILvW+BaR1uazWiHqZxepw21NaP0rSmevG+mqk5pGe93Ile0VpHwXCUw9+dHIHIq4zsMTx4J6efFT1Wap5h4Yd4Zm5NZ5gkwGUVrjs3sd7eM1mHgc6EkrvbF7QbrKrpv3y0IIfhXfvIiqzk0jAT5Gdn9ueM0sgarFyl8YJ/qHo6d2f73skJMLbmCZGEi/vAPuKg72ylCcE+Cpk5q0XwwcnTm6bwo+bP6a0wuc3geLTfBaZ28FdoG+4+G613N6Ydlkqk8GdKYqF5g4FbppfJSN3JATCZaphc/ozAzaDo56Ffie6eHNgesdJzGZDFtzQIDAQAB";
	/**
	 * Kept apart from PUBLIC_KEY because it is not a constructor argument; it reaches the base
	 * only through setBase64PublicKey.
	 */
	private static String GOOGLE_BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjPyton8mcbgxnI+oMnte/KVKC1MPcH/gs2UR1YmgUAvIIiRzOhBrQDeDcnbVcLur0lUWu5rV9P23skZZ2A1q9q8kDh400evYYHi2dW/h2UBKatZWWC24y6PjCsH+w1cBZcdxxGKoqUs6QsCXsxwpknTdZAA28NCSlWBOFb/bkIwofKSq4MhckHLQAQMSfEBy2RLAH3cV9pTK+wSIXvMwbRalCP0KCVG/q/4UMpu1bNfbz7u0kz2IJT7qqVDFfZ+S8tvWjbhWrmn20ey14haimwJ0zDxzJZt84qCWC3dsakw5WNZ4PQid3OndnThCAuP6OsQmiKsZTMMeyr85FAfHhQIDAQAB";

	public Dorrara(Activity activity)
	{
	    super(activity, APP_ID, APP_KEY, SECRET_KEY, PUBLIC_KEY, PAYMENT_SANDBOX, new Locale("zh", "TW"));
	    // Runs after super returns, so the base object already holds the other credentials when
	    // this key is set.
	    setBase64PublicKey(GOOGLE_BASE64_PUBLIC_KEY);
	}
}
