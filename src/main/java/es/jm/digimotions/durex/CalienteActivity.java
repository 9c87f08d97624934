/*
 * Drives a game's entry flow inside one activity: a start screen, a menu and a three-page rules
 * viewer, swapped in with setContentView. setContentView replaces the view tree, so each screen
 * change finds its views again and reattaches touch listeners; setBotonesTopbar wires the back and
 * home buttons and shows or hides them. The menu launches the offline game
 * (CalienteJuegoUnTelefono) or the online game (BluetoothJuego) for a result, and any result other
 * than RESULT_OK closes this activity too. Touch handlers act on ACTION_DOWN and return true,
 * consuming the gesture.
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

import es.jm.digimotions.durex.bluetooth.BluetoothJuego;

public class CalienteActivity extends Activity {

	private Context mContext;
	/**
	 * Marks which rules page is showing (index 0, 1 or 2). pantallaAyuda resets it, and the arrows
	 * keep exactly one entry true.
	 */
	private boolean[] ayuda=new boolean[3];
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getBaseContext();
        
        setContentView(R.layout.layout_calientemain);
        
        initLayout();
        
    }
    
    protected void initLayout(){
    	
    	// Start screen: back hidden, home shown.
    	setBotonesTopbar(false,true);
    	ImageView botonJugar=(ImageView) findViewById(R.id.botonJugar);
    	botonJugar.setOnTouchListener(new View.OnTouchListener() {   			
			public boolean onTouch(View v, MotionEvent event) {
				// Acts on ACTION_DOWN, so the screen changes as soon as the button is touched,
				// without waiting for release.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					pantallaMenu();
				}    			
				return true;
			}
		});    	
    	
    }
    /**
     * Back calls finalizar(false) and home calls finalizar(true). Both listeners are attached
     * whatever the visibility flags say.
     */
    private void setBotonesTopbar(boolean back,boolean home){
        ImageView buttonBack=(ImageView) findViewById(R.id.topBarBack);
        buttonBack.setOnTouchListener(new View.OnTouchListener() {   			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					finalizar(false);
				}    			
				
				return true;
			}
		});
		if(back==false){ buttonBack.setVisibility(View.INVISIBLE);}
		else{buttonBack.setVisibility(View.VISIBLE);}
		
		ImageView buttonHome=(ImageView) findViewById(R.id.topBarHome);
		buttonHome.setOnTouchListener(new View.OnTouchListener() {   			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					finalizar(true);
				}    			
				
				return true;
			}
		});		
		if(home==false){ buttonHome.setVisibility(View.INVISIBLE);}
		else{buttonHome.setVisibility(View.VISIBLE);}
	}	
    
    private void pantallaMenu(){

    	// The menu replaces the start layout and shows both top-bar buttons.
    	setContentView(R.layout.layout_caliente2);
    	setBotonesTopbar(true,true);
    	
    	ImageView botonOffline=(ImageView) findViewById(R.id.botonJugarOffline);
    	ImageView botonOnline=(ImageView) findViewById(R.id.botonJugarOnline);
    	ImageView botonReglas=(ImageView) findViewById(R.id.botonReglasJuego);
    	
    	botonOffline.setOnTouchListener(new View.OnTouchListener() {   			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					activitySiguiente();
				}    			
				return true;
			}
    	});
    	
    	botonOnline.setOnTouchListener(new View.OnTouchListener() {   			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					activitySiguienteOnline();
				}    			
				return true;
			}
    	});
    	botonReglas.setOnTouchListener(new View.OnTouchListener() {   			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					pantallaAyuda();
				}    			
				return true;
			}
    	});   	
    }
     
    public void pantallaAyuda(){

    	// The rules layout hides the whole top bar and opens on page 1 with the back arrow hidden.
    	setContentView(R.layout.layout_caliente3);
    	setBotonesTopbar(false,false);
    	findViewById(R.id.botonAtrasInstr).setVisibility(View.INVISIBLE);
    	    	
    	ImageView txtInstru=(ImageView) findViewById(R.id.instruccionesTxt);
    	txtInstru.setImageResource(R.drawable.instrucciones_text_012x);
    	
    	// A fresh array, so the rules always restart at page 1 however they were left.
    	ayuda=new boolean[]{true,false,false};
    	
    	ImageView botonAdelante=(ImageView) findViewById(R.id.botonAdelanteInstr);
    	botonAdelante.setOnTouchListener(new View.OnTouchListener() {   			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					ImageView texto=(ImageView) findViewById(R.id.instruccionesTxt);
					// Going forward, page 1 to 2 reveals the back arrow and page 2 to 3 hides the
					// forward arrow. On page 3 neither branch matches, so a touch does nothing.
					if(ayuda[0]){
						texto.setImageResource(R.drawable.instrucciones_text_022x);
						ayuda[0]=false;
						ayuda[1]=true;
						findViewById(R.id.botonAtrasInstr).setEnabled(true);
						findViewById(R.id.botonAtrasInstr).setVisibility(View.VISIBLE);
					}else
					if(ayuda[1]){
						texto.setImageResource(R.drawable.instrucciones_text_032x);
						ayuda[1]=false;
						ayuda[2]=true;
						System.out.println("va1");
						findViewById(R.id.botonAdelanteInstr).setEnabled(false);
						findViewById(R.id.botonAdelanteInstr).setVisibility(View.INVISIBLE);
					}					
				}    			
				
				return true;
			}
    	});
    	
    	ImageView botonAtras=(ImageView) findViewById(R.id.botonAtrasInstr);
    	botonAtras.setOnTouchListener(new View.OnTouchListener() {   			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					ImageView texto=(ImageView) findViewById(R.id.instruccionesTxt);
					// Mirrors the forward arrow: page 3 to 2 reveals the forward arrow, and page 2
					// to 1 hides the back arrow.
					if(ayuda[2]){
						texto.setImageResource(R.drawable.instrucciones_text_022x);
						ayuda[2]=false;
						ayuda[1]=true;
						findViewById(R.id.botonAdelanteInstr).setEnabled(true);
						findViewById(R.id.botonAdelanteInstr).setVisibility(View.VISIBLE);
					}else
					if(ayuda[1]){
						texto.setImageResource(R.drawable.instrucciones_text_012x);
						ayuda[1]=false;
						ayuda[0]=true;
						findViewById(R.id.botonAtrasInstr).setEnabled(false);
						findViewById(R.id.botonAtrasInstr).setVisibility(View.INVISIBLE);
					}					
				}    			
				
				return true;
			}
    	});
    	
       	ImageView botonSalir=(ImageView) findViewById(R.id.botonCerrarInstr);
       	botonSalir.setOnTouchListener(new View.OnTouchListener() {   			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					// Closing the rules returns to the menu, not the start screen.
					pantallaMenu();
				}    			
				
				return true;
			}
    	});
 	
    }
    
	private void finalizar(boolean fin){
		Intent mIntent = new Intent();
		
		// Home returns RESULT_CANCELED and back returns RESULT_OK. A parent that handles results
		// like onActivityResult below closes too on home, so home unwinds the stack while back
		// closes only this screen.
		if(fin){	setResult(RESULT_CANCELED, mIntent);}
		else{ setResult(RESULT_OK, mIntent);}
		
		finish();		
	}
	/**-------------------------- CICLO VIDA JUEGO TELEFONO--------------*/
	
	@Override
	protected void onResume() {
		// Umeng's MobclickAgent is told of each resume and pause for analytics.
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
	
	/** CAPTURAMOS LOS EVENTOS DE LAS TECLAS ----------------------------**/
	private void finalizar(){
		finish();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg){
		// Finishes without setResult, so the caller gets the default RESULT_CANCELED. Other keys
		// go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finalizar();			
		}
		// Back is consumed by returning true; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A child that finishes with RESULT_CANCELED, or without setting a result, closes this
			// screen too. finalizar() sets no result, so the close passes RESULT_CANCELED further
			// up.
			if(resultCode != RESULT_OK){
				System.out.println("----------FINALIZAR-------");
				finalizar();
			}
			
	}
	
    private void activitySiguiente(){
		// Request codes 10051 and 10054 are not checked in onActivityResult; only the result code
		// matters.
		Intent myIntent = new Intent(getBaseContext(),CalienteJuegoUnTelefono.class);
		CalienteActivity.this.startActivityForResult(myIntent,10051);
    }
    
    private void activitySiguienteOnline(){
		Intent myIntent = new Intent(getBaseContext(),BluetoothJuego.class);
		CalienteActivity.this.startActivityForResult(myIntent,10054);
    }
}
