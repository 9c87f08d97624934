/*
 * Runs a short quiz flow inside one activity, swapping layouts with setContentView as the mode
 * changes. onCreate parses an asset JSON array of question objects, loads the stored calorie total
 * and shows the start screen. Touches on tagged views go through onTouch to switchImageOnTouch,
 * which picks the next mode for initLayout. Answer values are summed over eight question screens
 * and turned into a random calorie figure by calculaCalorias. That figure is added to the shared
 * static DurexActivity.TOTAL_CALORIAS and saved to preferences, while MODE_BACK records which
 * screen goBack rebuilds.
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import es.jm.digimotions.durex.facebook.AndroidFacebookDurex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SexoformaActivity extends Activity implements View.OnTouchListener, Animation.AnimationListener {

	/**
	 * Length in milliseconds of each slide animation between question screens.
	 */
	private static final int ANIM_DURATION = 400;

	
	/**
	 * Screen modes passed to initLayoutSet; each selects a layout and sets the screen that back
	 * returns to.
	 */
	public static final int MODE_EMPEZAR = 0;
	public static final int MODE_CALORIAS = 1;
	public static final int MODE_QUEMAR = 2;
	/**
	 * Question modes are numbered so that mode minus MODE_PREGUNTAS1 is the index into _jo.
	 * MODE_PREGUNTAS1 (11) reads entry 0 and MODE_PREGUNTAS8 (18) reads entry 7, so the JSON
	 * needs at least eight objects.
	 */
	public static final int MODE_PREGUNTAS = 10;
	public static final int MODE_PREGUNTAS1 = 11;
	public static final int MODE_PREGUNTAS2 = 12;
	public static final int MODE_PREGUNTAS3 = 13;
	public static final int MODE_PREGUNTAS4 = 14;
	public static final int MODE_PREGUNTAS5 = 15;
	public static final int MODE_PREGUNTAS6 = 16;
	public static final int MODE_PREGUNTAS7 = 17;
	public static final int MODE_PREGUNTAS8 = 18;

	/**
	 * Value of MODE_BACK that makes goBack finish the activity instead of rebuilding a screen.
	 */
	public static final int MODE_HOME = -1;



	public static String TAG_PTRAINER = "ptrainer";


	public static String TAG_PECTORAL = "pectoral";
	public static String TAG_VIENTRE = "vientre";
	public static String TAG_GLUTEOS = "gluteos";

	/**
	 * View tags compared in switchImageOnTouch; the tag of the touched view, read in onTouch,
	 * decides the action.
	 */
	public static String TAG_CB_CA1 = "cbca1";
	public static String TAG_CB_CA2 = "cbca2";
	
	public static String TAG_CB_CAL1 = "cbcal1";

	public static String TAG_CB_PT1 = "cbpt1";
	public static String TAG_CB_PT2 = "cbpt2";
	public static String TAG_CB_PT3 = "cbpt3";

	/**
	 * These tags are also the JSON keys whose values doPreguntas adds to the score, so a view
	 * tagged valor_2 reads the key valor_2 of the current question.
	 */
	public static String TAG_CB_PR1 = "valor_1";
	public static String TAG_CB_PR2 = "valor_2";
	public static String TAG_CB_PR3 = "valor_3";
	public static String TAG_CB_PR4 = "valor_4";

	

	
	public static String TAG_BB_SEXFORMA = "bbsx1";
	public static String TAG_BB_CAL1 = "bbcal1";
	
	
	

	private int mWidth;



	private Context mContext;

	/**
	 * Screen that goBack rebuilds; each case in initLayoutSet sets it, and the share branch of
	 * switchImageOnTouch overrides it.
	 */
	private int MODE_BACK=MODE_HOME;
	/**
	 * Read by doPreguntas to pick the question index and the next mode.
	 */
	private int MODE_CURRENT=MODE_EMPEZAR;
	
	private String _FRASE_FACEBOOK;
	

	/**
	 * Sum of the answer values picked so far; cleared when the first question screen is built.
	 */
	private int _SUBTOTAL_QUEMADAS=0;
	/**
	 * Calories computed by calculaCalorias for the finished quiz, then added to the stored total.
	 */
	private int _TOTAL_QUEMADAS=0;
	private int _TOTAL_CALORIAS=0;

	
	
	private JSONArray _ja;
	/**
	 * Question objects in JSON order; entry i backs mode MODE_PREGUNTAS1 + i.
	 */
	JSONObject[] _jo;
	

	

	// HANDLER
	Handler handler = new Handler();

	/**
	 * Band number 1 to 4 chosen by calculaCalorias, 0 before any result.
	 */
	int num_frase_faceBook = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        mContext=getBaseContext();
        
        
       

        // A JSONException here is only logged, and onCreate goes on to load the total and show the
        // start screen.
        try {
        	
     	
        	String contents = leeJsonFile("test.json");
        	_ja = new JSONArray(contents);
        
        	System.out.println("Number of entries " + _ja.length()); 
        	_jo = new JSONObject[_ja.length()];
        	
        	int i;
        	for(i=0;i<_ja.length();i++){
        		_jo[i]=_ja.getJSONObject(i);
        	 }
        	
        } catch (JSONException e1) {
        	e1.printStackTrace();
        }
        
        
        // The stored total must be loaded before the calorie screen shows it or the result screen
        // adds to it.
        loadConf();




        initLayout(MODE_EMPEZAR);



    }

	/**
	 * Reads an asset as text, dropping its first two lines and joining the rest without line
	 * breaks; on an IOException it logs and returns whatever was read so far.
	 */
	String leeJsonFile(String file)  {
		StringBuilder buf= new StringBuilder();
		try {
			InputStream json = getAssets().open(file);
			BufferedReader in =
					new BufferedReader(new InputStreamReader(json));
			String line;
			// The first two lines are discarded before collecting, so the JSON array must start on
			// the third line of the asset.
			in.readLine();
			in.readLine();
			while ((line = in.readLine()) != null) buf.append(line);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("ERROR: leyendo json: " + file);
		}
		return buf.toString();
	}


	/**
	 * Wraps initLayoutSet so a JSON error on any screen closes the activity with RESULT_CANCELED.
	 */
	private void initLayout(int mode){
		try {
			initLayoutSet( mode);
		} catch (JSONException e) {
			System.out.println(" ERROR: JSON EXCEPTION");
			e.printStackTrace();
			finalizar(true);
		}
		

	}

    /**
     * Sets MODE_CURRENT, builds the screen for the mode, then wires the top bar back and home
     * buttons that each layout must contain; a case that returns early skips that wiring.
     */
    private void initLayoutSet(int mode) throws JSONException{

    	MODE_CURRENT=mode;
    	System.out.println(" MODE:"+MODE_CURRENT);

    	switch (mode) {

    	case MODE_EMPEZAR:

    		setContentView(R.layout.layout_sexforma);
    		
    		MODE_BACK=MODE_HOME;
    		
    		ImageView bbempezar = (ImageView) findViewById(R.id.sexFormaButton1);

			bbempezar.setOnTouchListener(this);


    		break;
    		
    		
    	// Shows the stored total, DurexActivity.TOTAL_CALORIAS, in six digit cells.
    	case MODE_CALORIAS: {

    		setContentView(R.layout.layout_sexoforma);
    		
    		MODE_BACK=MODE_EMPEZAR;

          	String puntuacion=""+DurexActivity.TOTAL_CALORIAS;
           	TextView[] txb = new TextView[6];
           	txb[0]=(TextView) findViewById(R.id.marcador1);
           	txb[1]=(TextView) findViewById(R.id.marcador2);
        	txb[2]=(TextView) findViewById(R.id.marcador3);
        	txb[3]=(TextView) findViewById(R.id.marcador4);
        	txb[4]=(TextView) findViewById(R.id.marcador5);
        	txb[5]=(TextView) findViewById(R.id.marcador6);

        	int lenp=puntuacion.length();
        	// A total longer than six digits logs and returns before any button on this screen is
        	// wired.
        	if(!(lenp<=6)){
        		System.out.println("ERROR: marcador tiene +6 tama\u00f1o");
        		return;
        	}
        	// Digits are right-aligned in the six counter cells
        	int n;
        	// Example: a total of 345 gives lenp 3, so n runs 5, 4, 3 with pos 2, 1, 0, putting 3,
        	// 4 and 5 into cells 3, 4 and 5; cells 0 to 2 keep their layout text.
        	for (n=5;n>=(6-lenp);n--){
        		int pos = n-(6-lenp);
        		String digito =""+ puntuacion.charAt(pos);
        		System.out.println("marcador:"+puntuacion+ " " +n+" "+puntuacion.charAt(pos)+" POS:"+pos+" " + " "+digito);
	        	txb[n].setText(digito);
           	}
                		
    		
    		
    		ImageView bbcal1 = (ImageView) findViewById(R.id.caloriasButton1);
			bbcal1.setOnTouchListener(this);

			ImageView bbcal2 = (ImageView) findViewById(R.id.caloriasButton2);
			bbcal2.setOnTouchListener(this);




    		break;
    	}

    		// Result screen: turns the quiz score into calories, adds them to the stored total and
    		// saves it.
    		case MODE_QUEMAR: {


    			setContentView(R.layout.layout_sexoformacalc);
    			
    			MODE_BACK=MODE_CALORIAS;
    			
    			
    			// calculaCalorias writes into the view textMsgFacebook, so it must run after
    			// setContentView for this layout.
    			calculaCalorias(_SUBTOTAL_QUEMADAS);
    	        
    	        System.out.println("CALORIAS QUEMADAS HOY:"+_TOTAL_QUEMADAS);
    	        
              	String puntuacion=""+_TOTAL_QUEMADAS;

               	TextView[] tx = new TextView[6];
               	tx[0]=(TextView) findViewById(R.id.marcador1);
               	tx[1]=(TextView) findViewById(R.id.marcador2);
            	tx[2]=(TextView) findViewById(R.id.marcador3);
            	tx[3]=(TextView) findViewById(R.id.marcador4);
            	tx[4]=(TextView) findViewById(R.id.marcador5);
            	tx[5]=(TextView) findViewById(R.id.marcador6);

            	int lenp=puntuacion.length();
            	// As on the calorie screen, more than six digits returns here, before the total is
            	// updated and saved.
            	if(!(lenp<=6)){
            		System.out.println("ERROR: marcador tiene +6 tama\u00f1o");
            		return;
            	}
    			
    			// The counter thread sends the digits to show in each cell
    			MarcadorThread mt = new MarcadorThread(new Handler() {
    				
    				@Override
    				public void handleMessage(Message m) {
    					tx[0].setText(""+m.getData().getInt("d0"));
    					tx[1].setText(""+m.getData().getInt("d1"));
    					tx[2].setText(""+m.getData().getInt("d2"));
    					tx[3].setText(""+m.getData().getInt("d3"));
    					tx[4].setText(""+m.getData().getInt("d4"));
    					tx[5].setText(""+m.getData().getInt("d5"));
    					
    				}
    				
 				   
                },_TOTAL_QUEMADAS);	
               	mt.start();				
    			
    			// The total grows each time this screen is built; saveConf then writes the new
    			// value to preferences.
    			DurexActivity.TOTAL_CALORIAS=DurexActivity.TOTAL_CALORIAS+_TOTAL_QUEMADAS;

    			saveConf();

    			ImageView cbcal1 = (ImageView) findViewById(R.id.facebookButton1);
    			cbcal1.setOnTouchListener(this);
    			
    			break;
    		}
    			
    			
    			
	    	// Intro screen shown before the questions; its back target is the calorie screen.
	    	case MODE_PREGUNTAS:
			
	    		setContentView(R.layout.layout_sexfuerzocalc);
	    		
	    		MODE_BACK=MODE_CALORIAS;
	    		
	    		ImageView cbsc1 = (ImageView) findViewById(R.id.calcButton1);
	    		cbsc1.setOnTouchListener(this);
	
	
	    		break;
			    		
	    		
	    	// Only the first question sets the layout and clears both counters; later questions
	    	// fall through and reuse the same layout, only swapping texts.
	    	case MODE_PREGUNTAS1:
	    			
				setContentView(R.layout.layout_sexfuerzopregunta);

				_SUBTOTAL_QUEMADAS=0;
				_TOTAL_QUEMADAS=0;

			case MODE_PREGUNTAS2:
			case MODE_PREGUNTAS3:
			case MODE_PREGUNTAS4:
			case MODE_PREGUNTAS5:
			case MODE_PREGUNTAS6:
			case MODE_PREGUNTAS7:
			case MODE_PREGUNTAS8:


					
					
					// For every question screen the back target is the intro screen.
					MODE_BACK=MODE_PREGUNTAS;
					
					
					// Two stacked panels: mainLayout2 takes a copy of the texts now on screen and
					// slides out to the left, while mainLayout slides in from the right with the
					// next question. For the first question the copied texts are whatever the
					// fresh layout holds.
					View v2 = findViewById(R.id.mainLayout2);
					View v = findViewById(R.id.mainLayout);
					int w2=v2.getWidth();
					
					TranslateAnimation outLeft2 = new TranslateAnimation(0,-w2,0,0);
					outLeft2.setDuration(ANIM_DURATION);
					v2.startAnimation(outLeft2);
					
					TextView tx0 = (TextView) v.findViewById(R.id.textEnunciado);
					TextView tx1 = (TextView) v.findViewById(R.id.textPreg1);
					TextView tx2 = (TextView) v.findViewById(R.id.textPreg2);
					TextView tx3 = (TextView) v.findViewById(R.id.textPreg3);
					TextView tx4 = (TextView) v.findViewById(R.id.textPreg4);

					TextView tx02 = (TextView) v2.findViewById(R.id.textEnunciado);
					TextView tx12 = (TextView) v2.findViewById(R.id.textPreg1);
					TextView tx22 = (TextView) v2.findViewById(R.id.textPreg2);
					TextView tx32 = (TextView) v2.findViewById(R.id.textPreg3);
					TextView tx42 = (TextView) v2.findViewById(R.id.textPreg4);

					tx02.setText(tx0.getText());
					tx12.setText(tx1.getText());
					tx22.setText(tx2.getText());
					tx32.setText(tx3.getText());
					tx42.setText(tx4.getText());

					v2.setVisibility(View.VISIBLE);
					// onAnimationEnd hides mainLayout2 once its slide-out finishes, leaving only
					// the new panel.
					outLeft2.setAnimationListener(this);
					
					int w=v.getWidth();
					TranslateAnimation inLeft = new TranslateAnimation(w,0,0,0);
					inLeft.setDuration(ANIM_DURATION);
					v.startAnimation(inLeft);
							
					// Example: MODE_PREGUNTAS3 (13) gives index 2, the third JSON object.
					int index=mode-MODE_PREGUNTAS1;
		        	
					JSONObject jo = _jo[index];
					tx0.setText(""+jo.getString("enunciado"));
					tx1.setText(""+jo.getString("pregunta_1"));
					tx2.setText(""+jo.getString("pregunta_2"));
					tx3.setText(""+jo.getString("pregunta_3"));
					tx4.setText(""+jo.getString("pregunta_4"));

					ImageView valor_1 = (ImageView)  v.findViewById(R.id.preguntasButton1);
					ImageView valor_2 = (ImageView)  v.findViewById(R.id.preguntasButton2);
					ImageView valor_3 = (ImageView)  v.findViewById(R.id.preguntasButton3);
					ImageView valor_4 = (ImageView)  v.findViewById(R.id.preguntasButton4);

					valor_1.setOnTouchListener(this);
					valor_2.setOnTouchListener(this);
					valor_3.setOnTouchListener(this);
					valor_4.setOnTouchListener(this);

				
				break;
			
						
    		}
    		
    		
    		// Back
       		ImageView buttonBack = (ImageView) findViewById(R.id.topBarBack);
        	 buttonBack.setOnTouchListener(new View.OnTouchListener() {
        	        @Override
        	        public boolean onTouch(View v, MotionEvent event) {
        	        	System.out.println(" PT switch Ontouch BACK ");
        	        	// Acts only on ACTION_DOWN; returning true consumes the rest of the
        	        	// gesture.
        	        	if(event.getAction()==MotionEvent.ACTION_DOWN){
            	        	goBack();
        	        	}
        	            return true;
        	        }
        	    });

       		
       		
       		// Home
             ImageView buttonHome = (ImageView) findViewById(R.id.topBarHome);
             buttonHome.setOnTouchListener(new View.OnTouchListener() {
            	 @Override
            	 public boolean onTouch(View v, MotionEvent event) {
            		 System.out.println(" PT switch Ontouch HOME ");
            		 if(event.getAction()==MotionEvent.ACTION_DOWN){
            			 // Home closes with RESULT_CANCELED, while back from the start screen
            			 // closes with RESULT_OK.
            			 finalizar(true);
            		 }
            		 return true;
            	 }
             });    		
    		
             
             // TOPBAR Visibilidad
     		switch (mode) {
    		// Back is hidden on the start screen and shown on the calorie screen; other screens
    		// keep the visibility set by their layout.
    		case MODE_EMPEZAR:
    		    			
    			buttonBack.setVisibility(View.INVISIBLE);
    			
    			break;

    		
    		
    		case MODE_CALORIAS:
    			
    			buttonBack.setVisibility(View.VISIBLE);
    			break;
    			
    			default:
    			
    			}


    }
    
    /**
     * Leaves with RESULT_OK when MODE_BACK is MODE_HOME; otherwise it rebuilds the screen stored
     * in MODE_BACK.
     */
    void goBack(){
    	if(MODE_BACK==MODE_HOME){
    		finalizar(false);
    	} else {
    		initLayout(MODE_BACK);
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
	 * true sets RESULT_CANCELED and false sets RESULT_OK, each with an empty intent, then the
	 * activity finishes.
	 */
	private void finalizar( boolean b){
			Intent mIntent = new Intent();
	
        	if(b){
        		setResult(Activity.RESULT_CANCELED, mIntent);
        	} else {
        		setResult(Activity.RESULT_OK,mIntent);
        	}
        	finish();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back is handled here; other keys go on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	goBack();
        }   
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Request 10010 is the trainer activity started by activitySiguiente; any result but
    	// RESULT_OK closes this activity too.
    	if(requestCode==10010){
        	if(resultCode!=Activity.RESULT_OK){
            	finalizar(true);
        	}
    	}
    	
    	// Request 10007 steps back one screen; the share activity's request 10200 has no branch
    	// here.
    	if(requestCode==10007){
    		goBack();
    	}
    	
    }

    /**
     * Starts PersonalTrainerMainActivity with request code 10010, so its result comes back through
     * onActivityResult.
     */
    private void activitySiguiente( String tag) {

        Intent myIntent;

        myIntent = new Intent(getBaseContext(), PersonalTrainerMainActivity.class);

        startActivityForResult(myIntent,10010);


    }
	/**
	 * Passes the message and image URL as extras MSG and IMG to the share activity, using request
	 * code 10200.
	 */
	private void activityCompartir( String msg,String urlImg) {

	        Intent myIntent;
	        
	        Bundle bundle = new Bundle();
	        bundle.putString("MSG",msg);
	        bundle.putString("IMG",urlImg);
	        
	        myIntent = new Intent(getBaseContext(), AndroidFacebookDurex.class);
	        myIntent.putExtras(bundle);

	        startActivityForResult(myIntent,10200);


	 }
	

	 
	
	
	/**
	 * Adds the current question's value under the tapped tag to the score, then shows the next
	 * question or, after the eighth, the result screen.
	 */
	void doPreguntas(String tag){
    	
    	int newmode = MODE_CURRENT + 1;
    	
    	int index=MODE_CURRENT-MODE_PREGUNTAS1;
		JSONObject jo = _jo[index];
		
        try {

        	// The value is stored as a string and parsed; a non-numeric value is logged and leaves
        	// the score unchanged.
        	_SUBTOTAL_QUEMADAS+= Integer.parseInt(jo.getString(tag));
        	
        	System.out.println("QUEMADAS : "+ _SUBTOTAL_QUEMADAS);
        	
        	
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {

			e.printStackTrace();
			finalizar(true);
		}


    	// Example: from MODE_PREGUNTAS8 (18) newmode is 19, past the last question, so the result
    	// screen is built.
    	if(newmode>MODE_PREGUNTAS8){

			initLayout(MODE_QUEMAR);

		} else {
    	
	        View v = findViewById(R.id.mainLayout);
	        
	        int w=v.getWidth();
	        
			TranslateAnimation outLeft = new TranslateAnimation(0,-w,0,0);
			outLeft.setDuration(ANIM_DURATION);
		
			v.startAnimation(outLeft);
		
			initLayout(MODE_CURRENT +1);

		}

	}
	
	/**
	 * Turns the summed test score into a random calorie figure within the score's band and builds
	 * the share sentence from string resources. It writes the sentence to textMsgFacebook and
	 * stores both values in fields.
	 */
	void calculaCalorias(int resultado_test){
		
		int calorias_quemadas_hoy=0;
		int num_frase=0;
		String frase_facebook="";
		
		String hasquemado=getResources().getString(R.string.sexfuerzo_hasquemado1);
		String MSG1=getResources().getString(R.string.sexfuerzo_hasquemado2);
		String MSG2=getResources().getString(R.string.sexfuerzo_hasquemado3);
		String MSG3=getResources().getString(R.string.sexfuerzo_hasquemado4);
		String MSG4=getResources().getString(R.string.sexfuerzo_hasquemado5);
		
		

		
		
		// Puntuacion del test -> calorias quemadas (aleatorias dentro del tramo)
		// 0 - 13 : 100 - 149
		// 14 - 19 : 150 - 299
		// 20 - 25 : 300 - 449
		// 26 - - > : 450 - 599
		if(resultado_test<14){
			// Math.random() is below 1, so the cast gives 0 to 49 and the result is 100 to 149;
			// scores below zero also land in this band.
			calorias_quemadas_hoy = 100 + (int)(Math.random() * (50));
			num_frase=1;
			frase_facebook=hasquemado+" "+calorias_quemadas_hoy+" "+MSG1;
			
		}
		else
			
			if(resultado_test>13 && resultado_test<20 ){
			// Example: a score of 17 gives 150 plus 0 to 149, so 150 to 299, with num_frase 2.
			calorias_quemadas_hoy = 150 + (int)(Math.random() * (150));
			num_frase=2;
			frase_facebook=hasquemado+" "+calorias_quemadas_hoy+" "+MSG2;

		}else
			
			if(resultado_test>19 && resultado_test<26 ){
			calorias_quemadas_hoy = 300 + (int)(Math.random() * (150));
			num_frase=3;
			frase_facebook=hasquemado+" "+calorias_quemadas_hoy+" "+MSG3;
			
		} else
			if(resultado_test>25 ){
			calorias_quemadas_hoy = 450 + (int)(Math.random() * (150));
			num_frase=4;
			frase_facebook=hasquemado+" "+calorias_quemadas_hoy+" "+MSG4;
			
		}

		
		num_frase_faceBook=num_frase;
		
		TextView tx = (TextView) findViewById(R.id.textMsgFacebook);
		tx.setText(frase_facebook);
		
		_TOTAL_QUEMADAS=calorias_quemadas_hoy;
  		_FRASE_FACEBOOK=frase_facebook;
		System.out.println("..."+frase_facebook);
    	
	}
	
	//--------------------------------------------------------------
	
	
	
	void switchImageOnTouch(String tag){
		

		
		System.out.println(" PT switch Ontouch "+tag);

		
		// The tag values are all distinct, so each touch matches at most one branch below.
		if(tag.equals(TAG_BB_SEXFORMA)){
			initLayout(MODE_CALORIAS);
		}


		
		if(tag.equals(TAG_CB_CA1)){
			activitySiguiente(tag);
		}

		if(tag.equals(TAG_CB_CA2)){
			initLayout(MODE_PREGUNTAS);
		
		}
		if(tag.equals(TAG_CB_CAL1)){
			initLayout(MODE_PREGUNTAS1);
		}

		if(tag.equals(TAG_CB_PR1)||tag.equals(TAG_CB_PR2)||tag.equals(TAG_CB_PR3)||tag.equals(TAG_CB_PR4)){
			doPreguntas(tag);
		}
		
		// Starts the share activity, then rebuilds the calorie screen right away so it shows the
		// updated total.
		if(tag.equals(TAG_BB_CAL1)){
			
			compartirFaceBook();
			
			MODE_BACK=MODE_CALORIAS;
			goBack();
		}

		

		
	}
	
	void compartirFaceBook(){
		
		// Shares the sentence stored by the last calculaCalorias call together with a fixed image
		// URL.
		activityCompartir(_FRASE_FACEBOOK,"http://media.example/app/app_sexforma.png");

		System.out.println("COMPARTIR FACEBOOK "+_TOTAL_QUEMADAS);
		System.out.println("COMPARTIR FACEBOOK "+_FRASE_FACEBOOK);
		
	}
	
	

	//--------------------------------------------------------------------------------------------
	
   @Override
	public boolean onTouch(View v, MotionEvent event) {
		
		
		// Every view wired to this listener must carry a String tag; only ACTION_DOWN triggers an
		// action, and all events are consumed.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			
			String tag = (String) v.getTag();
			
			System.out.println(" Buttpn Bottombar "+tag);

			switchImageOnTouch(tag);

		}
		return true;
	}

		private void loadConf(){
		
		// TOTAL reads as 0 until it is first saved.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	    DurexActivity.TOTAL_CALORIAS = settings.getInt("TOTAL",0);
	    	
	
		}
		

		/**
		 * commit writes synchronously, so the total is stored before the screen goes on.
		 */
		public void saveConf(){

			SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
			editor.putInt("TOTAL", DurexActivity.TOTAL_CALORIAS);
			editor.commit();

		}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the question screens' slide-out animation uses this listener; it hides the copy
		// panel so it does not cover the new question.
		View v = findViewById(R.id.mainLayout2);
		v.setVisibility(View.INVISIBLE);
	}
	
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
