/*
 * Serves as a base for Facebook SDK request listeners. An I/O failure is logged under the tag
 * Facebook with its stack trace, and subclasses supply the other callbacks the interface declares.
 */
package es.jm.digimotions.durex.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

import java.io.IOException;

/**
 * Request listener that logs a failed request; the answer is left to the subclass's onComplete.
 */
public abstract class BaseRequestListener implements RequestListener {

	public void onIOException(IOException e, final Object state) {
		Log.e("Facebook", e.getMessage(), e);
	}
}
