/*
 * Tests the tile grid and its detail screen. Tapping a tile starts the detail for result with
 * request code 10004 and a TAG extra such as "sensitivos_3", a group name followed by a slot
 * number. The detail shows a bar of eight thumbnail slots with the filled ones first and exactly
 * one selected, and its large image must match that slot; swipes and thumbnail touches move the
 * selection. The grid pans with drags and flings, which only move further when a frame is drawn,
 * so drawAfter idles the looper and then draws by hand. Back and home from the detail return
 * different results, and only home closes the grid as well.
 */
package es.jm.digimotions.durex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EnjoyTest {

	/**
	 * Eight slots; groups with fewer entries leave the last ones invisible.
	 */
	private static final int[] BAR = { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6,
			R.id.img7, R.id.img8 };

	private static void touch(View v, int action, float x, float y, long downTime, long time) {
		// Explicit down and event times let the views measure how fast a gesture moves.
		MotionEvent ev = MotionEvent.obtain(downTime, time, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, 5, 5, t, t);
		// Both events share one down time, so they form a single gesture, with the up 50 ms after
		// the down.
		touch(v, MotionEvent.ACTION_UP, 5, 5, t, t + 50);
	}

	/** A horizontal swipe on the large image from x to x + dx. */
	private static void swipe(Activity a, float x, float dx) {
		// The swipe stays at y = 50 and takes 40 ms: down, a move halfway at 20 ms, and the up at
		// the end.
		View v = a.findViewById(R.id.hparrilla);
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, 50, t, t);
		touch(v, MotionEvent.ACTION_MOVE, x + dx / 2, 50, t, t + 20);
		touch(v, MotionEvent.ACTION_UP, x + dx, 50, t, t + 40);
	}

	private static int drawable(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a tile of the grid and returns the detail screen it asks for. */
	private static ShadowActivity.IntentForResult openTile(EnjoyMainActivity grid, int tile) {
		tap(grid.findViewById(tile));
		ShadowActivity.IntentForResult started = shadowOf(grid).getNextStartedActivityForResult();
		assertEquals(EnjoyDurexActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(10004, started.requestCode);
		return started;
	}

	private static EnjoyDurexActivity detail(Intent intent) {
		return Robolectric.buildActivity(EnjoyDurexActivity.class, intent).setup().get();
	}

	/** Slot selected in the detail's bar, the only one showing a _sel thumbnail. */
	private static int selected(EnjoyDurexActivity d, String... names) {
		// Exactly one slot may carry the _sel name, and every other slot must show its plain
		// thumbnail.
		int sel = -1;
		for (int i = 0; i < names.length; i++) {
			String name = d.getResources().getResourceEntryName(drawable(d, BAR[i]));
			if (name.equals("thumbs_" + names[i] + "_sel2x")) {
				assertEquals(-1, sel);
				sel = i;
			} else
				assertEquals("thumbs_" + names[i] + "2x", name);
		}
		// The large image must be the selected entry's art; if no slot is selected, sel stays -1
		// and this lookup fails with an index exception.
		assertEquals(names[sel] + "2x", d.getResources().getResourceEntryName(drawable(d, R.id.posicionKama)));
		return sel;
	}

	@Test
	public void touchedTileOpensItsDetailAndTheOverlayFades() {
		EnjoyMainActivity grid = Robolectric.buildActivity(EnjoyMainActivity.class).setup().get();
		// showing the screen runs its frames, so the fade has ended and hidden the overlay
		assertEquals(View.INVISIBLE, grid.findViewById(R.id.llfadeout).getVisibility());

		Intent intent = openTile(grid, R.id.alfombra17).intent;
		// The number after the underscore is the slot, so "sensitivos_3" selects slot 3,
		// "real_feel".
		assertEquals("sensitivos_3", intent.getStringExtra("TAG"));
		assertEquals(grid.findViewById(R.id.alfombra17).getTag(), intent.getStringExtra("TAG"));
	}

	@Test
	public void detailSelectsTheTaggedSlotAndThumbnailsAndSwipesMoveIt() {
		EnjoyMainActivity grid = Robolectric.buildActivity(EnjoyMainActivity.class).setup().get();
		EnjoyDurexActivity d = detail(openTile(grid, R.id.alfombra17).intent);
		String[] names = { "frases_carinyo", "comfort", "contacto_total", "real_feel" };
		assertEquals(3, selected(d, names));
		for (int i = 4; i < 8; i++)
			assertEquals(View.INVISIBLE, d.findViewById(BAR[i]).getVisibility());

		// Going next from the last filled slot wraps around to slot 0.
		swipe(d, 250, -200); // finger to the left: next, skipping the four empty slots
		assertEquals(0, selected(d, names));
		swipe(d, 50, 200); // finger to the right: previous, skipping them again
		assertEquals(3, selected(d, names));
		// A 60 px swipe does not move the selection, while 200 px does.
		swipe(d, 150, -60); // too short to count
		assertEquals(3, selected(d, names));

		long t = SystemClock.uptimeMillis();
		// A thumbnail selects its slot on ACTION_DOWN alone.
		touch(d.findViewById(R.id.img2), MotionEvent.ACTION_DOWN, 5, 5, t, t);
		assertEquals(1, selected(d, names));
	}

	@Test
	public void everyTileNamesAFilledSlotWithItsArt() {
		EnjoyMainActivity grid = Robolectric.buildActivity(EnjoyMainActivity.class).setup().get();
		for (int n = 1; n <= 25; n++) {
			// Tiles alfombra01 to alfombra25 are found by name, with %02d zero-padding the number.
			int tile = grid.getResources().getIdentifier(String.format("alfombra%02d", n), "id", grid.getPackageName());
			String tag = (String) grid.findViewById(tile).getTag();
			EnjoyDurexActivity d = detail(openTile(grid, tile).intent);
			// Everything after the first underscore is the slot, e.g. "sensitivos_3" gives 3.
			int slot = Integer.parseInt(tag.substring(tag.indexOf("_") + 1));
			String thumb = d.getResources().getResourceEntryName(drawable(d, BAR[slot]));
			assertTrue(tag + " " + thumb, thumb.startsWith("thumbs_") && thumb.endsWith("_sel2x"));
			// substring(7, length - 6) strips "thumbs_" and "_sel2x": "thumbs_real_feel_sel2x"
			// becomes "real_feel", and adding "2x" gives the large image's name.
			assertEquals(tag, thumb.substring(7, thumb.length() - 6) + "2x",
					d.getResources().getResourceEntryName(drawable(d, R.id.posicionKama)));
		}
	}

	@Test
	public void homeFromDetailClosesBothScreensBackOnlyTheDetail() {
		EnjoyMainActivity grid = Robolectric.buildActivity(EnjoyMainActivity.class).setup().get();

		ShadowActivity.IntentForResult started = openTile(grid, R.id.alfombra04);
		EnjoyDurexActivity d = detail(started.intent);
		tap(d.findViewById(R.id.topBarBack));
		assertTrue(d.isFinishing());
		// The detail's own result code and intent are passed back unchanged, so the grid reacts
		// exactly to what back returned.
		shadowOf(grid).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertFalse(grid.isFinishing());

		started = openTile(grid, R.id.alfombra04);
		d = detail(started.intent);
		tap(d.findViewById(R.id.topBarHome));
		assertTrue(d.isFinishing());
		shadowOf(grid).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(grid.isFinishing());
	}

	@Test
	public void dragAndFlingPanTheGrid() {
		EnjoyMainActivity grid = Robolectric.buildActivity(EnjoyMainActivity.class).setup().get();
		// slayout scrolls vertically and hlayout horizontally; one drag on slayout moves both.
		View s = grid.findViewById(R.id.slayout), h = grid.findViewById(R.id.hlayout);
		long t = SystemClock.uptimeMillis();
		touch(s, MotionEvent.ACTION_DOWN, 150, 150, t, t);
		touch(s, MotionEvent.ACTION_MOVE, 120, 120, t, t + 10); // taken over by the scroll view
		touch(s, MotionEvent.ACTION_MOVE, 90, 90, t, t + 20); // first scroll only takes the origin
		touch(s, MotionEvent.ACTION_MOVE, 60, 60, t, t + 30);
		// Of the three 30 px moves only the last one scrolled, so both axes read 30.
		assertEquals(30, h.getScrollX());
		assertEquals(30, s.getScrollY());

		touch(s, MotionEvent.ACTION_UP, 30, 30, t, t + 40);
		assertNull(shadowOf(grid).getNextStartedActivity()); // a drag opens no tile
		assertEquals(30, h.getScrollX());
		// The up starts a fling that keeps going, so after 200 ms and a drawn frame both axes are
		// past 60.
		drawAfter(grid, 200);
		assertTrue(h.getScrollX() > 60);
		assertTrue(s.getScrollY() > 60);

		// A quick flick to the left from a tile, with the grid away from (0,0): it flings right only.
		h.scrollTo(100, 0);
		s.scrollTo(0, 120);
		t = SystemClock.uptimeMillis();
		touch(s, MotionEvent.ACTION_DOWN, 250, 300, t, t);
		for (int i = 1; i < 4; i++)
			touch(s, MotionEvent.ACTION_MOVE, 250 - 40 * i, 300, t, t + 20 * i);
		touch(s, MotionEvent.ACTION_UP, 90, 300, t, t + 80);
		assertEquals(140, h.getScrollX());
		drawAfter(grid, 200);
		assertTrue(h.getScrollX() > 200);
		// The finger never moved vertically, so the fling leaves Y at 120.
		assertEquals(120, s.getScrollY());
	}

	private static void drawAfter(Activity a, long ms) {
		// Scroll views advance a fling while they draw, so the looper time alone does not move
		// them; drawing the decor view into a bitmap of its own size supplies that frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		View root = a.getWindow().getDecorView(); // Robolectric draws no frames: draw one by hand
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
