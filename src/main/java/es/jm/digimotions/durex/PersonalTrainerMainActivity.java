/*
 * Main PersonalTrainer menu, offering three body zones as image buttons. Touching a zone reads the
 * String tag of the touched view and starts PersonalTrainerActivity with that tag as the "TAG"
 * extra under request code 10009. Back closes the menu with RESULT_OK. Home, or any non-OK result
 * coming back from the zone screen, closes it with RESULT_CANCELED so a home request passes
 * further up.
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;

public class PersonalTrainerMainActivity extends Activity implements View.OnTouchListener{
	
	/**
	 * Actividad principal de PersonalTrainer. 3 opciones: posiciones por zonas del cuerpo (pectoral, vientre, gluteos)
	 **/	

    private Context mContext;
    /**
     * These values must match both the view tags on the cbpt1 to cbpt3 buttons and the zone
     * constants that PersonalTrainerActivity compares against.
     */
    public static String TAG_PECTORAL="pectoral";
    public static String TAG_VIENTRE="vientre";
    public static String TAG_GLUTEOS="gluteos";
    public static String TAG_CB_PT1="cbpt1";
    public static String TAG_CB_PT2="cbpt2";
    public static String TAG_CB_PT3="cbpt3";
	
	private JSONArray _ja;
		
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mContext = getBaseContext();
        setContentView(R.layout.layout_personaltrainer);
        initLayout();           
    }
    private void initLayout(){
    	
        //------BOTON BACK
        ImageView buttonBack = (ImageView)findViewById(R.id.topBarBack);
        buttonBack.setOnTouchListener(new View.OnTouchListener() {						
        	@Override
        	public boolean onTouch(View v, MotionEvent event){	
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			finalizar(false);
        		}
        		return true;
        	}});
        //------BOTON HOME
        ImageView buttonHome = (ImageView)findViewById(R.id.topBarHome);
        // The handler returns false, so the view does not consume the down event, but
        // finalizar(true) has already run by then.
        buttonHome.setOnTouchListener(new View.OnTouchListener() {						
        	@Override
        	public boolean onTouch(View v, MotionEvent event){	
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			finalizar(true);
        		}
        		return false;
        	}});             
        // The three zone buttons share this activity as their listener and are told apart only by
        // their view tags.
        ImageView bb1 =(ImageView) findViewById(R.id.cbpt1); 
        bb1.setOnTouchListener(this);
        ImageView bb2 =(ImageView) findViewById(R.id.cbpt2); 
        bb2.setOnTouchListener(this);
        ImageView bb3 =(ImageView) findViewById(R.id.cbpt3); 
        bb3.setOnTouchListener(this);
        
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
	
	 /**
	  * true maps to RESULT_CANCELED for home and false to RESULT_OK for back before the screen
	  * closes.
	  */
	 private void finalizar(boolean fin){
		 Intent mIntent = new Intent();
		 if (fin)
	     	setResult(RESULT_CANCELED, mIntent);
		 else  setResult(RESULT_OK, mIntent);					     
	     finish();
	}    
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    		finalizar(false);
    	// Back is consumed through the short-circuit. Other keys fall through to the default
    	// handling.
    	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
    }
    //metodo para detectar a que activity se retorna
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);	     
	     // When the zone screen ends through back it returns RESULT_OK and this menu stays. Home
	     // or any other result closes the menu with RESULT_CANCELED.
	     if (requestCode == 10009){
	    	 if (resultCode != RESULT_OK)
	    		 finalizar(true);
	     }	        
	}        
    ////////////////// LLAMADAS A OTRAS ACTIVIDADES
	private void activitySiguiente(String tag ) {	
		
		// The tag travels under the "TAG" key that PersonalTrainerActivity.onCreate reads.
		Bundle bundle = new Bundle();		
		bundle.putString("TAG",tag);	
	    Intent myIntent = new Intent(getBaseContext(), PersonalTrainerActivity.class);
	    myIntent.putExtras(bundle);
	    this.startActivityForResult(myIntent, 10009);
		
	}	
	/**
	 * Despite its name, this launches the zone screen. A view tagged "vientre", for example,
	 * starts PersonalTrainerActivity with TAG "vientre", and an unknown tag is only logged.
	 */
	void switchImageOnTouch(String tag){
	
		System.out.println(" PT switch Ontouch "+tag);
		if (tag.equals(TAG_PECTORAL))
			activitySiguiente(TAG_PECTORAL);
		else if (tag.equals(TAG_VIENTRE))
				activitySiguiente(TAG_VIENTRE);			
			else if (tag.equals(TAG_GLUTEOS))	
				activitySiguiente(TAG_GLUTEOS);	
		else 
			System.out.println("PTrainer ERROR: switch Ontouch TAG NO VALIDO "+tag);	
		
	}

	/**
	 * Only ACTION_DOWN starts a zone screen, and returning true consumes the rest of the gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				String tag=(String)v.getTag();
				System.out.println(" Buttpn Bottombar "+tag);
				switchImageOnTouch(tag);
			}
			return true;
	}
	
}
