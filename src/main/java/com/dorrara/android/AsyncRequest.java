/*
 * Runs one HTTP request off the main thread. doInBackground turns every non-null string param into
 * a query parameter, reads the whole body as UTF-8, and hands the body or null to onPostExecute.
 * Callers override onPostExecute to handle the answer on the main thread.
 */
package com.dorrara.android;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request with the params in its query string. onPostExecute gets the response body,
 * or null when no answer came (no connection, or an error status).
 */
public class AsyncRequest extends AsyncTask<Void, Void, String> {

	private String url;
	private Util.Method method;
	private Bundle params;

	public AsyncRequest(String url, Util.Method method, Bundle params) {
		this.url = url;
		this.method = method;
		this.params = params;
	}

	@Override
	protected String doInBackground(Void... nothing) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// Only string values are sent, so a key whose value is missing or is not a String is
		// dropped.
		for (String key : params.keySet())
			if (params.getString(key) != null)
				builder.appendQueryParameter(key, params.getString(key));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
			// The enum's names are lower case, so get becomes GET.
			conn.setRequestMethod(method.name().toUpperCase());
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				// Any status of 400 or above gives null, the same as a failed connection, so
				// callers cannot tell the two apart.
				if (conn.getResponseCode() >= 400)
					return null;
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n = in.read(buf); n != -1; n = in.read(buf))
					body.write(buf, 0, n);
				in.close();
				return body.toString("UTF-8");
			} finally {
				// disconnect runs on every path, including the early null return and a failed
				// read.
				conn.disconnect();
			}
		} catch (IOException e) {
			// Failures are logged and turned into null, so nothing is thrown to the caller.
			Util.log("AsyncRequest", url + ": " + e);
			return null;
		}
	}
}
