package es.jm.digimotions.durex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import es.jm.digimotions.durex.facebook.AndroidFacebookDurex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SexoformaActivityTest {

	private static final int[] CELLS = { R.id.marcador1, R.id.marcador2, R.id.marcador3, R.id.marcador4,
			R.id.marcador5, R.id.marcador6 };
	private static final int[] ANSWERS = { R.id.preguntasButton1, R.id.preguntasButton2,
			R.id.preguntasButton3, R.id.preguntasButton4 };

	/** Touches the view, then lets its screen's slide (400 ms) finish as a user would. */
	static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String counter(Activity a) {
		StringBuilder s = new StringBuilder();
		for (int id : CELLS) {
			s.append(((TextView) a.findViewById(id)).getText());
		}
		return s.toString();
	}

	/** Waits for the counter thread until the six cells show the value. */
	private static void awaitCounter(Activity a, int value) throws InterruptedException {
		String expected = String.format("%06d", value);
		long end = System.currentTimeMillis() + 10000;
		while (!expected.equals(counter(a)) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(expected, counter(a));
	}

	/** The calories in the result sentence, once the counter has reached them. */
	private static int caloriesShown(Activity a) throws InterruptedException {
		String msg = ((TextView) a.findViewById(R.id.textMsgFacebook)).getText().toString();
		String start = a.getString(R.string.sexfuerzo_hasquemado1) + " ";
		assertTrue(msg, msg.startsWith(start));
		int calories = Integer.parseInt(msg.substring(start.length(), msg.indexOf(' ', start.length())));
		awaitCounter(a, calories);
		return calories;
	}

	private static int storedTotal() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
				.getInt("TOTAL", -1);
	}

	@Test
	public void wholeTestBurnsCaloriesOfTheScoreBandAndKeepsTheTotal() throws InterruptedException {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
				.putInt("TOTAL", 427).commit();
		SexoformaActivity a = Robolectric.buildActivity(SexoformaActivity.class).setup().get();
		tap(a, R.id.sexFormaButton1);
		assertEquals("000427", counter(a));

		tap(a, R.id.caloriasButton2);
		tap(a, R.id.calcButton1);
		TextView question = a.findViewById(R.id.mainLayout).findViewById(R.id.textEnunciado);
		assertEquals("¿Cuánto dura vuestro calentamiento?", question.getText().toString());
		int[] answers = { 1, 2, 3, 4, 4, 3, 2, 1 };
		for (int i = 0; i < answers.length; i++) {
			if (i == 7) {
				assertEquals("¿Cómo te sientes ahora?", question.getText().toString());
			}
			tap(a, ANSWERS[answers[i] - 1]);
		}
		// Score 20: 300 to 449 calories, counted up to on the result screen and added to the total.
		int calories = caloriesShown(a);
		String msg = ((TextView) a.findViewById(R.id.textMsgFacebook)).getText().toString();
		assertTrue(msg, calories >= 300 && calories <= 449);
		assertTrue(msg, msg.endsWith(a.getString(R.string.sexfuerzo_hasquemado4)));
		assertEquals(427 + calories, storedTotal());

		// Sharing hands the sentence and image to the Facebook screen and shows the counter again.
		ShadowActivity shadow = shadowOf(a);
		tap(a, R.id.facebookButton1);
		ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
		assertEquals(AndroidFacebookDurex.class.getName(), share.intent.getComponent().getClassName());
		assertEquals(msg, share.intent.getStringExtra("MSG"));
		assertEquals("http://media.example/app/app_sexforma.png", share.intent.getStringExtra("IMG"));
		assertEquals(String.format("%06d", 427 + calories), counter(a));

		DurexActivity.TOTAL_CALORIAS = 0;
		SexoformaActivity next = Robolectric.buildActivity(SexoformaActivity.class).setup().get();
		tap(next, R.id.sexFormaButton1);
		assertEquals(String.format("%06d", 427 + calories), counter(next));
	}

	@Test
	public void scoreBandsChangeAtTheirLimitsAndEachTestStartsFromZero() throws InterruptedException {
		SexoformaActivity a = Robolectric.buildActivity(SexoformaActivity.class).setup().get();
		tap(a, R.id.sexFormaButton1);
		// Scores 13, 14, 19, 20, 25 and 26.
		int[][] tests = { { 1, 1, 1, 1, 1, 2, 2, 4 }, { 1, 1, 1, 1, 1, 1, 4, 4 }, { 2, 2, 2, 2, 2, 2, 3, 4 },
				{ 2, 2, 2, 2, 3, 3, 3, 3 }, { 3, 3, 3, 3, 3, 3, 3, 4 }, { 4, 4, 4, 4, 2, 2, 3, 3 } };
		int[] lowest = { 100, 150, 150, 300, 300, 450 };
		int total = 0;
		for (int i = 0; i < tests.length; i++) {
			tap(a, R.id.caloriasButton2);
			tap(a, R.id.calcButton1);
			for (int answer : tests[i]) {
				tap(a, ANSWERS[answer - 1]);
			}
			int calories = caloriesShown(a);
			int width = lowest[i] == 100 ? 50 : 150;
			assertTrue("score test " + i + ": " + calories, calories >= lowest[i] && calories < lowest[i] + width);
			total += calories;
			assertEquals(total, storedTotal());
			tap(a, R.id.topBarBack);
			assertEquals(String.format("%06d", total), counter(a));
		}
	}

	@Test
	public void backStepsToThePreviousScreenAndHomeCancels() {
		SexoformaActivity a = Robolectric.buildActivity(SexoformaActivity.class).setup().get();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.topBarBack).getVisibility());
		tap(a, R.id.sexFormaButton1);
		tap(a, R.id.topBarBack);
		assertNotNull(a.findViewById(R.id.sexFormaButton1));

		tap(a, R.id.sexFormaButton1);
		tap(a, R.id.caloriasButton2);
		tap(a, R.id.topBarBack);
		assertNotNull(a.findViewById(R.id.caloriasButton2));

		// From any question back goes to the intro, and starting again asks the first question.
		tap(a, R.id.caloriasButton2);
		tap(a, R.id.calcButton1);
		tap(a, R.id.preguntasButton1);
		tap(a, R.id.preguntasButton1);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(a.findViewById(R.id.calcButton1));
		tap(a, R.id.calcButton1);
		assertEquals("¿Cuánto dura vuestro calentamiento?",
				((TextView) a.findViewById(R.id.mainLayout).findViewById(R.id.textEnunciado)).getText().toString());

		tap(a, R.id.topBarBack);
		tap(a, R.id.topBarBack);
		tap(a, R.id.topBarBack);
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		SexoformaActivity b = Robolectric.buildActivity(SexoformaActivity.class).setup().get();
		tap(b, R.id.sexFormaButton1);
		tap(b, R.id.topBarHome);
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
	}
}
