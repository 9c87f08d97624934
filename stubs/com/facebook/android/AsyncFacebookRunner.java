package com.facebook.android;

import android.content.Context;

import java.io.IOException;

/**
 * Sign-in stand-in for the Facebook SDK's AsyncFacebookRunner (the SDK is served only as an AAR
 * needing a support library no registry here serves, and it signs in at Facebook): logout runs
 * the stand-in Facebook's logout on its own thread and reports to the listener.
 */
public class AsyncFacebookRunner {

	private Facebook fb;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);
	}

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					fb.logout(context);
					// Always answers "true" here, while the SDK passes on the server's answer and
					// reports a failed logout as an error.
					listener.onComplete("true", null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}
}
