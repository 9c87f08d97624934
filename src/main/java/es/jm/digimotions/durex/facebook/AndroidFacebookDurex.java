package es.jm.digimotions.durex.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Activity that posts the message and image passed as extras to the user's
 * Facebook wall.
 */
public class AndroidFacebookDurex extends Activity {
	private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
	private static final String FACEBOOK_PERMISSION = "publish_stream";
	private static final String TAG = "Sample Brand";
	/**
	 * Static, so the values stay after this activity finishes and carry into the next instance
	 * when it is started without extras.
	 */
	private static String MSG = "Mensaje de Sample Brand";
	private static String IMG = "";
	private FacebookConnector facebookConnector;
	// Handler used to run the notification on the UI thread
	private final Handler mFacebookHandler = new Handler();

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e(TAG, "-------------------------> CONECTOR");
		facebookConnector = new FacebookConnector(FACEBOOK_APPID, this,
				getApplicationContext(), new String[] { FACEBOOK_PERMISSION });
		// Bundle.getString returns null for a missing key, so extras without "MSG" or "IMG" set
		// that field to null rather than keeping the default.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			MSG = extras.getString("MSG");
			IMG = extras.getString("IMG");
		}
		Log.e(TAG, "-------------------------> PARAMS "+MSG+" "+IMG);
		
		// The logout is a blocking network request, so it runs off the UI thread. postMessage
		// follows it on the UI thread, so the session check there sees the state left by it.
		new Thread() {
			public void run() {
				clearCredentials();
				mFacebookHandler.post(new Runnable() {
					public void run() {
						postMessage();
					}
				});
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("FACEBOOK ONRESULT");
		// Forwards activity results to the SDK so that a login started by facebook.authorize can
		// finish.
		facebookConnector.getFacebook().authorizeCallback(requestCode,
				resultCode, data);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		updateLoginStatus();
	}

	public void updateLoginStatus() {
		Log.e(TAG, "-------------------------> UPDATE LOGIN STATUS ");
	}

	private String getFacebookMsg() {
		return MSG;
	}
	
	private String getFacebookImg() {
		return IMG;
	}
	
	/**
	 * Post message after authorizing (if required)
	 */

	public void postMessage() {
		if (facebookConnector.getFacebook().isSessionValid()) {
			postMessageInThread();
		} else {
			// On success the post goes ahead. On failure nothing is posted and the activity stays
			// open.
			SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
				public void onAuthSucceed() {
					Log.e(TAG, "-------------------------> AUTH SUCCED ");
					SessionEvents.removeAuthListener(this);
					postMessageInThread();
				}

				public void onAuthFail(String error) {
					Log.e(TAG, "-------------------------> AUTH FAIL ");
					SessionEvents.removeAuthListener(this);
				}
			};
			SessionEvents.addAuthListener(listener);
			Log.e(TAG, "-------------------------> LOGIN ");
			facebookConnector.login();
		}
	}

	/**
	 * Post message to Facebook as a different thread. Show toast after message
	 * is posted.
	 */
	private void postMessageInThread() {

		// The wall post is a blocking network request, so it runs off the UI thread. The toast and
		// finish are posted back through mFacebookHandler, which was created on the UI thread.
		Thread t = new Thread() {
			public void run() {
				try {
					facebookConnector.postMessageOnWall(getFacebookMsg(), getFacebookImg());
					mFacebookHandler.post(mUpdateFacebookNotification);
				} catch (Exception ex) {
					Log.e(TAG, "Error sending msg", ex);
				}
			}
		};
		t.start();
	}

	// Message to display after posting the message.
	final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), "Mensaje publicado en el muro !",
					Toast.LENGTH_LONG).show();
			finish();
		}
	};
	
	private void clearCredentials() {
        try {
        	Log.e(TAG, "-------------------------> CLEARING CREDENTIALS ");
        	// Errors here are only logged, and onCreate still goes on to postMessage.
        	facebookConnector.getFacebook().logout(getApplicationContext());
        	Log.e(TAG, "-------------------------> CLEARED ");
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	        Log.e(TAG, "-------------------------> ERROR MALFORMED URL CLEARING CREDENTIALS ");
	    } catch (IOException e) {
	        e.printStackTrace();
	        Log.e(TAG, "-------------------------> ERROR IOEXCEPTION CLEARING CREDENTIALS ");
	    }
	}
}
