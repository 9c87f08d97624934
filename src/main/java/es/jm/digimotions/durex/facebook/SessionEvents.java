/*
 * Broadcasts sign-in and sign-out events. Listeners are kept in two process-wide lists, and each
 * on… method calls every listener registered when it starts, in the order they were added.
 */
package es.jm.digimotions.durex.facebook;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Tells every listener added of the session's sign-in and sign-out.
 */
public class SessionEvents {

	/**
	 * Duplicates are kept, so a listener added twice is told twice, and removeAuthListener removes
	 * only the first copy.
	 */
	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	// Each event walks a copy, so a listener may remove itself while it is told.
	public static void onLoginSuccess() {
		for (AuthListener listener : new ArrayList<AuthListener>(mAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	/**
	 * The error text is passed unchanged to every auth listener.
	 */
	public static void onLoginError(String error) {
		for (AuthListener listener : new ArrayList<AuthListener>(mAuthListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener l : new ArrayList<LogoutListener>(mLogoutListeners)) {
			l.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : new ArrayList<LogoutListener>(mLogoutListeners)) {
			l.onLogoutFinish();
		}
	}

	public static interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {

		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
