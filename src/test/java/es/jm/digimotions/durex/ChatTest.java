/*
 * Exercises the chat's registration, deregistration and conversation screens over real HTTP
 * against a ChatServer listening on a free local port. The server's SMS gateway writes into an
 * in-memory stream, so the test can read the code that was sent. Requests run off the main thread,
 * so waitFor alternates between sleeping and advancing the main looper until a condition holds.
 * Each test gets a fresh server, and setUp points the static MiddleUrban.server at it, so every
 * activity in a test talks to that server.
 */
package es.jm.digimotions.durex;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import chatserver.ChatServer;
import chatserver.SmsGateway;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9-11: registering the phone, deleting the registration, chatting; against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * ME is this device's phone and OTHER its chat partner.
	 */
	static final String ME = "612345678", OTHER = "698765432";

	ChatServer server;
	ByteArrayOutputStream sms = new ByteArrayOutputStream();
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port, read back with getPort; the stream autoflushes
		// in UTF-8 so each SMS shows up in sms at once.
		server = new ChatServer(0, new SmsGateway(new PrintStream(sms, true, "UTF-8")));
		MiddleUrban.server = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void tearDown() {
		// Stops this test's server so its port is released before the next test creates another.
		server.stop();
	}

	static void touch(View v, int action) {
		// The event lands at (1, 1) with zero times; the chat buttons act on ACTION_DOWN alone.
		MotionEvent ev = MotionEvent.obtain(0, 0, action, 1, 1, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Runs the main looper, delayed tasks too, until done holds (requests run on their own threads). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 700 rounds of 20 ms sleep plus 100 ms of looper time, so the wait gives up after
		// about 14 s of real time; the final assert turns a timeout into a failure.
		for (int n = 0; n < 700 && !done.getAsBoolean(); n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	static String dialog() {
		// This reads the message of the most recent AlertDialog, so a test sees whichever dialog
		// was shown last.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Chat line pos as the list shows it: "mine|theirs", an emoticon as img:<drawable>. */
	static String shown(ListView list, int pos) {
		// A null convertView makes the adapter inflate a fresh row, so the check never depends on
		// a recycled view.
		View v = list.getAdapter().getView(pos, null, list);
		return side(v, R.id.line1, R.id.img1) + "|" + side(v, R.id.line2, R.id.img2);
	}

	private static String side(View v, int line, int img) {
		TextView t = v.findViewById(line);
		ImageView i = v.findViewById(img);
		// A visible emoticon wins over the text; when both are hidden the side reads as "".
		if (i.getVisibility() == View.VISIBLE) {
			return "img:" + v.getResources().getResourceEntryName(shadowOf(i.getDrawable()).getCreatedFromResId());
		}
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	@Test
	public void registersThePhoneWithTheCodeSentBySms() throws Exception {
		ChatAjustesActivity a = Robolectric.buildActivity(ChatAjustesActivity.class).setup().get();
		EditText phone = a.findViewById(R.id.chatTelefono);
		// A number written with the 00 prefix is refused as invalid, while the + form below is
		// accepted.
		phone.setText("0034 512 345 678");
		touch(a.findViewById(R.id.chatEnviar), ACTION_DOWN);
		assertEquals("Introduzca un número de teléfono válido.", dialog());

		phone.setText("+34 612 345 678");
		touch(a.findViewById(R.id.chatEnviar), ACTION_DOWN);
		// The field is rewritten to the bare national number before sending.
		assertEquals(ME, phone.getText().toString());
		// While the code is on its way, the screen keeps answering.
		Thread.sleep(1000);
		assertTrue(sms.size() > 0);
		long start = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(System.currentTimeMillis() - start < 2000);
		waitFor(() -> a.findViewById(R.id.chatAleatorio) != null);
		assertTrue(sms.toString().startsWith("SMS " + ME + ":"));
		// The greedy leading .* with (?s) spans lines and leaves the last run of six digits in the
		// whole output as the code.
		String code = sms.toString().replaceAll("(?s).*(\\d{6}).*", "$1");

		EditText typed = a.findViewById(R.id.chatAleatorio);
		// A five-digit code is refused on the device, before any request.
		typed.setText("12345");
		touch(a.findViewById(R.id.chatAutorizar), ACTION_DOWN);
		assertEquals("Introduzca un número de autorización válido.", dialog());
		// Changing only the first digit, 1 to 2 and anything else to 1, gives a wrong code of the
		// right length, which the server rejects.
		typed.setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		touch(a.findViewById(R.id.chatAutorizar), ACTION_DOWN);
		waitFor(() -> dialog().equals("El código no es correcto."));
		assertFalse(server.phones.contains(ME));

		typed.setText(code);
		touch(a.findViewById(R.id.chatAutorizar), ACTION_DOWN);
		waitFor(() -> a.findViewById(R.id.chatRegistrado) != null);
		assertEquals(ME, ((EditText) a.findViewById(R.id.chatRegistrado)).getText().toString());
		assertTrue(server.phones.contains(ME));

		// The next start opens the registered screen directly.
		ChatAjustesActivity b = Robolectric.buildActivity(ChatAjustesActivity.class).setup().get();
		assertEquals(ME, ((EditText) b.findViewById(R.id.chatRegistrado)).getText().toString());
	}

	private static void confirmDeletionTwice(ChatAjustesActivity a) {
		// Deletion asks twice: two distinct dialogs, each confirmed with its positive button.
		touch(a.findViewById(R.id.chatBorrar), ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void deletesTheRegistrationAfterTwoConfirmations() throws Exception {
		Wallet w = new Wallet(app);
		// Writing the phone into the Wallet makes the device look registered without going through
		// the SMS flow.
		w.write(Wallet.PHONE, ME);
		ChatAjustesActivity a = Robolectric.buildActivity(ChatAjustesActivity.class).setup().get();

		// The server does not know the phone: its error is shown and the phone stays registered here.
		confirmDeletionTwice(a);
		waitFor(() -> dialog().equals("Este teléfono no está registrado."));
		assertEquals(ME, w.read(Wallet.PHONE));

		server.phones.add(ME);
		confirmDeletionTwice(a);
		// Once the server knows the phone, deletion goes back to the phone entry screen and clears
		// the phone on both sides, the Wallet to "".
		waitFor(() -> a.findViewById(R.id.chatTelefono) != null);
		assertFalse(server.phones.contains(ME));
		assertEquals("", w.read(Wallet.PHONE));
	}

	@Test
	public void showsTheConversationOldestFirstAndSendsTextAndEmoticon() throws Exception {
		new Wallet(app).write(Wallet.PHONE, ME);
		server.send(OTHER, ME, "hola");
		server.send(ME, OTHER, "qué tal");
		// A message between other numbers is stored on the server but must not appear in this
		// conversation.
		server.send(OTHER, "600000000", "no es de este chat");
		// The "{img:" prefix marks an emoticon, which the list shows as the drawable named after
		// it.
		server.send(OTHER, ME, "{img:beso");
		ActivityController<ChatChatearActivity> c = Robolectric.buildActivity(ChatChatearActivity.class,
				new Intent(app, ChatChatearActivity.class).putExtra("PHONE", OTHER)).setup();
		ChatChatearActivity a = c.get();
		ListView list = a.getListView();
		// The adapter count runs one above the lines checked: three conversation lines give 4, and
		// each sent line is inserted before that last row.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("|hola", shown(list, 0));
		assertEquals("qué tal|", shown(list, 1));
		assertEquals("|img:beso", shown(list, 2));

		((EditText) a.findViewById(R.id.chatText)).setText("adiós");
		touch(a.findViewById(R.id.chatEnviarmsg), ACTION_DOWN);
		// The server holds all five messages, including the one between other numbers.
		waitFor(() -> server.messages.size() == 5);
		assertEquals("adiós|", shown(list, 3));
		assertEquals(5, list.getAdapter().getCount());

		touch(a.findViewById(R.id.chatIcons), ACTION_DOWN);
		View panel = a.findViewById(R.id.llicons);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// An emoticon is sent on ACTION_UP of a panel icon, which is found by its tag.
		touch(panel.findViewWithTag("corazon"), ACTION_UP);
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals("img:corazon|", shown(list, 4));
		// Each stored message begins with sender, receiver and text; only those three fields are
		// compared.
		assertEquals("[" + ME + ", " + OTHER + ", {img:corazon]",
				java.util.Arrays.toString(java.util.Arrays.copyOf(server.messages.get(5), 3)));
		// Runs the activity's teardown before tearDown stops the server.
		c.pause().stop().destroy();
	}
}
