/*
 * Talks to the chat server over HTTP. Each public call names a server action and its form fields;
 * requestJ wraps the caller's listener so the reply is parsed as JSON, and request does the POST
 * on a new thread. The static server and prefs are read at each call, and the calls that act for
 * the own phone take its number from prefs at that moment. Calls run in parallel with no order
 * between them, and replies arrive off the main thread.
 */
package es.jm.digimotions.durex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Client of the chat's server. Each call is one POST to server + its action, made on its own
 * thread; the listener is called on that thread with the reply's JSON, or null when the server
 * can't be reached or answers no JSON.
 */
public class MiddleUrban {

	/** The app's preferences, set when the app starts: they hold the own registered phone. */
	public static Wallet prefs = null;

	/** The server's address, ending in "/": the string resource chat_server. */
	public static String server = null;

	/** Asks the server to send the phone a code by SMS. */
	public static void register_phoneJML(String phone, JSONResponseListener l) {
		requestJ("register_phone", l, "phone", phone);
	}

	/** Registers the phone with the code it got by SMS. */
	public static void auth_phoneL(String phone, String code, JSONResponseListener l) {
		requestJ("auth_phone", l, "phone", phone, "code", code);
	}

	/** Makes the server forget the phone. */
	public static void remover_phoneL(String phone, JSONResponseListener l) {
		requestJ("remove_phone", l, "phone", phone);
	}

	/**
	 * Variant with no listener: the request is still sent, but its reply is discarded.
	 */
	public static void remover_phone(String phone) {
		request("remove_phone", null, "phone", phone);
	}

	/** The conversation between the own phone and the other one, newest first. */
	public static void recuperar_chatL(String phone, JSONResponseListener l) {
		// The own phone is read from prefs when the call is made, on the caller's thread, so prefs
		// must already be set.
		requestJ("get_chat", l, "phone", prefs.read(Wallet.PHONE), "other", phone);
	}

	/** Sends a message from the own phone to the other one. */
	public static void send_toL(String phone, String message, JSONResponseListener l) {
		requestJ("send_to", l, "sender", prefs.read(Wallet.PHONE), "recipient", phone, "message", message);
	}

	private static void requestJ(String action, final JSONResponseListener l, String... params) {
		request(action, new HttpResponseListener() {
			public void hasFinishedResponse(String response) {
				// A null or non-JSON body makes the JSONObject constructor throw. jo then stays
				// null, and the listener is still called, so every request ends in exactly one
				// callback.
				JSONObject jo = null;
				try {
					jo = new JSONObject(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				l.hasFinishedJResponse(jo);
			}
		}, params);
	}

	// params holds names and values in turn; the listener gets the body, or null on any failure.
	private static void request(final String action, final HttpResponseListener l, final String... params) {
		new Thread() {
			public void run() {
				String body = null;
				try {
					StringBuilder form = new StringBuilder();
					// Fields are written as name=value joined by '&', and only the values are
					// URL-encoded: ("phone", "600", "code", "12 3") becomes phone=600&code=12+3.
					for (int n = 0; n < params.length; n += 2) {
						if (n > 0) form.append('&');
						form.append(params[n]).append('=').append(URLEncoder.encode(params[n + 1], "UTF-8"));
					}
					// The action is appended to server as it is, which is why server must end in
					// "/".
					HttpURLConnection con = (HttpURLConnection) new URL(server + action).openConnection();
					// Enabling output makes the connection send a POST, with the encoded form as
					// its body.
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = con.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// getInputStream throws on an HTTP error status, and the catch below then
					// leaves body null.
					InputStream in = con.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					// Reads until read returns -1 at the end of the stream. The whole body is
					// buffered before it is decoded, so a multibyte UTF-8 character split across
					// two chunks still decodes correctly.
					for (int r; (r = in.read(b)) > 0;) {
						buf.write(b, 0, r);
					}
					in.close();
					con.disconnect();
					body = buf.toString("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The listener runs on this worker thread, both after success and after failure.
				if (l != null) {
					l.hasFinishedResponse(body);
				}
			}
		}.start();
	}
}
