/*
 * Runs once per process, before any activity. It gives MiddleUrban the server address from a
 * string resource and a new Wallet as its prefs; if the Wallet constructor throws, the trace is
 * printed and prefs is not set.
 */
package es.jm.digimotions.durex;

import android.app.Application;

/**
 * The app's process. Sets up the chat's client for every entry point (the launcher, or a chat
 * screen opened by a message): the own registered phone from the app's preferences, and the
 * server's address from the setting chat_server.
 */
public class DurexApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MiddleUrban.server = getString(getResources().getIdentifier("chat_server", "string", getPackageName()));
		try {
			MiddleUrban.prefs = new Wallet(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
