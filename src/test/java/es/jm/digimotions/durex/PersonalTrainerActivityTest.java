/*
 * Tests the trainer reached from the calorie screen of the fitness test. The counter screen starts
 * the trainer menu for result, each of the three zone buttons starts the trainer with a TAG naming
 * the zone, and the trainer shows one position image per bar button. The tests also follow results
 * back up the chain: back returns RESULT_OK and closes only the trainer, while home returns
 * RESULT_CANCELED, and each parent that receives that result through receiveResult finishes with
 * the same code. The tap helper comes from SexoformaActivityTest.
 */
package es.jm.digimotions.durex;

import static es.jm.digimotions.durex.SexoformaActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PersonalTrainerActivityTest {

	/**
	 * Five bar buttons, one per position; zones with four positions leave the fifth unused.
	 */
	private static final int[] BAR = { R.id.pectoralesButonView1, R.id.pectoralesButonView2,
			R.id.pectoralesButonView3, R.id.pectoralesButonView4, R.id.pectoralesButonView5 };

	/** The counter screen of the calorie test, and the trainer menu it opens. */
	private static ShadowActivity.IntentForResult openTrainer(SexoformaActivity calories) {
		// The first tap reaches the calorie counter inside the same activity, and the second
		// starts the trainer menu.
		tap(calories, R.id.sexFormaButton1);
		tap(calories, R.id.caloriasButton1);
		ShadowActivity.IntentForResult started = shadowOf(calories).getNextStartedActivityForResult();
		assertEquals(PersonalTrainerMainActivity.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	/**
	 * Resource id of the large position image, compared directly with R.drawable ids.
	 */
	private static int image(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.posicionKama)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachZoneOpensItsBarWithItsPositions() {
		SexoformaActivity calories = Robolectric.buildActivity(SexoformaActivity.class).setup().get();
		PersonalTrainerMainActivity menu = Robolectric
				.buildActivity(PersonalTrainerMainActivity.class, openTrainer(calories).intent).setup().get();
		int[] zones = { R.id.cbpt1, R.id.cbpt2, R.id.cbpt3 };
		String[] tags = { "pectoral", "vientre", "gluteos" };
		int[][] positions = {
				{ R.drawable.posicion_carretilla2x, R.drawable.posicion_profunda2x, R.drawable.posicion_super2x,
						R.drawable.posicion_arco2x, R.drawable.posicion_varilla2x },
				{ R.drawable.posicion_cuchara2x, R.drawable.posicion_trapecio2x, R.drawable.posicion_catapulta2x,
						R.drawable.posicion_tijeras2x },
				{ R.drawable.posicion_amazona2x, R.drawable.posicion_union2x, R.drawable.posicion_medusa2x,
						R.drawable.posicion_butaca2x } };
		for (int z = 0; z < zones.length; z++) {
			tap(menu, zones[z]);
			Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
			assertEquals(PersonalTrainerActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(tags[z], intent.getStringExtra("TAG"));

			PersonalTrainerActivity trainer = Robolectric.buildActivity(PersonalTrainerActivity.class, intent)
					.setup().get();
			HorizontalScrollView hsv = trainer.findViewById(R.id.hsv);
			// The scroll view's single child holds one button per position: 5, 4 and 4 for the
			// three zones.
			assertEquals(positions[z].length, ((ViewGroup) hsv.getChildAt(0)).getChildCount());
			assertEquals(positions[z][0], image(trainer));
			// Going backwards makes every tap change the image, because the last position is
			// tapped first and position 0, shown on opening, is tapped last.
			for (int p = positions[z].length - 1; p >= 0; p--) {
				tap(trainer, BAR[p]);
				assertEquals("zone " + z + " position " + p, positions[z][p], image(trainer));
			}
		}
	}

	@Test
	public void backClosesOneScreenAndHomeClosesTheTrainerAndTheTest() {
		SexoformaActivity calories = Robolectric.buildActivity(SexoformaActivity.class).setup().get();
		ShadowActivity.IntentForResult toMenu = openTrainer(calories);
		PersonalTrainerMainActivity menu = Robolectric.buildActivity(PersonalTrainerMainActivity.class, toMenu.intent)
				.setup().get();

		tap(menu, R.id.cbpt2);
		ShadowActivity.IntentForResult toTrainer = shadowOf(menu).getNextStartedActivityForResult();
		PersonalTrainerActivity trainer = Robolectric.buildActivity(PersonalTrainerActivity.class, toTrainer.intent)
				.setup().get();
		tap(trainer, R.id.topBarBack);
		assertTrue(trainer.isFinishing());
		// Back finishes with RESULT_OK, and the menu stays open after receiving it.
		assertEquals(Activity.RESULT_OK, shadowOf(trainer).getResultCode());
		shadowOf(menu).receiveResult(toTrainer.intent, Activity.RESULT_OK, new Intent());
		assertFalse(menu.isFinishing());

		tap(menu, R.id.cbpt3);
		toTrainer = shadowOf(menu).getNextStartedActivityForResult();
		trainer = Robolectric.buildActivity(PersonalTrainerActivity.class, toTrainer.intent).setup().get();
		tap(trainer, R.id.topBarHome);
		// Home finishes with RESULT_CANCELED, which the menu passes on by finishing with the same
		// code.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(trainer).getResultCode());
		shadowOf(menu).receiveResult(toTrainer.intent, Activity.RESULT_CANCELED, new Intent());
		assertTrue(menu.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
		// The calorie screen closes only once it receives the canceled result itself.
		assertFalse(calories.isFinishing());
		shadowOf(calories).receiveResult(toMenu.intent, Activity.RESULT_CANCELED, new Intent());
		assertTrue(calories.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(calories).getResultCode());
	}
}
