/*
 * Holds a response code and a message that never change; success means code 0 only, so every
 * negative helper code and every nonzero Play code counts as failure.
 */
package com.dorrara.android.payment.util;

/**
 * Outcome of an in-app billing step: the Play response code (0 is success) or a negative code of
 * IabHelper's own, with a message for the user or the log.
 */
public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		this.mResponse = response;
		this.mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public String getMessage() {
		return mMessage;
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
