/*
 * Shows the position pictures for one body zone of PersonalTrainer. The zone arrives as the "TAG"
 * extra from PersonalTrainerMainActivity and picks which bottom-bar layout is inflated into the
 * horizontal scroller. Taps on bar buttons are routed through onTouch to switchImageOnTouch, which
 * maps the button's String view tag to a drawable in posicionKama. The back and home buttons close
 * the screen with RESULT_OK or RESULT_CANCELED, which the caller reads to decide whether to stay
 * open.
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class PersonalTrainerActivity extends Activity implements View.OnTouchListener{
	
	/**
	 * Actividad para escoger las posiciones del modulo PersonalTrainer. Al entrar en esta actividad
	 * se nos carga en el bottombar 1 opcion dependiendo del parametro q se introduce.Son 3 variantes:pectorales, vientre y gluteos. 
	 */	

    private Context mContext;
    /**
     * These zone values equal those in PersonalTrainerMainActivity, which sends them as the "TAG"
     * extra, so each pair must change together.
     */
    public static String TAG_PECTORAL="pectoral";
    /**
     * The bar tags must equal the String tags set on the bottom-bar views, because onTouch passes
     * v.getTag() straight to switchImageOnTouch.
     */
    public static String TAG_BBAR_PECTORAL1="bbp1";
    public static String TAG_BBAR_PECTORAL2="bbp2";
    public static String TAG_BBAR_PECTORAL3="bbp3";      
    public static String TAG_BBAR_PECTORAL4="bbp4";      
    public static String TAG_BBAR_PECTORAL5="bbp5";
    
    public static String TAG_VIENTRE="vientre";
    public static String TAG_BBAR_VIENTRE1="bbv1";
    public static String TAG_BBAR_VIENTRE2="bbv2";
    public static String TAG_BBAR_VIENTRE3="bbv3";      
    public static String TAG_BBAR_VIENTRE4="bbv4";      
    
    public static String TAG_GLUTEOS="gluteos";
    public static String TAG_BBAR_GLUTEOS1="bbg1";
    public static String TAG_BBAR_GLUTEOS2="bbg2";
    public static String TAG_BBAR_GLUTEOS3="bbg3";      
    public static String TAG_BBAR_GLUTEOS4="bbg4";
    
    /**
     * Starts as "" so that, with no extras, no zone branch in initLayout matches and no bottom bar
     * is added.
     */
    private String _tag="";
		
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mContext = getBaseContext();
        setContentView(R.layout.layout_kamasutra);
		        
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
               _tag= extras.getString("TAG");		        	
               System.out.println("---///PARAMETRO RECIBIDO ---> " + _tag);
        }
        initLayout(_tag);    
    }
    private void initLayout(final String tag){

        //------BOTON BACK
        ImageView buttonBack = (ImageView)findViewById(R.id.topBarBack);
        // Acts on ACTION_DOWN and returns true, so the close happens as soon as the finger lands.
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
        // Home ends with RESULT_CANCELED, which the parent turns into closing itself too.
        buttonHome.setOnTouchListener(new View.OnTouchListener() {						
        	@Override
        	public boolean onTouch(View v, MotionEvent event){	
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			finalizar(true);
        		}
        		return true;
        	}});
     
        // Only one zone branch matches a given tag. An unknown tag leaves the scroller empty and
        // the picture unset.
        if (_tag.equals(TAG_PECTORAL)){
        
	        //------ BOTTOMBAR pectorales
	        HorizontalScrollView hsv = (HorizontalScrollView)findViewById(R.id.hsv);
	        String infService = Context.LAYOUT_INFLATER_SERVICE;
	        // The inflater comes from the base context and the bar is inflated with no parent.
	        // hsv.addView then attaches it.
	        LayoutInflater li = (LayoutInflater)mContext.getSystemService(infService);
	        View vista = li.inflate(R.layout.pectoralesbottombar, null);
	        
	        // The bar buttons are found through the activity's findViewById, so this addView must
	        // come first or the lookups below return null.
	        hsv.addView(vista);

	        ImageView bb1 =(ImageView) findViewById(R.id.pectoralesButonView1);  
	        bb1.setOnTouchListener(this);
	        ImageView bb2 =(ImageView) findViewById(R.id.pectoralesButonView2);  
	        bb2.setOnTouchListener(this);	
	        ImageView bb3 =(ImageView) findViewById(R.id.pectoralesButonView3); 
	        bb3.setOnTouchListener(this);	
	        ImageView bb4 =(ImageView) findViewById(R.id.pectoralesButonView4); 
	        bb4.setOnTouchListener(this);	
	        ImageView bb5 =(ImageView) findViewById(R.id.pectoralesButonView5); 
	        bb5.setOnTouchListener(this);
			
	        // Shows the zone's first position at once, without waiting for a tap.
	        switchImageOnTouch(TAG_BBAR_PECTORAL1);
        }    
        // The belly bar has four buttons and reuses the pectoralesButonView ids 1 to 4, so only
        // the view tags set in the layout tell the positions apart.
        if (_tag.equals(TAG_VIENTRE)){
            //------ BOTTOMBAR vientre
            HorizontalScrollView hsv = (HorizontalScrollView)findViewById(R.id.hsv);
            String infService = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater)mContext.getSystemService(infService);
            View vista = li.inflate(R.layout.vientrebottombar, null);
            
            hsv.addView(vista);

            ImageView bb1 =(ImageView) findViewById(R.id.pectoralesButonView1);  
            bb1.setOnTouchListener(this);
            ImageView bb2 =(ImageView) findViewById(R.id.pectoralesButonView2);  
            bb2.setOnTouchListener(this);	
            ImageView bb3 =(ImageView) findViewById(R.id.pectoralesButonView3); 
            bb3.setOnTouchListener(this);	
            ImageView bb4 =(ImageView) findViewById(R.id.pectoralesButonView4); 
            bb4.setOnTouchListener(this);			
            // A later tap on the view tagged bbv2 would switch the picture to posicion_trapecio2x.
            switchImageOnTouch(TAG_BBAR_VIENTRE1);
        }
        // Same wiring as the belly bar, with the buttocks layout and its four buttons.
        if (_tag.equals(TAG_GLUTEOS)){
            //------ BOTTOMBAR gluteos
            HorizontalScrollView hsv = (HorizontalScrollView)findViewById(R.id.hsv);
            String infService = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater)mContext.getSystemService(infService);
            View vista = li.inflate(R.layout.gluteosbottombar, null);
            
            hsv.addView(vista);

            ImageView bb1 =(ImageView) findViewById(R.id.pectoralesButonView1);  
            bb1.setOnTouchListener(this);
            ImageView bb2 =(ImageView) findViewById(R.id.pectoralesButonView2);  
            bb2.setOnTouchListener(this);	
            ImageView bb3 =(ImageView) findViewById(R.id.pectoralesButonView3); 
            bb3.setOnTouchListener(this);	
            ImageView bb4 =(ImageView) findViewById(R.id.pectoralesButonView4); 
            bb4.setOnTouchListener(this);			
            switchImageOnTouch(TAG_BBAR_GLUTEOS1);
        }        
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
	  * fin true marks a home request with RESULT_CANCELED, and false marks a plain return with
	  * RESULT_OK. Both then close the screen.
	  */
	 private void finalizar(boolean fin){
		 Intent mIntent = new Intent();
		 if (fin)
	     	setResult(RESULT_CANCELED, mIntent);
		 else  setResult(RESULT_OK, mIntent);					     
	     finish();
	}    
    /**
     * Back ends the screen with RESULT_OK; other keys go on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    		finalizar(false);
    	// The short-circuit means Back is consumed here and never reaches super.onKeyDown.
    	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
    }
    //metodo para detectar a que activity se retorna
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);	     
	     // Any non-OK result for request 10002 closes this screen with RESULT_CANCELED as well, so
	     // a home request keeps travelling up the stack.
	     if (requestCode == 10002){
	    	 if ((resultCode != RESULT_OK)){//si el retorno no ha ido bien, lo tomo como cancel
	    		 finalizar(true);
	    	 }	    	 
	     }	         
	}        
	private void activitySiguiente() {
	}	

	/**
	 * Every event is consumed by returning true, but only ACTION_DOWN changes the picture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				String tag=(String)v.getTag();
				System.out.println(" Buttpn Bottombar "+tag);
				switchImageOnTouch(tag);
			}
			return true;
	}
	/**
	 * Despite the nesting, the else-ifs form one chain tested top to bottom. The first equal tag
	 * sets the drawable, and an unmatched tag only logs, leaving the current picture.
	 */
	void switchImageOnTouch(String tag){

		ImageView imgKama = (ImageView)findViewById(R.id.posicionKama);	//Recupera img
		System.out.println(" switch Ontouch "+tag);
		if (tag.equals(TAG_BBAR_PECTORAL1))
			imgKama.setImageResource(R.drawable.posicion_carretilla2x);
		else if (tag.equals(TAG_BBAR_PECTORAL2))
			imgKama.setImageResource(R.drawable.posicion_profunda2x);
		else if (tag.equals(TAG_BBAR_PECTORAL3))
			imgKama.setImageResource(R.drawable.posicion_super2x);
		else if (tag.equals(TAG_BBAR_PECTORAL4))
			imgKama.setImageResource(R.drawable.posicion_arco2x);
		else if (tag.equals(TAG_BBAR_PECTORAL5))
			imgKama.setImageResource(R.drawable.posicion_varilla2x);
		else
			if (tag.equals(TAG_BBAR_VIENTRE1))
				imgKama.setImageResource(R.drawable.posicion_cuchara2x);
			else
				if (tag.equals(TAG_BBAR_VIENTRE2))	
					imgKama.setImageResource(R.drawable.posicion_trapecio2x);
				else if (tag.equals(TAG_BBAR_VIENTRE3))	
					imgKama.setImageResource(R.drawable.posicion_catapulta2x);	
				else if (tag.equals(TAG_BBAR_VIENTRE4))	
					imgKama.setImageResource(R.drawable.posicion_tijeras2x);
		else if (tag.equals(TAG_BBAR_GLUTEOS1))	
			imgKama.setImageResource(R.drawable.posicion_amazona2x);
		else if (tag.equals(TAG_BBAR_GLUTEOS2))	
			imgKama.setImageResource(R.drawable.posicion_union2x);
		else if (tag.equals(TAG_BBAR_GLUTEOS3))	
			imgKama.setImageResource(R.drawable.posicion_medusa2x);	
		else if (tag.equals(TAG_BBAR_GLUTEOS4))	
			imgKama.setImageResource(R.drawable.posicion_butaca2x);
		else 
			System.out.println("ERROR: switch Ontouch TAG NO VALIDO "+tag);	
	}   
}
