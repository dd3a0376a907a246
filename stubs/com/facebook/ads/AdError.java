/*
 * Stand-in for Audience Network's AdError: a code and a message.
 */
package com.facebook.ads;

public class AdError {
	public static final AdError INVALID_REQUEST = new AdError(1011, "Invalid request: no placement id");

	private final int fErrorCode;
	private final String fErrorMessage;

	public AdError(int errorCode, String errorMessage) {
		fErrorCode = errorCode;
		fErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return fErrorCode;
	}

	public String getErrorMessage() {
		return fErrorMessage;
	}
}
