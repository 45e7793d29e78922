/*
 * Carries one optional message from a failed login or payment to DialogListener.onError;
 * getErrorType returns null for an error built with the no-argument form.
 */
package com.dorrara.android;

/**
 * What went wrong in a login or payment, told to DialogListener.onError. The type is the server's
 * or the SDK's message; the no-argument form has none.
 */
public class DorraraError {

	private String errorType;

	public DorraraError() {
	}

	public DorraraError(String errorType) {
		this.errorType = errorType;
	}

	public String getErrorType() {
		return errorType;
	}
}
