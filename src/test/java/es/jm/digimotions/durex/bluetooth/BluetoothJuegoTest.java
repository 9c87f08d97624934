package es.jm.digimotions.durex.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static es.jm.digimotions.durex.CalienteTest.drag;
import static es.jm.digimotions.durex.CalienteTest.tap;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import es.jm.digimotions.durex.CalienteActivity;
import es.jm.digimotions.durex.CalienteJuegoConfiguracion;
import es.jm.digimotions.durex.CalienteJuegoDosTelefonos;
import es.jm.digimotions.durex.R;

/** The other phone is played by the test over the shadow socket, one line of text per message. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJuegoTest {

	private BluetoothAdapter adapter;
	private BluetoothDevice otro;
	private ActivityController<BluetoothJuego> btc;
	private BluetoothJuego bt;
	private BluetoothSocket socket;

	@Before
	public void antes() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		otro = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(otro).setName("Otro");
		shadowOf(adapter).setBondedDevices(Collections.singleton(otro));
	}

	/** Point i, in layout order, of a points layout. */
	private static ImageView punto(View ll, int i) {
		ViewGroup g = (ViewGroup) ll;
		for (int r = 0; r < g.getChildCount(); r++) {
			ViewGroup fila = (ViewGroup) g.getChildAt(r);
			if (i < fila.getChildCount()) return (ImageView) fila.getChildAt(i);
			i -= fila.getChildCount();
		}
		return null;
	}

	private static String img(ImageView v) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
	}

	private static void esperar(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (c.getAsBoolean()) return;
			Thread.sleep(5);
		}
		fail("timeout");
	}

	/** The other phone sends. */
	private void escribir(String lineas) throws Exception {
		shadowOf(socket).getInputStreamFeeder().write(lineas.getBytes());
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	/** What this phone has sent so far. */
	private String leer() throws Exception {
		InputStream in = shadowOf(socket).getOutputStreamSink();
		byte[] b = new byte[in.available()];
		in.read(b);
		return new String(b);
	}

	/** Game menu, then Bluetooth, as a user goes. */
	private void abrir() {
		CalienteActivity menu = Robolectric.buildActivity(CalienteActivity.class).setup().get();
		tap(menu, R.id.botonJugar);
		tap(menu, R.id.botonJugarOnline);
		Intent i = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothJuego.class.getName(), i.getComponent().getClassName());
		btc = Robolectric.buildActivity(BluetoothJuego.class, i).setup();
		bt = btc.get();
	}

	/** Waits for the game to be started, as player nro, and starts it. */
	private CalienteJuegoDosTelefonos juego(int nro) throws Exception {
		esperar(() -> shadowOf(bt).peekNextStartedActivityForResult() != null);
		Intent i = shadowOf(bt).getNextStartedActivityForResult().intent;
		assertEquals(CalienteJuegoDosTelefonos.class.getName(), i.getComponent().getClassName());
		assertEquals(nro, i.getIntExtra("nroJugador", 0));
		return Robolectric.buildActivity(CalienteJuegoDosTelefonos.class, i).setup().get();
	}

	private static final int[] HERRAMIENTAS = { R.id.imagenAcariciar, R.id.imagenAcariciar, R.id.imagenBesar, R.id.imagenBesar, R.id.imagenLamer, R.id.imagenLamer };
	private static final String[] TIPOS = { "12", "12", "10", "10", "11", "11" };

	/** This phone's player configures as a woman: 2 caresses, 2 kisses, 2 licks on points 0..5. Checks what went out. */
	private void configurar(CalienteJuegoDosTelefonos g) throws Exception {
		Intent pedido = shadowOf(g).getNextStartedActivityForResult().intent;
		CalienteJuegoConfiguracion c = Robolectric.buildActivity(CalienteJuegoConfiguracion.class, pedido).setup().get();
		tap(c, R.id.imagenMujer);
		tap(c, R.id.botonSiguienteJuego);
		String esperado = "8 f\n";
		for (int i = 0; i < 6; i++) {
			ImageView p = punto(c.findViewById(R.id.llPuntosMujer), i);
			drag(c, HERRAMIENTAS[i], p);
			esperado += "7 " + TIPOS[i] + " " + p.getTag() + "\n";
		}
		assertEquals(esperado, leer());
		shadowOf(g).receiveResult(pedido, 1, shadowOf(c).getResultIntent());
	}

	/** The other phone's player configures as a man, marks on points 0..5 in the same order. */
	private void configurarOtro() throws Exception {
		View hombre = LayoutInflater.from(bt).inflate(R.layout.llpuntoshombre, null);
		String s = "8 m\n";
		for (int i = 0; i < 6; i++) s += "7 " + TIPOS[i] + " " + punto(hombre, i).getTag() + "\n";
		escribir(s);
	}

	@Test
	public void conectandoSoyJugador1() throws Exception {
		abrir();
		ListView emparejados = (ListView) bt.findViewById(R.id.paired_devices);
		assertEquals("Otro\n00:11:22:33:44:55", emparejados.getItemAtPosition(0));
		emparejados.performItemClick(emparejados.getChildAt(0), 0, 0);
		CalienteJuegoDosTelefonos g = juego(1);
		socket = otro.createRfcommSocketToServiceRecord(UUID.randomUUID());
		assertTrue(socket.isConnected());

		// This phone finishes configuring first: no board until the other phone has too.
		configurar(g);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(g.findViewById(R.id.botonContinuar));
		configurarOtro();
		esperar(() -> g.findViewById(R.id.botonContinuar) != null);
		ImageView cuerpo = (ImageView) g.findViewById(R.id.imagenCuerpodeTurno);
		assertEquals("title_turno_jugador_12x", img((ImageView) g.findViewById(R.id.tituloTurnoActual)));
		assertEquals("silhueta_chico2x", img(cuerpo));

		// My move hits the other's caress and goes out with continue.
		drag(g, R.id.botonMano, punto(g.findViewById(R.id.llPuntosHombre), 0));
		assertEquals("silhueta_chico_012x", img(cuerpo));
		tap(g, R.id.botonContinuar);
		assertEquals("9 0 manos\n", leer());
		assertEquals("title_turno_jugador_22x", img((ImageView) g.findViewById(R.id.tituloTurnoActual)));

		// The other's kiss on my point 2 (a kiss) reaches my board.
		escribir("9 2 labios\n");
		ImageView mio = punto(g.findViewById(R.id.llPuntosMujer), 2);
		esperar(() -> img(cuerpo).equals("silhueta_chica_012x"));
		assertEquals("small_icon_besar2x", img(mio));
		assertTrue(img((ImageView) g.findViewById(R.id.tituloTurnoActual)).startsWith("tocado_"));

		// The other phone won: I am told.
		escribir("10\n");
		esperar(() -> "Tu oponente ganó...".equals(ShadowToast.getTextOfLatestToast()));

		// Home in the game goes up through this screen, which closes the connection.
		tap(g, R.id.topBarHome);
		shadowOf(bt).receiveResult(new Intent(bt, CalienteJuegoDosTelefonos.class), shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		assertTrue(bt.isFinishing());
		assertEquals(0, shadowOf(bt).getResultCode());
		btc.pause().stop().destroy();
		assertFalse(socket.isConnected());
		// a one-phone game played next sends its configuration nowhere
		assertNull(CalienteJuegoDosTelefonos.getHandler());
	}

	@Test
	public void esperandoSoyJugador2YGano() throws Exception {
		abrir();
		BluetoothServerSocket servidor = ReflectionHelpers.getField(bt, "servidor");
		socket = shadowOf(servidor).deviceConnected(otro);
		CalienteJuegoDosTelefonos g = juego(2);

		// The other phone finishes configuring first; the board comes once mine is done too.
		configurarOtro();
		esperar(() -> CalienteJuegoDosTelefonos.jugador2.todosAsignados());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(g.findViewById(R.id.botonContinuar));
		configurar(g);
		esperar(() -> g.findViewById(R.id.botonContinuar) != null);
		ImageView titulo = (ImageView) g.findViewById(R.id.tituloTurnoActual);
		assertEquals("title_turno_jugador_12x", img(titulo));
		assertEquals("silhueta_chica2x", img((ImageView) g.findViewById(R.id.imagenCuerpodeTurno)));

		// Player 1 (the other phone) misses each time; I hit its six marks.
		int[] herramientas = { R.id.botonMano, R.id.botonMano, R.id.botonBoca, R.id.botonBoca, R.id.botonLengua, R.id.botonLengua };
		for (int k = 0; k < 6; k++) {
			escribir("9 20 manos\n");
			esperar(() -> img(titulo).startsWith("agua_"));
			tap(g, R.id.botonContinuar);
			assertEquals("title_turno_jugador_22x", img(titulo));
			drag(g, herramientas[k], punto(g.findViewById(R.id.llPuntosHombre), k));
			tap(g, R.id.botonContinuar);
		}
		assertEquals("9 0 manos\n9 1 manos\n9 2 labios\n9 3 labios\n9 4 lengua\n10\n", leer());
		assertEquals("ganaste_jugador_22x", img((ImageView) g.findViewById(R.id.imageView4)));
	}

	@Test
	public void bluetoothRechazadoYConexionFallida() throws Exception {
		shadowOf(adapter).setEnabled(false);
		BluetoothJuego b = Robolectric.buildActivity(BluetoothJuego.class).setup().get();
		Intent pedido = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, pedido.getAction());
		shadowOf(b).receiveResult(pedido, Activity.RESULT_CANCELED, null);
		assertEquals(b.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(b.isFinishing());

		// Accepted, the paired list comes; the other phone does not answer.
		bt = Robolectric.buildActivity(BluetoothJuego.class).setup().get();
		pedido = shadowOf(bt).getNextStartedActivityForResult().intent;
		shadowOf(bt).receiveResult(pedido, Activity.RESULT_OK, null);
		ListView emparejados = (ListView) bt.findViewById(R.id.paired_devices);
		esperar(() -> emparejados.getChildCount() == 1);
		otro.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		emparejados.performItemClick(emparejados.getChildAt(0), 0, 0);
		esperar(() -> bt.getString(R.string.not_connected).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(bt).getNextStartedActivityForResult());
		assertFalse(bt.isFinishing());
	}
}
