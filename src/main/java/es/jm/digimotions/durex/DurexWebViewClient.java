/*
 * Keeps link navigation inside the web view: each requested URL is loaded into the same view, and
 * returning true stops the system from handling the link itself.
 */
package es.jm.digimotions.durex;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the links of a page in the same web view instead of a browser.
 */
public class DurexWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
