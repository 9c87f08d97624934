package es.jm.digimotions.durex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopAndPageTest {

	private static void touch(Activity activity, int id) {
		long now = SystemClock.uptimeMillis();
		activity.findViewById(id).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	/** Robolectric's web view keeps no history by itself: enters the page last loaded, as the engine does. */
	private static void loaded(WebView webView) {
		shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
	}

	/** A link of the page, followed as the web view does: through its client. */
	private static void followLink(WebView webView, String url) {
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		loaded(webView);
	}

	@Test
	public void shopBackStepsThroughTheHistoryThenCloses() {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		WebView webView = (WebView) shop.findViewById(R.id.webview);
		assertEquals("http://www.shop.example/", shadowOf(webView).getLastLoadedUrl());
		loaded(webView);

		followLink(webView, "http://www.shop.example/productos");
		assertEquals("http://www.shop.example/productos", webView.getUrl());
		assertFalse(shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://www.shop.example/", webView.getUrl());
		assertFalse(shop.isFinishing());
		touch(shop, R.id.topBarBack);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void shopHomeClosesFromAnyPage() {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		followLink((WebView) shop.findViewById(R.id.webview), "http://www.shop.example/productos");
		touch(shop, R.id.topBarHome);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void pageBackStepsThroughTheHistoryThenCloses() {
		FacebookActivity page = Robolectric.buildActivity(FacebookActivity.class).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.webview);
		loaded(webView);
		String start = webView.getUrl();
		assertTrue(start.startsWith("https://"));

		followLink(webView, "https://www.page.example/fotos");
		touch(page, R.id.topBarBack);
		assertEquals(start, webView.getUrl());
		touch(page, R.id.topBarBack);
		assertTrue(page.isFinishing());
	}
}
