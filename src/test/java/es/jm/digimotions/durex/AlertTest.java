/*
 * Robolectric tests of the alert and notification screens against a local ChatServer. Each test
 * starts a fresh server, whose port is read back with getPort, points MiddleUrban at it and
 * registers ME in the Wallet; tearDown stops the server. The first test checks that OK on the
 * alert resets the unread count, cancels its notification and starts the chat, while cancel only
 * closes the alert. The second checks NotificationActivity in three cases: no registered phone, no
 * open chat, and a chat already open.
 */
package es.jm.digimotions.durex;

import static es.jm.digimotions.durex.ChatTest.ME;
import static es.jm.digimotions.durex.ChatTest.OTHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import chatserver.ChatServer;
import chatserver.SmsGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 12-13: a new message's alert and notification open the chat or switch the open one. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {

	/**
	 * A third phone, so that the open chat can be switched to a conversation other than OTHER's.
	 */
	static final String THIRD = "677777777";

	ChatServer server;
	Context app = RuntimeEnvironment.getApplication();
	Wallet w;

	@Before
	public void setUp() throws Exception {
		server = new ChatServer(0, new SmsGateway(System.out));
		// MiddleUrban.server is static, so each test points it at its own server before any
		// activity starts. The trailing slash is needed because actions are appended directly to
		// it.
		MiddleUrban.server = "http://127.0.0.1:" + server.getPort() + "/";
		w = new Wallet(app);
		// Registering ME makes MiddleUrban send ME as the own phone in chat requests.
		w.write(Wallet.PHONE, ME);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Intent extras(Class<?> c, String phone, int id) {
		// The extras mimic an incoming-message alert: modo 1, the notification id and the sender's
		// phone under PHONE.
		return new Intent(app, c).putExtra("modo", 1).putExtra("id", id).putExtra("PHONE", phone);
	}

	@Test
	public void okResetsTheCountCancelsTheNotificationAndOpensTheChat() throws Exception {
		// An unread count of 3 for OTHER, which must be back to 0 after OK.
		w.writeInt(OTHER, 3);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Notification 7 is posted first, so its cancellation by the alert with id 7 can be
		// observed.
		nm.notify(7, new Notification.Builder(app, "chat").setSmallIcon(R.drawable.icon).build());
		AlertActivity a = Robolectric.buildActivity(AlertActivity.class,
				extras(AlertActivity.class, OTHER, 7).putExtra("name", "Ana").putExtra("mensaje", "hola")).setup().get();
		// The shown text is built from the name and mensaje extras.
		assertEquals("Nuevo mensaje recibido:\n\nAna : hola", ((TextView) a.findViewById(R.id.mensaje)).getText().toString());

		a.findViewById(R.id.button_ok).performClick();
		Intent chat = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ChatChatearActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(OTHER, chat.getStringExtra("PHONE"));
		assertEquals(0, w.readInt(OTHER));
		assertNull(shadowOf(nm).getNotification(7));
		assertTrue(a.isFinishing());

		// A second alert, with id 8, checks that cancel finishes the screen without starting
		// anything.
		AlertActivity b = Robolectric.buildActivity(AlertActivity.class, extras(AlertActivity.class, OTHER, 8)).setup().get();
		b.findViewById(R.id.button_cancel).performClick();
		assertTrue(b.isFinishing());
		assertNull(shadowOf(b).getNextStartedActivityForResult());
	}

	@Test
	public void notificationOpensTheChatOrSwitchesTheOpenOne() throws Exception {
		// No phone registered here: nothing is opened.
		w.write(Wallet.PHONE, "");
		NotificationActivity none = Robolectric.buildActivity(NotificationActivity.class,
				extras(NotificationActivity.class, OTHER, 9)).create().get();
		assertNull(shadowOf(none).getNextStartedActivityForResult());
		assertTrue(none.isFinishing());
		// ME is registered again for the rest of the test.
		w.write(Wallet.PHONE, ME);

		// No chat open: it is started with the notification's phone.
		NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class,
				extras(NotificationActivity.class, OTHER, 9)).create().get();
		assertEquals(OTHER, shadowOf(n).getNextStartedActivityForResult().intent.getStringExtra("PHONE"));
		assertTrue(n.isFinishing());

		// Two conversations to ME are stored on the server, one from OTHER and one from THIRD.
		server.send(OTHER, ME, "hola");
		server.send(THIRD, ME, "soy otra");
		// setup runs the chat screen through create, start and resume, which starts loading
		// OTHER's conversation.
		ActivityController<ChatChatearActivity> c = Robolectric.buildActivity(ChatChatearActivity.class,
				new Intent(app, ChatChatearActivity.class).putExtra("PHONE", OTHER)).setup();
		ListView list = c.get().getListView();
		// The chat loads over HTTP on a worker thread, so the test polls until the adapter reports
		// two rows.
		ChatTest.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("|hola", ChatTest.shown(list, 0));

		// A chat open: it switches to the new phone, whose count is reset, and nothing else starts.
		w.writeInt(THIRD, 2);
		// With a chat open, the notification for THIRD starts nothing; the open chat reloads for
		// THIRD, and its static _phone is updated.
		n = Robolectric.buildActivity(NotificationActivity.class, extras(NotificationActivity.class, THIRD, 9)).create().get();
		assertNull(shadowOf(n).getNextStartedActivityForResult());
		assertEquals(0, w.readInt(THIRD));
		ChatTest.waitFor(() -> ChatTest.shown(list, 0).equals("|soy otra"));
		assertEquals(THIRD, ChatChatearActivity._phone);
		// The chat screen is taken through pause, stop and destroy, so that it does not outlive
		// this test.
		c.pause().stop().destroy();
	}
}
