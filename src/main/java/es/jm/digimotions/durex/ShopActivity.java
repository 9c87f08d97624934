/*
 * Shows a web shop page in a WebView inside a layout with a top bar. The back button and the
 * hardware back key step back through the WebView history, closing the activity once none is left.
 * The home button closes it at once, and analytics sessions are reported on resume and pause.
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class ShopActivity extends Activity {
	  private WebView mWebView;
	    private Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
	     setContentView(R.layout.layoutweb);
	    
	     WebView webview =   (WebView) findViewById(R.id.webview);
	     webview.loadUrl("http://www.shop.example/");
	     

	     
	     
	     
	     // The layout is set again, and this second WebView gets a client, JavaScript, a 60
	     // percent initial scale and zoom support before loading the same page.
	     setContentView(R.layout.layoutweb);
	        mWebView = (WebView) findViewById(R.id.webview);
	        mWebView.setWebViewClient(new DurexWebViewClient());
	        mWebView.getSettings().setJavaScriptEnabled(true);
	        mWebView.setInitialScale(60);
	        mWebView.loadUrl("http://www.shop.example/");
	        
	        WebSettings webSettings = mWebView.getSettings();
	        webSettings.setSupportZoom(true);

         ImageView buttonBack = (ImageView) findViewById(R.id.topBarBack);

       buttonBack.setOnTouchListener(new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
               	if(event.getAction()==MotionEvent.ACTION_DOWN){
                   	goBack();
               	}
                   return true;
               }
           });
       


          ImageView buttonHome = (ImageView) findViewById(R.id.topBarHome);
          
          // Finishes on any touch event, not only ACTION_DOWN, and returns false.
          buttonHome.setOnTouchListener(new View.OnTouchListener() {
         	 @Override
         	 public boolean onTouch(View v, MotionEvent event) {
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
     * Uses the WebView history first, so back moves between visited pages before leaving.
     */
    void goBack(){
    	 if(mWebView.canGoBack()) {
    		 mWebView.goBack();
    	 } else {
    		 finalizar();
    	 }

    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	goBack();
        }   
        // Back is consumed here after goBack; other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Any result but RESULT_OK for request 10002 closes this activity.
    	if(requestCode==10002){
        	if(resultCode!=Activity.RESULT_OK){
            	finalizar();
        	}
    	}
    	
    }

    private void activitySiguiente() {

		
		
	}

}
