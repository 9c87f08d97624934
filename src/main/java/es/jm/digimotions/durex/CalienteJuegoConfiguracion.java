/*
 * Runs one player's setup across two screens: the player first picks a sex, then drags "manos",
 * "labios" and "lengua" icons onto body points of the matching silhouette. Each choice is stored
 * in the static CalienteJugador held in jugador. When CalienteJuegoDosTelefonos.getHandler()
 * returns a handler, the choice is also posted to it: what 8 for the sex, what 7 for a point.
 * elegirSexo must run before elegirPuntuacion, because the stored sex picks the point layout and
 * the array sizes. configPuntos then fills imgPuntos, which buscarImg and onDragTouch read, and
 * the activity ends with a result code that tells the caller whether a player came back under
 * "jugador".
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

public class CalienteJuegoConfiguracion extends Activity {
	
	private Context mContext;
	/**
	 * Public and static, so it can be reached outside the activity instance; each onCreate
	 * replaces it with a fresh player.
	 */
	public static CalienteJugador jugador;
	private LinearLayout imageDrag;
	private FrameLayout layoutDrag;
	/**
	 * imgPuntos, tags_puntos and ocupados are parallel arrays indexed by a point's position in the
	 * inflated layout, counted row by row.
	 */
	private ImageView[] imgPuntos;
	private String[] tags_puntos;
	private String _tag = "";

	/**
	 * Array sizes for the male and female point layouts; configPuntos writes one slot per child,
	 * so a layout must not hold more children than this.
	 */
	private static final int CANT_PUNTOS_HOMBRE = 30;
	private static final int CANT_PUNTOS_MUJER = 32;
	private FrameLayout frame;
	private boolean ocupados[];

	/**
	 * Static, so it is shared across instances; it is fetched again in onCreate and on every sex
	 * tap, so a handler that appears after creation is still used.
	 */
	private static Handler mHandler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.out.println(">>>>>>>>>>> HANDLER JUGADOR "+mHandler+" <<<<<<<<<<<<");
		
		jugador = new CalienteJugador();
		
		
		//Elegir Jugador
		Bundle extras = getIntent().getExtras();
		// Without extras the activity finishes before any layout is set; the handler lookup below
		// still runs.
		if(extras!=null){
			// Bundle.getInt returns 0 for a missing key, and 0 then shows the player-2 title,
			// since only 1 selects the player-1 image.
			int nrojugador = extras.getInt("nroJugador");			
			System.out.println(">>>>>>>>>>> CONF JUGADOR "+nrojugador+" <<<<<<<<<<<<"); 
			jugador.setNroJugador(nrojugador);
			elegirSexo();
		}else{
			System.out.println(">>>>>>>>>>> CONF JUGADOR NULL <<<<<<<<<<<<");
			finish();
		}
		
		mHandler = CalienteJuegoDosTelefonos.getHandler();
	}

	private void elegirSexo() {
		mContext = getBaseContext();
		setContentView(R.layout.layout_caliente4);
		setBotonesTopbar(true, true);
		ImageView tituloJugador = (ImageView) findViewById(R.id.tituloNroJugador);
		if (jugador.getNroJugador() == 1) {	    	
			tituloJugador.setImageResource(R.drawable.texto_jugador12x);
		}else{
			tituloJugador.setImageResource(R.drawable.texto_jugador22x);
		}
		ImageView botonFemenino = (ImageView) findViewById(R.id.imagenMujer);		
		botonFemenino.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					
					// The handler is looked up at tap time rather than reused from onCreate, so a
					// handler set meanwhile is picked up.
					mHandler = CalienteJuegoDosTelefonos.getHandler();
					((ImageView) findViewById(R.id.imagenMujer)).setBackgroundResource(R.drawable.icono_seleccion_mujer_sel2x);
					((ImageView) findViewById(R.id.imagenHombre)).setBackgroundResource(R.drawable.icono_seleccion_hombre2x);
					
					if (mHandler != null) {
						System.out.println("MESSAGE SEXO F");
						// Message what 8 carries the sex as a one-letter String; the local player
						// is updated whether or not a handler exists.
						mHandler.obtainMessage(8,"f").sendToTarget();
					}
					jugador.setSexo('f');
					result = true;
				}
				return result;
			}
		});	
		ImageView botonMasculino = (ImageView) findViewById(R.id.imagenHombre);		
		botonMasculino.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					mHandler = CalienteJuegoDosTelefonos.getHandler();
					((ImageView) findViewById(R.id.imagenHombre)).setBackgroundResource(R.drawable.icono_seleccion_hombre_sel2x);
					((ImageView) findViewById(R.id.imagenMujer)).setBackgroundResource(R.drawable.icono_seleccion_mujer2x);
					
					if (mHandler != null) {
						System.out.println("MESSAGE SEXO M");
						mHandler.obtainMessage(8,"m").sendToTarget();
					}
					jugador.setSexo('m');
					result = true;

				}
				return result;
			}
		});
		
		
		View viewNext = findViewById(R.id.botonSiguienteJuego);		
		viewNext.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// Moving on happens on ACTION_DOWN and swaps the whole content view for the points
				// screen.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					elegirPuntuacion();
					result = true;
				}
				return result;
			}
		});
		
	}
		
	/**
	 * Walks a two-level tree (rows of LinearLayout holding ImageView points) and stores each point
	 * with its tag text, marking it free; every child must be an ImageView with a non-null tag.
	 */
	public void configPuntos(View v){
		LinearLayout tipoPunto = (LinearLayout) v;
		LinearLayout ll2;
		ImageView img;
		int i,j;
		int count=0;
		for (i=0;i<tipoPunto.getChildCount();i++){
			ll2 = (LinearLayout) tipoPunto.getChildAt(i);
			for (j=0;j<ll2.getChildCount();j++){
				if (ll2.getChildAt(j) != null) {
					img = (ImageView) ll2.getChildAt(j);
					imgPuntos[count] = img;
					tags_puntos[count] = img.getTag().toString();
					ocupados[count] = false;
				}
				// count rises even for a null child, so an array index always matches the child's
				// position in the tree.
				count++;
			}			
		}
		
	}

	private void elegirPuntuacion() {
			mContext = getBaseContext();
			setContentView(R.layout.layout_caliente5);
			setBotonesTopbar(true, true);
			View main = findViewById(R.id.mainFrame);
			main.performClick();

			String ns = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater inf = (LayoutInflater) mContext.getSystemService(ns);
			frame = (FrameLayout) findViewById(R.id.mainCenter);
			
			View v;					
			// Any value but 'm' gets the female layout, as in both games. This includes the default
			// char left when no sex was pressed.
			if (jugador.getSexo() != 'm'){
				((ImageView)findViewById(R.id.imagenSilueta)).setImageResource(R.drawable.silhueta_chica2x);
				v = inf.inflate(R.layout.llpuntosmujer, null);
				
				// The arrays must be allocated before configPuntos runs below, since it writes
				// into them by index.
				imgPuntos = new ImageView[CANT_PUNTOS_MUJER];
				ocupados = new boolean[CANT_PUNTOS_MUJER];
				tags_puntos = new String[CANT_PUNTOS_MUJER];
			}
			else{
				((ImageView)findViewById(R.id.imagenSilueta)).setImageResource(R.drawable.silhueta_chico2x);
				v = inf.inflate(R.layout.llpuntoshombre, null);
				
				imgPuntos = new ImageView[CANT_PUNTOS_HOMBRE];
				ocupados = new boolean[CANT_PUNTOS_HOMBRE];
				tags_puntos = new String[CANT_PUNTOS_HOMBRE];
			}
			frame.addView(v);
			v.setVisibility(View.VISIBLE);
			v.bringToFront();
			
			// Fills the arrays from the just-inflated point tree; for the female layout that means
			// up to 32 slots.
			configPuntos(v);
				
			// A single drag view is inflated once and reused for every drag from any of the three
			// buttons.
			imageDrag = (LinearLayout) inf.inflate(R.layout.image, null);
			layoutDrag = (FrameLayout)findViewById(R.id.layoutDrag);
			
			ImageView botonCaricias = (ImageView)findViewById(R.id.imagenAcariciar);
			ImageView botonBesos = (ImageView)findViewById(R.id.imagenBesar);
			ImageView botonLamer = (ImageView)findViewById(R.id.imagenLamer);
						
			// Returning true claims the gesture, so this view keeps receiving the MOVE and UP
			// events that onDragTouch needs.
			botonCaricias.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						onDragTouch(event,R.drawable.small_icon_acariciar2x,"manos");
						return true;
					}
			});
			
			botonBesos.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						onDragTouch(event,R.drawable.small_icon_besar2x,"labios");
						return true;
					}
			});
			
			botonLamer.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						onDragTouch(event,R.drawable.small_icon_lamer2x,"lengua");
						return true;
					}	
			});
		
	}
	
	/**
	 * Hit-tests raw screen coordinates against each point's on-screen box and returns the first
	 * match in array order, or null. Example: a point at screen (100,200) sized 40x40 gives
	 * Rect(100,200,140,240); (139,239) hits, but (140,240) misses because Rect.contains excludes
	 * the right and bottom edges.
	 */
	private ImageView buscarImg(int x, int y){
		int i;
		int t, l;
		int w, h;
		int r, b;
		ImageView img;
		int in[] = new int[2];
		
		Rect rect;
		
		for (i=0; i<this.imgPuntos.length; i++){
			img = this.imgPuntos[i];
			img.getLocationOnScreen(in);
			t = in[1]; l = in[0];
			// Size comes from layout bounds, while position comes from getLocationOnScreen,
			// because the event's raw coordinates are in screen space.
			w = img.getRight() - img.getLeft();
			h = img.getBottom() - img.getTop();
			r = l + w;
			b = t + h;
			rect = new Rect(l,t,r,b);
			
			if (rect.contains(x, y)){
				return img;
			}
		}
		
		return null;
	}
	
	/**
	 * Drives one drag gesture. DOWN shows the icon under the finger, MOVE follows it and
	 * highlights the point beneath, and UP clears the drag and tries to assign the point beneath
	 * to the kind named by con.
	 */
	public void onDragTouch(MotionEvent event, int drawable, String con){
		int i;
		ImageView img, imgAcariciar,imgLam,imgBes;
		Integer tag;
		int caricias, lamidos, besos;
		boolean permitido;
		
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			
			System.out.println("DOWN");
			layoutDrag.removeAllViews();
			
			img = (ImageView) imageDrag.getChildAt(0);
			img.setImageResource(drawable);
			// The padding offsets the icon from the touch point: for a touch at (200,300) the icon
			// starts at (160,220).
			imageDrag.setPadding((int)event.getRawX()-40, (int)event.getRawY()-80, 0 ,0);
			layoutDrag.addView(imageDrag);
		}

		if (event.getAction()==MotionEvent.ACTION_UP) {
			layoutDrag.removeAllViews();
			// Clears any highlight that MOVE left on a point before the drop is judged.
			for (i=0; i<this.imgPuntos.length; i++)
				this.imgPuntos[i].setBackgroundColor(Color.TRANSPARENT);
			
			if (! jugador.todosAsignados()){
				img = buscarImg((int)event.getRawX(),(int)event.getRawY());
									
				if (img!=null){
					// Point tags must be integer text, or parseInt throws NumberFormatException.
					tag = Integer.parseInt(img.getTag().toString());
									
					// A point may hold only one kind, so a drop onto a point that already has any
					// assignment records nothing.
					if (!jugador.tieneCaricia(tag)
							&& !jugador.tieneBeso(tag)
							&& !jugador.tieneLamido(tag)){
						permitido = true;
					}else
						permitido = false;
								
					if (con.equals("manos")) {
						// Each kind is taken only while its count is below 2, so the three kinds
						// together reach 2+2+2 = 6, the player's total.
						if (jugador.getCaricias()<2) {
							imgAcariciar = (ImageView) findViewById(R.id.imagenAcariciar);
							if (permitido){
								jugador.puntuarCaricias(tag);
								img.setImageResource(R.drawable.small_icon_acariciar2x);
								if (mHandler != null) {
									System.out.println("MESSAGE PUNTOOOOOO CONF");
									// Message what 7 carries the kind in arg1 (12 for "manos") and
									// the point tag in arg2.
									mHandler.obtainMessage(7,12,tag.intValue()).sendToTarget();
								}
							}
							// The large button icon is refreshed from the current count even when
							// the drop was rejected.
							caricias = jugador.getCaricias();
							if (caricias==1)
								imgAcariciar.setImageResource(R.drawable.large_icon_acariciar_22x);
							else if (caricias==2)
								imgAcariciar.setImageResource(R.drawable.large_icon_acariciar_12x);
							else if (caricias==3)
								imgAcariciar.setImageResource(R.drawable.large_icon_acariciar_02x);
						}
					} else if (con.equals("labios")) {
						if (jugador.getBesos()<2) {
							if (permitido){
								jugador.puntuarBesar(tag);
								if (mHandler != null) {
									System.out.println("MESSAGE PUNTOOOOOO CONF");
									// arg1 10 marks a "labios" point.
									mHandler.obtainMessage(7,10,tag.intValue()).sendToTarget();
								}
								img.setImageResource(R.drawable.small_icon_besar2x);
							}
							besos = jugador.getBesos();
							imgBes = (ImageView)findViewById(R.id.imagenBesar);
							if (besos==1)
								imgBes.setImageResource(R.drawable.large_icon_besar_22x);
							if (besos==2)
								imgBes.setImageResource(R.drawable.large_icon_besar_12x);
							if (besos==3)
								imgBes.setImageResource(R.drawable.large_icon_besar_02x);
						}
					} else if (con.equals("lengua")) {
						if (jugador.getLamidos()<2) {
							if (permitido){
								jugador.puntuarLamer(tag);
								img.setImageResource(R.drawable.small_icon_lamer2x);
								if (mHandler != null) {
									System.out.println("MESSAGE PUNTOOOOOO CONF");
									// arg1 11 marks a "lengua" point.
									mHandler.obtainMessage(7,11,tag.intValue()).sendToTarget();
								}
							}
							lamidos = jugador.getLamidos();
							imgLam = (ImageView)findViewById(R.id.imagenLamer);
							if (lamidos==1)
								imgLam.setImageResource(R.drawable.large_icon_lamer_22x);
							if (lamidos==2)
								imgLam.setImageResource(R.drawable.large_icon_lamer_12x);
							if (lamidos==3)	
								imgLam.setImageResource(R.drawable.large_icon_lamer_02x);
						}
					}
				}
				// Setup ends as soon as the drop that completes the sixth assignment is handled.
				if (jugador.todosAsignados()){
					finalizar(true);
				}
			} else {
				//finalizando configuración
				finalizar(true);
			}
													
		}
		if (event.getAction()==MotionEvent.ACTION_MOVE) {
			System.out.println("MOVE "+event.getRawX());
			img = buscarImg((int)event.getRawX(),(int)event.getRawY());
			// MOVE uses different offsets than DOWN: a touch at (200,300) places the icon at
			// (170,160).
			imageDrag.setPadding((int)event.getRawX()-30, (int)event.getRawY()-140, 0 ,0);
			imageDrag.invalidate();
			for (i=0; i<this.imgPuntos.length; i++)
				this.imgPuntos[i].setBackgroundColor(Color.TRANSPARENT);
			if (img!=null)
				img.setBackgroundColor(0x88888888);
			return;
		}	
	}
	
	private void finalizandoConfiguracion(){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		String msg = "Terminaste de ubicar tus puntos calientes!\n";
		// Player 1 gets the text handing over to player 2; any other number gets the game-start
		// text.
		if (jugador.getNroJugador() ==1) {
			msg+="Ahora le toca al Jugador 2. No vale espiar mientras ubica sus puntos calientes!";			
		}else{
			msg+="Comienza el juego!";
		}
		alertbox.setMessage(msg);
		 
		  alertbox.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface arg0, int arg1) {
		    	  finalizar(true);
		    	  try {
					finalize();
				} catch (Throwable e) {
				}
		      }
		  });
		   
		  alertbox.show();
	}
	
	/**
	 * Wires the top-bar buttons: back finishes with RESULT_OK on ACTION_DOWN, and home finishes
	 * with RESULT_CANCELED on whatever touch action reaches it.
	 */
	private void setBotonesTopbar(boolean back, boolean home){
		final ImageView buttonBack = (ImageView) findViewById(R.id.topBarBack);
		buttonBack.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					finalizarActivity(false);
				}
				return true;
			}
		});			
		if (back == false) {
			buttonBack.setVisibility(View.INVISIBLE);					
		} else {
			buttonBack.setVisibility(View.VISIBLE);
		}
		final ImageView buttonHome = (ImageView) findViewById(R.id.topBarHome);
		buttonHome.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				finalizarActivity(true);
				return false;
			}
		});
		if (home == false) {
			buttonHome.setVisibility(View.INVISIBLE);
		} else {
			buttonHome.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * RESULT_FIRST_USER, distinct from RESULT_OK and RESULT_CANCELED, carries the player under
	 * "jugador".
	 */
	private void finalizar(boolean fin) {
		Intent mIntent = new Intent();
		Bundle bndle = new Bundle(1);
		// A player with all points assigned is returned even when fin is false.
		if (fin || jugador.todosAsignados()) {
			bndle.putSerializable("jugador", jugador);
			mIntent.putExtras(bndle);
			System.out.println(jugador.toString());
			setResult(RESULT_FIRST_USER, mIntent);
			finish();		
		} else {
			// In this branch the bundle is never put into mIntent, so the caller gets RESULT_OK
			// with no "jugador" extra.
			bndle.putSerializable("jugador", null);
			setResult(Activity.RESULT_OK, mIntent);
			finish();
		}
	}
	
	/**
	 * true (home) gives RESULT_CANCELED and false (back) gives RESULT_OK; neither result carries
	 * the player.
	 */
	protected void finalizarActivity(boolean fin) {
		if (fin){
			
			setResult(RESULT_CANCELED);
		} else {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
	
	protected void onResume() {
		// The Umeng analytics calls are paired with onPause so the session is tracked around each
		// visible period.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
 	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only back is handled here, ending with RESULT_OK.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finalizarActivity(false);
		}
		// Returning true for back stops the default back handling from also finishing the
		// activity; all other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
	}
	
}
