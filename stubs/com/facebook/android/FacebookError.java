package com.facebook.android;

/**
 * Sign-in stand-in for the Facebook SDK's FacebookError (the SDK is served only as an AAR needing
 * a support library no registry here serves, and it signs in at Facebook): an error the service
 * answers, with its code.
 */
public class FacebookError extends RuntimeException {

	private int mErrorCode;

	public FacebookError(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
