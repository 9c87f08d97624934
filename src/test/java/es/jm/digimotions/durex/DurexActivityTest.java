/*
 * Checks the main menu: touching each of its six entries with a single ACTION_DOWN starts the
 * matching screen for result, and whichever result comes back, the menu stays open.
 */
package es.jm.digimotions.durex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DurexActivityTest {

	@Test
	public void eachMenuEntryOpensItsScreenAndComesBack() {
		DurexActivity menu = Robolectric.buildActivity(DurexActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(menu);
		int[] entries = { R.id.imageView01, R.id.imageView02, R.id.imageView03, R.id.imageView04,
				R.id.imageView05, R.id.imageView06 };
		Class<?>[] screens = { ChatAjustesActivity.class, EnjoyMainActivity.class, SexoformaActivity.class,
				CalienteActivity.class, FacebookActivity.class, ShopActivity.class };
		for (int i = 0; i < entries.length; i++) {
			// Current uptime keeps the event times in line with the system clock.
			long now = SystemClock.uptimeMillis();
			menu.findViewById(entries[i]).dispatchTouchEvent(
					MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			// Even entries return RESULT_OK and odd ones RESULT_CANCELED, so both results are
			// covered across the six entries.
			shadow.receiveResult(started.intent, i % 2 == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
			assertFalse(menu.isFinishing());
		}
	}
}
