package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Sign-in stand-in for the Facebook SDK's Facebook class: the SDK with these classes is served
 * only as an AAR needing a support library no registry here serves, and it signs in at Facebook.
 * Here authorize completes the sign-in at once with a token made on the spot, and request keeps
 * each post in memory and answers with an id it assigns.
 */
public class Facebook {

	private static final String TAG = "Facebook";

	/**
	 * A post received by request: the graph path, its parameters and the id it was given.
	 */
	public static class Post {
		public final String path;
		public final Bundle parameters;
		public final String id;

		Post(String path, Bundle parameters, String id) {
			this.path = path;
			this.parameters = parameters;
			this.id = id;
		}
	}

	/** Every post made through any instance, oldest first. */
	public static final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());

	private String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Signs in at once: makes a token that never expires and hands it to the listener.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		mAccessToken = "token-" + UUID.randomUUID();
		mAccessExpires = 0;
		Log.i(TAG, "authorize " + mAppId + " signed in");
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	/**
	 * Nothing to finish: authorize starts no activity.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public void logout(Context context) throws MalformedURLException, IOException {
		// This only clears the token, while the SDK's logout also asks the server to end the
		// session and returns its answer.
		mAccessToken = null;
		mAccessExpires = 0;
	}

	/**
	 * Keeps the post, logs it and answers as the graph does, with the id it assigns.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws MalformedURLException, IOException {
		String id;
		synchronized (posts) {
			// Ids count up from post_1 across all instances, since posts is static, and come from
			// the list's size rather than from a server.
			id = "post_" + (posts.size() + 1);
			posts.add(new Post(graphPath, new Bundle(parameters), id));
		}
		Log.i(TAG, httpMethod + " " + graphPath + " " + parameters + " -> " + id);
		return "{\"id\":\"" + id + "\"}";
	}
}
