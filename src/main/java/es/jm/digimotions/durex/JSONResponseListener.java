/*
 * Single-method callback through which MiddleUrban hands back a parsed server reply; it runs on
 * the request's worker thread, not on the main thread.
 */
package es.jm.digimotions.durex;

import org.json.JSONObject;

/**
 * Callback that receives a finished response of the chat's server as JSON, or null when the server
 * could not be reached or answered no JSON.
 */
public interface JSONResponseListener {
	public void hasFinishedJResponse(JSONObject jo);
}
