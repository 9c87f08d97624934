package chatserver;

import java.io.PrintStream;

/**
 * Stand-in for the SMS gateway through which the chat's server sends the codes: it prints each SMS
 * instead of sending it.
 */
public class SmsGateway {

	private final PrintStream out;

	public SmsGateway(PrintStream out) {
		this.out = out;
	}

	public void send(String phone, String text) {
		out.println("SMS " + phone + ": " + text);
		out.flush();
	}
}
