/*
 * Drives the Caliente screens under Robolectric by dispatching synthetic touch events and then
 * checking which drawable resource each ImageView shows, read back by its resource entry name. The
 * helpers build taps and drags, find a point inside the row layouts of a body, and count those
 * points. Every gesture helper idles the main looper afterwards, so work the views posted has run
 * before the assertions. The tests cover the three-page rules, the player configuration screen
 * that returns a player after six marks, the default female board, and a whole one-phone match
 * from the menu to the win, share and replay. The match test chains the activities by hand: it
 * reads each started-for-result intent from the shadow, builds the target activity with it and
 * feeds the result back with receiveResult.
 */
package es.jm.digimotions.durex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import es.jm.digimotions.durex.facebook.AndroidFacebookDurex;

@RunWith(RobolectricTestRunner.class)
public class CalienteTest {

	private static void touch(View v, int action, float x, float y) {
		// The event has zero down and event times and carries x and y unchanged, because
		// dispatching straight to a view applies no offset; it is recycled after dispatch because
		// obtain takes it from a pool.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * View.onTouchEvent posts the click to the message queue on ACTION_UP rather than calling the
	 * listener at once, so the looper must be idled before the caller asserts on the click's
	 * effect.
	 */
	public static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		touch(v, MotionEvent.ACTION_DOWN, 0, 0);
		touch(v, MotionEvent.ACTION_UP, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the tool button onto the centre of a point, in screen coordinates, as a finger does. */
	public static void drag(Activity a, int tool, ImageView punto) {
		// Idle first so layout has run; before that the point has no size or screen location.
		shadowOf(Looper.getMainLooper()).idle();
		int[] p = new int[2];
		punto.getLocationOnScreen(p);
		// A zero width means layout has not happened, and the drop would land on the point's
		// corner instead of its centre.
		assertTrue(punto.getWidth() > 0);
		// Example: a 40x40 point at screen (100, 300) gives a drop at (120, 320).
		float x = p[0] + punto.getWidth() / 2f, y = p[1] + punto.getHeight() / 2f;
		View v = a.findViewById(tool);
		// The finger starts 200 px below the target, so the move covers a real distance before the
		// drop at the centre.
		touch(v, MotionEvent.ACTION_DOWN, x, y + 200);
		touch(v, MotionEvent.ACTION_MOVE, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Point i of the rows inside the points layout llId, in layout order. */
	private static ImageView punto(Activity a, int llId, int i) {
		// Walks the rows in order and subtracts each row's size until i falls inside a row; with
		// rows of 4 and 5 points, i = 6 becomes 2 in the second row. An index beyond all rows
		// returns null.
		ViewGroup ll = (ViewGroup) a.findViewById(llId);
		for (int r = 0; r < ll.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) ll.getChildAt(r);
			if (i < row.getChildCount()) return (ImageView) row.getChildAt(i);
			i -= row.getChildCount();
		}
		return null;
	}

	/**
	 * Total number of points over all rows; the female board has 32.
	 */
	private static int cuenta(Activity a, int llId) {
		ViewGroup ll = (ViewGroup) a.findViewById(llId);
		int n = 0;
		for (int r = 0; r < ll.getChildCount(); r++) n += ((ViewGroup) ll.getChildAt(r)).getChildCount();
		return n;
	}

	/**
	 * Robolectric records the resource id each drawable was loaded from, and the test compares
	 * resource entry names instead of bitmaps; this needs a drawable that came from a resource.
	 */
	private static String res(Drawable d) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
	}

	private static String img(Activity a, int id) {
		return res(((ImageView) a.findViewById(id)).getDrawable());
	}

	/**
	 * The tag is the point's id as the player stores it, parsed later with Integer.valueOf.
	 */
	private static String tag(ImageView p) {
		return p.getTag().toString();
	}

	@Test
	public void reglasTresPaginas() {
		CalienteActivity a = Robolectric.buildActivity(CalienteActivity.class).setup().get();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.topBarBack).getVisibility());
		// Play shows the play options, and the rules open from them inside the same activity.
		tap(a, R.id.botonJugar);
		tap(a, R.id.botonReglasJuego);
		View adelante = a.findViewById(R.id.botonAdelanteInstr), atras = a.findViewById(R.id.botonAtrasInstr);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.topBarHome).getVisibility());
		// Page 1 hides the back arrow, page 3 hides the forward arrow, and the text image changes
		// with the page.
		assertEquals("instrucciones_text_012x", img(a, R.id.instruccionesTxt));
		assertEquals(View.INVISIBLE, atras.getVisibility());
		tap(a, R.id.botonAdelanteInstr);
		assertEquals("instrucciones_text_022x", img(a, R.id.instruccionesTxt));
		assertEquals(View.VISIBLE, atras.getVisibility());
		tap(a, R.id.botonAdelanteInstr);
		assertEquals("instrucciones_text_032x", img(a, R.id.instruccionesTxt));
		assertEquals(View.INVISIBLE, adelante.getVisibility());
		tap(a, R.id.botonAtrasInstr);
		assertEquals("instrucciones_text_022x", img(a, R.id.instruccionesTxt));
		assertEquals(View.VISIBLE, adelante.getVisibility());
		tap(a, R.id.botonAtrasInstr);
		assertEquals("instrucciones_text_012x", img(a, R.id.instruccionesTxt));
		assertEquals(View.INVISIBLE, atras.getVisibility());
		tap(a, R.id.botonAdelanteInstr);
		tap(a, R.id.botonAdelanteInstr);
		// Closing from page 3 brings the play options back in the same activity: the offline
		// button returns, the rules text view leaves the hierarchy and the activity keeps running.
		tap(a, R.id.botonCerrarInstr);
		assertNotNull(a.findViewById(R.id.botonJugarOffline));
		assertNull(a.findViewById(R.id.instruccionesTxt));
		assertFalse(a.isFinishing());
		// closed on page 3 and opened again: it starts on page 1, and back from page 2 reaches it
		tap(a, R.id.botonReglasJuego);
		tap(a, R.id.botonAdelanteInstr);
		tap(a, R.id.botonAtrasInstr);
		assertEquals("instrucciones_text_012x", img(a, R.id.instruccionesTxt));
	}

	@Test
	public void configuracionDevuelveSeisMarcas() {
		CalienteJuegoUnTelefono juego = Robolectric.buildActivity(CalienteJuegoUnTelefono.class).setup().get();
		// The one-phone game asks for player 1's configuration as soon as it is set up; that same
		// intent is reused so the configuration screen gets the game's extras.
		Intent pedido = shadowOf(juego).getNextStartedActivityForResult().intent;
		CalienteJuegoConfiguracion c = Robolectric.buildActivity(CalienteJuegoConfiguracion.class, pedido).setup().get();
		assertEquals("texto_jugador12x", img(c, R.id.tituloNroJugador));
		// Choosing female swaps only that button's background to its selected variant; the male
		// button keeps its plain one.
		tap(c, R.id.imagenMujer);
		assertEquals("icono_seleccion_mujer_sel2x", res(c.findViewById(R.id.imagenMujer).getBackground()));
		assertEquals("icono_seleccion_hombre2x", res(c.findViewById(R.id.imagenHombre).getBackground()));
		tap(c, R.id.botonSiguienteJuego);
		assertEquals("silhueta_chica2x", img(c, R.id.imagenSilueta));
		assertEquals(32, cuenta(c, R.id.llPuntosMujer));
		// Seven points: six drops that count, and one more after the screen has finished.
		ImageView[] p = new ImageView[7];
		for (int i = 0; i < 7; i++) p[i] = punto(c, R.id.llPuntosMujer, i);

		// A counted drop paints the tool's small icon on the point and switches the tool's large
		// image to another variant.
		drag(c, R.id.imagenAcariciar, p[0]);
		assertEquals("small_icon_acariciar2x", res(p[0].getDrawable()));
		assertEquals("large_icon_acariciar_22x", img(c, R.id.imagenAcariciar));
		drag(c, R.id.imagenBesar, p[0]); // the point already holds a caress
		assertEquals("small_icon_acariciar2x", res(p[0].getDrawable()));
		assertEquals("large_icon_besar_32x", img(c, R.id.imagenBesar));
		drag(c, R.id.imagenAcariciar, p[1]);
		// With two caresses placed, this drop is refused: the point stays transparent and the
		// caress image keeps its variant.
		drag(c, R.id.imagenAcariciar, p[2]); // a third caress is not counted
		assertEquals("transparente2", res(p[2].getDrawable()));
		assertEquals("large_icon_acariciar_12x", img(c, R.id.imagenAcariciar));
		drag(c, R.id.imagenBesar, p[2]);
		drag(c, R.id.imagenBesar, p[3]);
		drag(c, R.id.imagenLamer, p[4]);
		// Five marks are not enough; the sixth finishes the activity with its result.
		assertFalse(c.isFinishing());
		drag(c, R.id.imagenLamer, p[5]);
		assertEquals("small_icon_lamer2x", res(p[5].getDrawable()));
		assertTrue(c.isFinishing());
		// Once the screen is finishing, a further drop paints nothing.
		drag(c, R.id.imagenBesar, p[6]); // seventh drop
		assertEquals("transparente2", res(p[6].getDrawable()));

		ShadowActivity s = shadowOf(c);
		// The result code is 1, not RESULT_OK, and the player travels in the "jugador" extra.
		assertEquals(1, s.getResultCode());
		CalienteJugador j = (CalienteJugador) s.getResultIntent().getExtras().get("jugador");
		assertEquals('f', j.getSexo());
		assertEquals(1, j.getNroJugador());
		assertEquals(6, j.puntosAsignados());
		// Points 0-1 hold caresses, 2-3 kisses and 4-5 licks, while point 6, dropped after
		// finishing, holds nothing, so all three checks are false for it.
		for (int i = 0; i < 7; i++) {
			Integer t = Integer.valueOf(tag(p[i]));
			assertEquals(i < 2, j.tieneCaricia(t));
			assertEquals(i == 2 || i == 3, j.tieneBeso(t));
			assertEquals(i == 4 || i == 5, j.tieneLamido(t));
		}
	}

	@Test
	public void sinSexoElegidoElTableroEsElDeMujerComoEnLosJuegos() {
		// The intent carries only the player number, so no sex is ever chosen before Next is
		// tapped.
		Intent pedido = new Intent(RuntimeEnvironment.getApplication(), CalienteJuegoConfiguracion.class).putExtra("nroJugador", 1);
		CalienteJuegoConfiguracion c = Robolectric.buildActivity(CalienteJuegoConfiguracion.class, pedido).setup().get();
		tap(c, R.id.botonSiguienteJuego);
		assertEquals("silhueta_chica2x", img(c, R.id.imagenSilueta));
		assertEquals(32, cuenta(c, R.id.llPuntosMujer));
	}

	/** Configures a player through the real screen: sex, then 2 caresses, 2 kisses, 2 licks on points 0..5. */
	private static Intent configurar(Intent pedido, int sexo, int ll) {
		CalienteJuegoConfiguracion c = Robolectric.buildActivity(CalienteJuegoConfiguracion.class, pedido).setup().get();
		tap(c, sexo);
		tap(c, R.id.botonSiguienteJuego);
		// The tools follow points 0..5, two of each kind; the sixth drop finishes the screen with
		// result code 1, which the caller hands to the game through receiveResult.
		int[] tools = { R.id.imagenAcariciar, R.id.imagenAcariciar, R.id.imagenBesar, R.id.imagenBesar, R.id.imagenLamer, R.id.imagenLamer };
		for (int i = 0; i < 6; i++) drag(c, tools[i], punto(c, ll, i));
		assertEquals(1, shadowOf(c).getResultCode());
		return shadowOf(c).getResultIntent();
	}

	private static void continuar(Activity g) {
		// Ending a turn takes two taps: the first switches the button from the next-player image
		// to the continue image, the second starts the next turn.
		tap(g, R.id.botonContinuar);
		tap(g, R.id.botonContinuar);
	}

	@Test
	public void partidaUnTelefonoHastaGanar() {
		CalienteActivity menu = Robolectric.buildActivity(CalienteActivity.class).setup().get();
		tap(menu, R.id.botonJugar);
		tap(menu, R.id.botonJugarOffline);
		// Offline play starts the one-phone game for result; the game is built from that intent.
		Intent i = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(CalienteJuegoUnTelefono.class.getName(), i.getComponent().getClassName());
		CalienteJuegoUnTelefono g = Robolectric.buildActivity(CalienteJuegoUnTelefono.class, i).setup().get();
		ShadowActivity sg = shadowOf(g);

		// Configuration is asked for player 1 first and, once that result arrives, for player 2
		// with nroJugador 2.
		Intent p1 = sg.getNextStartedActivityForResult().intent;
		sg.receiveResult(p1, 1, configurar(p1, R.id.imagenMujer, R.id.llPuntosMujer));
		Intent p2 = sg.getNextStartedActivityForResult().intent;
		assertEquals(2, p2.getIntExtra("nroJugador", 0));
		sg.receiveResult(p2, 1, configurar(p2, R.id.imagenHombre, R.id.llPuntosHombre));
		// A volume key is left to the system, and the game stays.
		assertFalse(g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(g.isFinishing());

		// Player 1 plays on player 2's male body: a hit with the hand on a caress point.
		assertEquals("title_turno_jugador_12x", img(g, R.id.tituloTurnoActual));
		assertEquals("silhueta_chico2x", img(g, R.id.imagenCuerpodeTurno));
		assertEquals(View.GONE, g.findViewById(R.id.llPuntosMujer).getVisibility());
		ImageView h0 = punto(g, R.id.llPuntosHombre, 0);
		// Player 2 marked male point 0 with a caress, so the hand hits: the point shows the caress
		// icon, the silhouette moves to its first-hit variant, and the hand is hidden until the
		// turn ends.
		drag(g, R.id.botonMano, h0);
		assertEquals("small_icon_acariciar2x", res(h0.getDrawable()));
		assertEquals("silhueta_chico_012x", img(g, R.id.imagenCuerpodeTurno));
		assertTrue(img(g, R.id.tituloTurnoActual).startsWith("tocado_"));
		assertEquals(View.VISIBLE, g.findViewById(R.id.botonContinuar).getVisibility());
		assertEquals(View.INVISIBLE, g.findViewById(R.id.botonMano).getVisibility());
		assertEquals("boton_siguiente_jugador2x", img(g, R.id.botonContinuar));
		tap(g, R.id.botonContinuar);
		assertEquals("boton_continuar2x", img(g, R.id.botonContinuar));
		assertTrue(img(g, R.id.tituloTurnoActual).startsWith("tocado_"));
		tap(g, R.id.botonContinuar);

		// Player 2's turn on player 1's female body: lips on a caress point is near (red).
		assertEquals("title_turno_jugador_22x", img(g, R.id.tituloTurnoActual));
		assertEquals("silhueta_chica2x", img(g, R.id.imagenCuerpodeTurno));
		assertEquals(View.GONE, g.findViewById(R.id.llPuntosHombre).getVisibility());
		assertEquals(View.VISIBLE, g.findViewById(R.id.botonMano).getVisibility());
		// Player 1 marked only points 0..5, so female point 20 is empty.
		ImageView m0 = punto(g, R.id.llPuntosMujer, 0), m20 = punto(g, R.id.llPuntosMujer, 20);
		// Lips on a point that holds a caress is a near result: the point turns red and the
		// silhouette stays the same, because nothing was hit.
		drag(g, R.id.botonBoca, m0);
		assertEquals("small_icon_caliente_caliente2x", res(m0.getDrawable()));
		assertTrue(img(g, R.id.tituloTurnoActual).startsWith("caliente_"));
		assertEquals("silhueta_chica2x", img(g, R.id.imagenCuerpodeTurno));
		tap(g, R.id.botonContinuar);
		// The near mark is cleared when the turn is ended.
		assertEquals("transparente2", res(m0.getDrawable()));
		tap(g, R.id.botonContinuar);

		// Player 1 again: the body keeps its level and hit; the touched point is refused, then a miss (blue).
		assertEquals("title_turno_jugador_12x", img(g, R.id.tituloTurnoActual));
		assertEquals("silhueta_chico_012x", img(g, R.id.imagenCuerpodeTurno));
		assertEquals("small_icon_acariciar2x", res(h0.getDrawable()));
		// Dropping on a point that was already hit is refused: the title stays the same and
		// continue stays hidden.
		drag(g, R.id.botonLengua, h0);
		assertEquals("title_turno_jugador_12x", img(g, R.id.tituloTurnoActual));
		assertEquals(View.INVISIBLE, g.findViewById(R.id.botonContinuar).getVisibility());
		ImageView h10 = punto(g, R.id.llPuntosHombre, 10);
		// Male point 10 is empty, so the tongue misses and the point turns blue.
		drag(g, R.id.botonLengua, h10);
		assertEquals("small_icon_frio_frio2x", res(h10.getDrawable()));
		assertTrue(img(g, R.id.tituloTurnoActual).startsWith("agua_"));
		continuar(g);

		// Player 1 hits the five remaining points, player 2 misses in between.
		int[] tools = { R.id.botonMano, R.id.botonBoca, R.id.botonBoca, R.id.botonLengua, R.id.botonLengua };
		for (int k = 0; k < 5; k++) {
			drag(g, R.id.botonMano, m20);
			continuar(g);
			drag(g, tools[k], punto(g, R.id.llPuntosHombre, k + 1));
			// After the sixth hit the loop does not end the turn; the single tap below moves on to
			// the win screen.
			if (k < 4) continuar(g);
		}
		// Six hits bring the silhouette to its sixth variant.
		assertEquals("silhueta_chico_062x", img(g, R.id.imagenCuerpodeTurno));
		tap(g, R.id.botonContinuar);
		assertEquals("ganaste_jugador_12x", img(g, R.id.imageView4));

		// Share opens the Facebook screen with the message and image, and closes the game.
		touch(g.findViewById(R.id.compartir), MotionEvent.ACTION_DOWN, 0, 0);
		Intent f = sg.getNextStartedActivityForResult().intent;
		assertEquals(AndroidFacebookDurex.class.getName(), f.getComponent().getClassName());
		assertTrue(f.getStringExtra("MSG").startsWith("Acabo de jugar a Caliente, Caliente"));
		assertEquals("http://www.share.example/app/caliente_caliente.png", f.getStringExtra("IMG"));
		assertEquals(Activity.RESULT_OK, sg.getResultCode());
		assertTrue(g.isFinishing());

		// Play again: the new game answers the game menu in this one's place.
		tap(g, R.id.botonVolverJugar);
		// The replay is read with getNextStartedActivity because a forwarded result cannot be
		// combined with a request code, so the new game is a plain start.
		Intent again = sg.getNextStartedActivity();
		assertEquals(CalienteJuegoUnTelefono.class.getName(), again.getComponent().getClassName());
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
	}
}
