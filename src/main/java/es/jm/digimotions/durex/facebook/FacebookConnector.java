/*
 * Wraps a Facebook SDK object for one activity. The constructor restores any saved session and
 * registers a listener with SessionEvents, so a successful login saves the session and a finished
 * logout clears it. login opens the authorize dialog only when no valid session exists, and its
 * dialog listener turns each outcome into a SessionEvents login success or error.
 * postMessageOnWall sends a synchronous feed request, which the shown caller runs on its own
 * thread. logout runs asynchronously and reports its finish back through the handler.
 */
package es.jm.digimotions.durex.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A connector class to Facebook.
 */
public class FacebookConnector {

	private static final String TAG = "FACEBOOK CONNECTOR";
	private Facebook facebook = null;
	private String[] permissions;
	/**
	 * A single instance acts as both the auth and the logout listener, registered once in the
	 * constructor.
	 */
	private SessionListener mSessionListener = new SessionListener();
	private Context context;
	private Handler mHandler;
	private Activity activity;

	/**
	 * Constructor
	 * 
	 * @param appId
	 *            Application ID as registered in Facebook.
	 * @param activity
	 *            Parent activity.
	 * @param context
	 *            Current ApplicationContext.
	 * @param permissions
	 *            Extended authentication permissions.
	 */
	public FacebookConnector(String appId, Activity activity, Context context,
			String[] permissions) {
		facebook = new Facebook(appId);

		Log.e(TAG, "-------------------------> CONNECTOR ");
		// The session is restored before anything else, so isSessionValid can already be true
		// after construction, and login then does nothing.
		SessionStore.restore(facebook, context);
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		this.context = context;
		this.permissions = permissions;
		// The Handler is bound to the thread that runs the constructor, which is where
		// LogoutRequestListener later delivers onLogoutFinish.
		mHandler = new Handler();
		this.activity = activity;
	}

	/**
	 * Initiate login
	 */
	public void login() {
		Log.e(TAG, "-------------------------> LOGIN ");
		if (!facebook.isSessionValid()) {
			Log.e(TAG, "-------------------------> LOGIN SESSION NOT VALID");
			facebook.authorize(this.activity, permissions, -1,
					new LoginDialogListener());
		}
	}

	public void logout() {
		Log.e(TAG, "-------------------------> LOGOUT ");
		// Listeners hear that logout has begun before the request is sent, but SessionStore is
		// cleared only when onLogoutFinish arrives.
		SessionEvents.onLogoutBegin();
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
		asyncRunner.logout(context, new LogoutRequestListener());
	}
	
	/**
	 * Without a valid session this only starts a login and returns, and the message is not posted.
	 * A failed request, or an answer that carries an error, is thrown to the caller.
	 */
	public void postMessageOnWall(String msg, String img) throws IOException, JSONException {
	    if (facebook.isSessionValid()) {
	    	Log.e(TAG, "-------------------------> POST WALL ");
	        Bundle parameters = new Bundle();
	        parameters.putString("picture", img);
	        parameters.putString("link", "http://www.samplebrand.example");
	        parameters.putString("name", "Sample Brand");
	        parameters.putString("type", "sport");
	        parameters.putString("description", msg);

	        try {
	            String response = facebook.request("me/feed", parameters,
	                    "POST");
	        	System.out.println(response);
	        	// A request can come back with an error in its JSON body instead of throwing, so a
	        	// body with an "error" key becomes an IOException; a body that is not JSON throws
	        	// JSONException straight to the caller.
	        	if (new JSONObject(response).has("error")) {
	        		throw new IOException(response);
	        	}
	        } catch (IOException e) {
	            e.printStackTrace();
	            // The same exception is rethrown after logging, so callers still see the failure.
	            throw e;
	        }
	    } else {
	        login();
	    }
	}

	public Facebook getFacebook() {
		return facebook;
	}

	/**
	 * A listener class for login (OAuth).
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			// onLoginSuccess reaches SessionListener, which saves the session, and any other
			// registered AuthListener, such as one waiting to post.
			SessionEvents.onLoginSuccess();
			Log.e(TAG, "-------------------------> DIALOG LISTENER  COMPLETE ");
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
			Log.e(TAG, "-------------------------> DIALOG LISTENER  FB ERROR "+error.getErrorCode()+" "+error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
			Log.e(TAG, "-------------------------> DIALOG LISTENER  ERROR ");
		}

		public void onCancel() {
			// A cancel is reported as a login error, so auth listeners receive it through
			// onAuthFail.
			SessionEvents.onLoginError("Action Canceled");
			Log.e(TAG, "-------------------------> DIALOG LISTENER  CANCEL ");
		}
	}

	/**
	 * Listener for various session events.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		public void onAuthSucceed() {
			Log.e(TAG, "-------------------------> SESSION LISTENER  ONAUTH SUCCED ");
			// Saving here lets a later constructor's SessionStore.restore reuse this session.
			SessionStore.save(facebook, context);
		}

		public void onAuthFail(String error) {
			Log.e(TAG, "-------------------------> SESSION LISTENER  ONAUTH FAIL ");
		}

		public void onLogoutBegin() {
			Log.e(TAG, "-------------------------> SESSION LISTENER  ONLOGOUT BEGIN ");
		}

		public void onLogoutFinish() {
			Log.e(TAG, "-------------------------> SESSION LISTENER  ONLOGOUT FINISH ");
			// Once cleared, a new connector finds nothing to restore and must log in again.
			SessionStore.clear(context);
		}
	}

	/**
	 * Listener for the async logout request; signals logout finish on the
	 * handler's thread.
	 */
	public class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, final Object state) {
			Log.e(TAG, "-------------------------> LOGOUT REQUEST LISTNER  ON COMPLETE ");
			mHandler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}
}
