/*
 * Shows a fixed external page in a WebView with JavaScript and zoom enabled, starting at 60%
 * scale. Back, from either the on-screen button or the device key, steps back through the page
 * history. Once no history is left, back finishes the activity; home finishes it at once.
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class FacebookActivity extends Activity{

	private WebView mWebView;

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutweb);
		
		//activity_web


		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebViewClient(new DurexWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// setInitialScale takes a percentage, so 60 draws the page at 60% of its size.
		mWebView.setInitialScale(60);
		mWebView.loadUrl("https://www.facebook.com/durexlovesex?sk=wall");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true);	
		
		ImageView buttonBack = (ImageView)findViewById(R.id.topBarBack);
		buttonBack.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					goBack();
				} 
				return true;
			}
		});

		ImageView buttonHome = (ImageView)findViewById(R.id.topBarHome);
		buttonHome.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// Runs on every touch event, not only the press, and returns false.
					finalizar();
				return false;
			}
		});    
		      
		
		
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

        
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void finalizar(){
    	
		finish();
    }

	/**
	 * Web history comes first; the activity finishes only when the WebView has no page to go back
	 * to.
	 */
	void goBack(){
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			finalizar();
		
	}
	
    //android back button
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back follows the same path as the on-screen back button; other keys go on to the
		// default handling.
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
	}    

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	

	private void activitySiguiente(){
	}	

	
	
}
