/*
 * Works as the main menu: touching one of six images starts, for a result, the screen at the same
 * index of a parallel array. The activity also reports to the analytics agent on every resume and
 * pause.
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

/**
 * Launcher and main menu. Each of the six entries opens its screen; back or home from any of them
 * comes back here.
 */
public class DurexActivity extends Activity implements View.OnTouchListener {

	/** Calories burnt in all the tests so far; SexoformaActivity loads, adds to and saves it. */
	public static int TOTAL_CALORIAS = 0;

	/**
	 * BOTONES and PANTALLAS are parallel arrays: the button at index i opens the screen at index
	 * i, so both must keep the same length and order.
	 */
	private static final int[] BOTONES = { R.id.imageView01, R.id.imageView02, R.id.imageView03,
			R.id.imageView04, R.id.imageView05, R.id.imageView06 };
	private static final Class<?>[] PANTALLAS = { ChatAjustesActivity.class, EnjoyMainActivity.class,
			SexoformaActivity.class, CalienteActivity.class, FacebookActivity.class, ShopActivity.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);

		for (int id : BOTONES) {
			((ImageView) findViewById(id)).setOnTouchListener(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < BOTONES.length; i++) {
				if (v.getId() == BOTONES[i]) {
					// The request code is 10000 plus the index, so the third button, which opens
					// SexoformaActivity, uses 10002.
					startActivityForResult(new Intent(getBaseContext(), PANTALLAS[i]), 10000 + i);
				}
			}
		}
		// Every event is consumed, and the screen opens on the press itself, not on the release.
		return true;
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
