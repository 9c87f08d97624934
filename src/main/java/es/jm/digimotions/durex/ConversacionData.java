/*
 * Holds one chat row as two public strings that ConversacionAdapter shows side by side.
 */
package es.jm.digimotions.durex;

/**
 * One line of a chat: my message or the other's, the other one empty.
 */
public class ConversacionData {

	public String mio;
	public String otro;

	public ConversacionData(String mio, String otro) {
		this.mio = mio;
		this.otro = otro;
	}
}
