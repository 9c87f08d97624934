/*
 * Callback that receives a finished HTTP response as a string.
 */
package es.jm.digimotions.durex;

public interface HttpResponseListener {
	public void hasFinishedResponse(String response);
}
