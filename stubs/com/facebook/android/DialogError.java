package com.facebook.android;

/**
 * Sign-in stand-in for the Facebook SDK's DialogError (the SDK is served only as an AAR needing a
 * support library no registry here serves, and it signs in at Facebook): an error of the sign-in
 * dialog.
 */
public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
