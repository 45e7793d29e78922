/*
 * Static helpers shared across the SDK: pixel scaling, debug logging, MD5 hashing, and the
 * signed-request encoding that DorraraBase and Payment send to the server.
 */
package com.dorrara.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private static boolean debug = true;

	public enum Method {
		/**
		 * This is the only method, and AsyncRequest upper-cases its name for the request.
		 */
		get
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 7 dip at density 1.5 is 10.5,
		// which becomes 11.
		return (int) (dipValue * scale + 0.5f);
	}

	public static void log(String tag, String msg) {
		if (debug)
			Log.d(tag, msg);
	}

	public static boolean getDebug() {
		return debug;
	}

	/**
	 * 32 lower-case hex digits of the UTF-8 bytes' MD5.
	 */
	public static String md5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			// Signum 1 makes the digest read as a positive number, and %032x pads with the leading
			// zeros that a plain hex conversion would drop.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The values as a JSON object, sent as "signature.payload": both URL-safe base64, the
	 * signature an HMAC-SHA256 of the payload with the secret key, so the server can check that
	 * the app signed them.
	 */
	public static String generateSignedRequest(Bundle values, String secretKey) {
		try {
			JSONObject json = new JSONObject();
			for (String key : values.keySet())
				json.put(key, values.get(key));
			String payload = base64Url(json.toString().getBytes("UTF-8"));
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
			// The MAC is taken over the base64 payload text, not the raw JSON, so a checker must
			// verify it against the part after the dot exactly as received.
			return base64Url(mac.doFinal(payload.getBytes("UTF-8"))) + "." + payload;
		} catch (JSONException e) {
			// A JSON failure means a value that JSON cannot hold and is reported as a bad
			// argument; any other failure means a missing algorithm or charset.
			throw new IllegalArgumentException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String base64Url(byte[] data) {
		// The result is URL-safe, unpadded and on one line, so it can sit in a query parameter.
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
