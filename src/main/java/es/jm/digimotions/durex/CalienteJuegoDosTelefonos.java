/*
 * Runs one phone's side of a two-player game in which the local player drags one of three gesture
 * icons onto a dot of the opponent's body silhouette. Each drop is graded as an exact hit, a near
 * miss or a plain miss, which updates the opponent's level, the dot image and a randomly picked
 * title. Local moves leave through the static mHandler as message 9, while moves from the other
 * phone come in through calienteHandler and are replayed by accionPunto and prepararNuevoTurno.
 * The turno_* fields, the oyentes input gate and turno_continuar carry the turn state between the
 * drag, the continue button and incoming messages. Reaching level 6 sets the static finDeJuego and
 * winner, and the next continue press opens the end screen and sends message 10.
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import es.jm.digimotions.durex.bluetooth.BluetoothJuego;
import es.jm.digimotions.durex.facebook.AndroidFacebookDurex;

import java.util.Random;

/**
 * Activity for a two-phone round of the game. onCreate opens CalienteJuegoConfiguracion (request
 * 10150). A result of RESULT_FIRST_USER stores jugador1 and shows the waiting dialog.
 * MESSAGE_PREPARAR_JUEGO then builds the board, and moves from the other phone arrive as
 * MESSAGE_SIGUIENTE_TURNO.
 */
public class CalienteJuegoDosTelefonos extends Activity implements DialogInterface.OnCancelListener {
	/**
	 * Sizes of the two dot grids. configPuntos fills imgPuntosHombre/imgPuntosMujer and the tag
	 * arrays by a running count, so the layouts must not hold more dot views than these numbers,
	 * and actualizarPuntos reads every slot up to the array length, so each slot must be filled.
	 */
	private static final int CANT_PUNTOS_HOMBRE = 30;
	private static final int CANT_PUNTOS_MUJER = 32;
	private static final int RES_TITULO_FALLASTE1 = R.drawable.agua_02x;
	private static final int RES_TITULO_FALLASTE2 = R.drawable.agua_12x;
	private static final int RES_TITULO_FALLASTE3 = R.drawable.agua_22x;
	private static final int RES_TITULO_FALLASTE4 = R.drawable.agua_32x;
	private static final int RES_TITULO_FALLASTE5 = R.drawable.agua_42x;
	private static final int RES_TITULO_FALLASTE6 = R.drawable.agua_52x;
	private static final int RES_TITULO_FALLO1 = R.drawable.agua_82x;
	private static final int RES_TITULO_FALLO2 = R.drawable.agua_72x;
	private static final int RES_TITULO_FALLO3 = R.drawable.agua_62x;
	private static final int RES_TITULO_FALLO4 = R.drawable.agua_92x;
	private static final int RES_TITULO_FALLO5 = R.drawable.agua_102x;
	private static final int RES_TITULO_FALLO6 = R.drawable.agua_112x;
	private static final int RES_TITULO_JUGADOR1 = R.drawable.title_turno_jugador_12x;
	private static final int RES_TITULO_JUGADOR2 = R.drawable.title_turno_jugador_22x;
	private static final int RES_TITULO_TOCADO1 = R.drawable.caliente_82x;
	private static final int RES_TITULO_TOCADO2 = R.drawable.caliente_62x;
	private static final int RES_TITULO_TOCADO3 = R.drawable.caliente_12x;
	private static final int RES_TITULO_TOCADO4 = R.drawable.caliente_92x;
	private static final int RES_TITULO_TOCADO5 = R.drawable.caliente_72x;
	private static final int RES_TITULO_TOCADO6 = R.drawable.caliente_112x;
	private static final int RES_TITULO_TOCASTE1 = R.drawable.caliente_102x;
	private static final int RES_TITULO_TOCASTE2 = R.drawable.caliente_22x;
	private static final int RES_TITULO_TOCASTE3 = R.drawable.caliente_02x;
	private static final int RES_TITULO_TOCASTE4 = R.drawable.caliente_32x;
	private static final int RES_TITULO_TOCASTE5 = R.drawable.caliente_42x;
	private static final int RES_TITULO_TOCASTE6 = R.drawable.caliente_52x;
	/**
	 * The six title arrays are each indexed by getRandom(0,6), which yields 0 to 5, so every array
	 * must keep exactly six entries. The *_contrario arrays are used when a move made on the other
	 * phone is being shown (contrario=true).
	 */
	private static final int[] titulos_acierto = {
		R.drawable.tocado_02x,
		R.drawable.tocado_12x,
		R.drawable.tocado_32x,
		R.drawable.tocado_22x,
		R.drawable.tocado_42x,
		R.drawable.tocado_52x,
	};
	private static final int[] titulos_acierto_contrario = {
		R.drawable.tocado_92x,
		R.drawable.tocado_82x,
		R.drawable.tocado_62x,
		R.drawable.tocado_102x,
		R.drawable.tocado_72x,
		R.drawable.tocado_112x,
	};
	private static final int[] titulos_fallos = {
			RES_TITULO_FALLASTE1,
			RES_TITULO_FALLASTE2,
			RES_TITULO_FALLASTE3,
			RES_TITULO_FALLASTE4,
			RES_TITULO_FALLASTE5,
			RES_TITULO_FALLASTE6
	};
	private static final int[] titulos_fallos_contrario = {
			RES_TITULO_FALLO1,
			RES_TITULO_FALLO2,
			RES_TITULO_FALLO3,
			RES_TITULO_FALLO4,
			RES_TITULO_FALLO5,
			RES_TITULO_FALLO6
	};
	private static final int[] titulos_tocados = {
			RES_TITULO_TOCASTE1,
			RES_TITULO_TOCASTE2,
			RES_TITULO_TOCASTE3,
			RES_TITULO_TOCASTE4,
			RES_TITULO_TOCASTE5,
			RES_TITULO_TOCASTE6
	};
	private static final int[] titulos_tocados_contrario = {
		RES_TITULO_TOCADO1,
		RES_TITULO_TOCADO2,
		RES_TITULO_TOCADO3,
		RES_TITULO_TOCADO4,
		RES_TITULO_TOCADO5,
		RES_TITULO_TOCADO6
	};
	
	/**
	 * Silhouettes for opponent levels 1 to 6, chosen in actualizarPuntos and
	 * actualizarJugadorContrario; any level outside 1..6 keeps the plain body image.
	 */
	private  static final int RES_IMG_NIVEL1_HOMBRE = R.drawable.silhueta_chico_012x;
	private  static final int RES_IMG_NIVEL2_HOMBRE = R.drawable.silhueta_chico_022x;
	private  static final int RES_IMG_NIVEL3_HOMBRE = R.drawable.silhueta_chico_032x;
	private  static final int RES_IMG_NIVEL4_HOMBRE = R.drawable.silhueta_chico_042x;
	private  static final int RES_IMG_NIVEL5_HOMBRE = R.drawable.silhueta_chico_052x;
	private  static final int RES_IMG_NIVEL6_HOMBRE = R.drawable.silhueta_chico_062x;
	private  static final int RES_IMG_NIVEL1_MUJER = R.drawable.silhueta_chica_012x;
	private  static final int RES_IMG_NIVEL2_MUJER = R.drawable.silhueta_chica_022x;
	private  static final int RES_IMG_NIVEL3_MUJER = R.drawable.silhueta_chica_032x;
	private  static final int RES_IMG_NIVEL4_MUJER = R.drawable.silhueta_chica_042x;
	private  static final int RES_IMG_NIVEL5_MUJER = R.drawable.silhueta_chica_052x;
	private  static final int RES_IMG_NIVEL6_MUJER = R.drawable.silhueta_chica_062x;
	
	/**
	 * The red dot marks a near miss and the blue dot a plain miss on the opponent's grid.
	 */
	private static final int RES_PUNTO_ROJO = R.drawable.small_icon_caliente_caliente2x;
	private static final int RES_PUNTO_AZUL = R.drawable.small_icon_frio_frio2x;
	private static final int RES_BOTON_CONTINUAR = R.drawable.boton_continuar2x;
	private static final int RES_BOTON_SIGUIENTE = R.drawable.boton_siguiente_jugador2x;
	private static final int RES_CUERPO_MUJER = R.drawable.silhueta_chica2x;
	private static final int RES_CUERPO_HOMBRE = R.drawable.silhueta_chico2x;

	private static final int RES_TITULO_GANO = R.drawable.tocado_112x;
	private static final int RES_TITULO_GANASTE = R.drawable.tocado_52x;
	
	private static final int RES_BOTON_LENGUA = R.drawable.small_icon_lamer2x;
	private static final int RES_BOTON_LABIO = R.drawable.small_icon_besar2x;
	private static final int RES_BOTON_MANO = R.drawable.small_icon_acariciar2x;
	
	/**
	 * Image for a dot with no gesture on it; used to reset dots in actualizarPuntos and
	 * prepararNuevoTurno.
	 */
	private  static final int RES_IMAGEN_PUNTO = R.drawable.transparente2; 
	
	/**
	 * Static so they outlive this instance; onCreate replaces both with fresh players, and
	 * onActivityResult then swaps jugador1 for the configured one.
	 */
	public static CalienteJugador jugador1;
	public static CalienteJugador jugador2;
	/**
	 * Swapped by iniciarNuevoTurno each turn. Every grid lookup uses jugadorContrario's sex: 'm'
	 * selects the male grid, any other value the female grid.
	 */
	private CalienteJugador jugadorActual;
	private CalienteJugador jugadorContrario;
	/**
	 * Read from the "nroJugador" extra. Value 1 makes this phone jugador1; with no extras it stays
	 * 0 and prepararJuego takes the player-2 branch.
	 */
	private int nroJugador;
	
	private ImageView botonMano;
	private ImageView botonLengua;
	private ImageView botonLabio;
	private ImageView botonContinuar;
	private ImageView cuerpoActual;
	private ImageView tituloActual;
	private LinearLayout puntosHombre;
	private LinearLayout puntosMujer;

	/**
	 * Filled by configPuntos in row-major layout order; the tag arrays run in parallel and hold
	 * each dot's tag, which is parsed as the spot number passed to CalienteJugador.
	 */
	private ImageView[] imgPuntosHombre = new ImageView[CANT_PUNTOS_HOMBRE];
	private ImageView[] imgPuntosMujer = new ImageView[CANT_PUNTOS_MUJER];
	
	private String[] tags_hombre= new String[CANT_PUNTOS_HOMBRE];
	private String[] tags_mujer= new String[CANT_PUNTOS_MUJER];
	
	/**
	 * Static, so onCreate resets it; set when the opponent's level reaches 6 after a hit.
	 */
	private static boolean finDeJuego = false;
	/**
	 * Holds the number of the player who made the winning hit; pantallaFinalizar shows the
	 * player-1 image for 1 and the player-2 image for anything else.
	 */
	private static int winner;
	
	/*
	 * Atributos que almacenan los datos del ultimo turno jugado
	 *  */
	private boolean turno_acerto;
	/**
	 * turno_posimg indexes turno_imgPuntosContrario, and turno_tocadocon is written only on a hit,
	 * naming the gesture as "manos", "lengua" or "labios".
	 */
	private boolean turno_cerca;
	private int turno_posimg;
	private String turno_tocadocon;
	private ImageView[] turno_imgPuntosContrario;
	/**
	 * Last random title index, 0 to 5.
	 */
	private int turno_inticetitulo;
	/**
	 * 0 means the shown move was made here, so the continue button sends it before swapping turns;
	 * prepararNuevoTurno raises it to 1 after showing a remote move, so the button only swaps
	 * turns.
	 */
	private int turno_continuar;
	
	/**
	 * accionPunto acts only while this is true; it turns false after an accepted move so each turn
	 * takes one drop, and iniciarNuevoTurno, prepararJuego and incoming moves set it back.
	 */
	private boolean oyentes;
	
	private FrameLayout layoutDrag;
	private Context mContext;
	/**
	 * imageDrag is inflated without a parent so it can be re-added to layoutDrag on each drag; its
	 * first child shows the dragged icon.
	 */
	private LinearLayout imageDrag;

	/**
	 * Built by onCreateDialog; dismissed in prepararJuego for player 1 and in prepararNuevoTurno
	 * when a remote move arrives.
	 */
	private ProgressDialog wsDlg;

	/**
	 * Receives outgoing messages 8, 9 and 10. It stays null until setHandler runs, and setSexo,
	 * the continue button and pantallaFinalizar call obtainMessage on it directly.
	 */
	private static Handler mHandler = null;
	
	/**
	 * Codes understood by calienteHandler.
	 */
	public static final int MESSAGE_PREPARAR_JUEGO = 1;
	public static final int MESSAGE_SIGUIENTE_TURNO = 2;
	public static final int MESSAGE_WIN = 3;
	
	int DIALOG_BUFFERING_ID=100;
	
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may touch views.
	 */
	private final Handler calienteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { 
        		switch (msg.what) {
        		case MESSAGE_PREPARAR_JUEGO:
        			prepararJuego();
        			break;
        		case MESSAGE_SIGUIENTE_TURNO:
        			System.out.println("--------------------->MESSAGE SIGUIENTE TURNO");
        			// arg1 is the dot index on the opponent grid and obj the gesture string,
        			// mirroring the message 9 sent by the continue button.
        			int pos = msg.arg1;
        			String con = (String)msg.obj;
        			// Opens the input gate so accionPunto applies the remote move to
        			// jugadorContrario, which after the swap in iniciarNuevoTurno is this phone's
        			// own player.
        			oyentes =true;
        			turno_continuar = 0;
        			accionPunto(pos,con);
        			prepararNuevoTurno();
        			break;
        		case MESSAGE_WIN:
        			// Only shows a toast; no game state changes here.
        			Toast.makeText(getApplicationContext(), "Tu oponente ganó...", Toast.LENGTH_LONG).show(); 
        			break;
        		}
        }
	};
	
	/**
	 * Resets the static game state and players because static values survive from an earlier game,
	 * then shows the base layout until the configuration screen returns.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	winner = 0;
    	finDeJuego = false;
		jugador1 = new CalienteJugador();
		jugador2 = new CalienteJugador();
    	mContext = getBaseContext();
    	setContentView(R.layout.layout_calientejuegobase);
    	setBotonesTopbar(true,true);
    	
   
        System.out.println("-----------------CREATE DOSTEL---------------");
        // get intent parameters
        Bundle extras = getIntent().getExtras();
        // Without extras nroJugador stays 0.
        if (extras != null) {
        	nroJugador = extras.getInt("nroJugador");
        	System.out.println("---///PARAMETRO RECIBIDO ---> " + nroJugador);
        }

        // Registered before the configuration screen opens, so a later MESSAGE_PREPARAR_JUEGO
        // reaches calienteHandler.
        BluetoothJuego.setCalienteHandler(calienteHandler);
        
    	Intent myIntent = new Intent(this, CalienteJuegoConfiguracion.class);
    	Bundle bundle = new Bundle();
    	bundle.putInt("nroJugador", nroJugador);
    	myIntent.putExtras(bundle);
    	// Request 10150 is matched in onActivityResult and closed by finishActivity in onDestroy.
    	startActivityForResult(myIntent,10150);    	
	}
	
	/**
	 * setHandler must run first, because the message with code 8 and text "m" is built from
	 * mHandler without a check.
	 */
	public static void setSexo() {
		System.out.println("MESSAGE SEXO DOS " + mHandler);
		mHandler.obtainMessage(8, "m").sendToTarget();
	}

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	public static Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Called after every setContentView, because each new layout brings its own top-bar views.
	 * Back acts on ACTION_DOWN and consumes the touch; home calls finalizar(true) on any touch
	 * event, leaving with RESULT_CANCELED.
	 */
	private void setBotonesTopbar(boolean back, boolean home) {
    	ImageView buttonBack = (ImageView)findViewById(R.id.topBarBack);
    	buttonBack.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v,MotionEvent event) {
    			if (event.getAction()==MotionEvent.ACTION_DOWN) {
    				finalizar(false);
    			}
    			return true;
			}
        });
    	if (back)
    		buttonBack.setVisibility(View.VISIBLE);
    	else
    		buttonBack.setVisibility(View.INVISIBLE);
    	ImageView buttonHome = (ImageView)findViewById(R.id.topBarHome);
    	buttonHome.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v,MotionEvent event) {
    			finalizar(true);
    			return false;
			}
        });
    	if (home)
    		buttonHome.setVisibility(View.VISIBLE);
    	else
    		buttonHome.setVisibility(View.INVISIBLE);
    }	
	
	/**
	 * fin=true returns RESULT_CANCELED and fin=false returns RESULT_OK to the caller.
	 */
	private void finalizar(boolean fin) {
		Intent mIntent = new Intent();
		if (fin) 
			setResult(RESULT_CANCELED,mIntent);
		else 
			setResult(RESULT_OK,mIntent);
		finish();
	}
    
	@Override
    protected void onResume() {
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
        super.onResume();
    }
	
    /**
     * Replaces the base layout with the board: the female grid is added to mainCenter first and
     * the male grid on top of it, then both are wired up and the one not matching the opponent's
     * sex is hidden.
     */
    public void prepararJuego() {
    	mContext = getBaseContext();
    	setContentView(R.layout.layout_caliente6);
    	setBotonesTopbar(true,true);
    	FrameLayout frame = (FrameLayout)findViewById(R.id.mainCenter);
        LayoutInflater inf = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
        View vista2 = inf.inflate(R.layout.llpuntosmujer, null);
        frame.addView(vista2);
        
    	View vista1 = inf.inflate(R.layout.llpuntoshombre, null);
        frame.addView(vista1);

        // Inflated without a parent so onDragTouch can add and remove it from layoutDrag freely.
        imageDrag = (LinearLayout)inf.inflate(R.layout.image, null);
        layoutDrag = (FrameLayout)findViewById(R.id.layoutDrag);
        
        ImageView botonCaricias = (ImageView)findViewById(R.id.botonMano);
        ImageView botonBesos = (ImageView)findViewById(R.id.botonBoca);
        ImageView botonLamer = (ImageView)findViewById(R.id.botonLengua);
        
	    botonCaricias.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event)
			{
				onDragTouch(event,RES_BOTON_MANO,"manos");
				return true;
			}
		});
	    
	    botonBesos.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event)
			{
				onDragTouch(event,RES_BOTON_LABIO,"labios");
				return true;
			}
		});
	    
	    botonLamer.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event)
			{
				onDragTouch(event,RES_BOTON_LENGUA,"lengua");
				return true;
			}
		});
        
        botonMano = (ImageView)findViewById(R.id.botonMano);
        botonLengua = (ImageView)findViewById(R.id.botonLengua);
        botonLabio = (ImageView)findViewById(R.id.botonBoca);
        botonContinuar = (ImageView)findViewById(R.id.botonContinuar);
        puntosHombre = (LinearLayout)findViewById(R.id.llPuntosHombre);
        puntosMujer = (LinearLayout)findViewById(R.id.llPuntosMujer);
        
        tituloActual = (ImageView)findViewById(R.id.tituloTurnoActual);
        tituloActual.setImageResource(RES_TITULO_JUGADOR1);
        
        // Player 1 closes the waiting dialog opened by onActivityResult; any other player keeps it
        // until prepararNuevoTurno closes it when the first move arrives.
        if (nroJugador == 1) 
        {
        	jugadorActual = jugador1;
        	jugadorContrario = jugador2;
        	if (wsDlg!=null&&wsDlg.isShowing())
        	{
        		removeDialog(DIALOG_BUFFERING_ID);
        		wsDlg.dismiss();
        	}
        } else 
        {
        	jugadorActual = jugador2;
        	jugadorContrario = jugador1;
        }
        // Must run before the hiding below, since ocultarPuntos* walk the dot arrays that
        // configPuntos fills; unfilled slots would be null.
        setListenersJuego();
        cuerpoActual = (ImageView)findViewById(R.id.imagenCuerpodeTurno);
        // Example: opponent sex 'm' shows the male body, hides the female dots and points
        // turno_imgPuntosContrario at imgPuntosHombre.
        if (jugadorContrario.getSexo()=='m') {
        	cuerpoActual.setImageResource(RES_CUERPO_HOMBRE);
        	cuerpoActual.invalidate();
        	this.ocultarPuntosMujeres();
        	turno_imgPuntosContrario = imgPuntosHombre; 
        } else {
        	cuerpoActual.setImageResource(RES_CUERPO_MUJER);
        	cuerpoActual.invalidate();
        	this.ocultarPuntosHombres();
        	turno_imgPuntosContrario = imgPuntosMujer;	
        }
        turno_acerto = false;
        turno_cerca = false;
        turno_continuar = 0;
        oyentes = true;
    }
    
    /**
     * Last local drop on a dot, stored before accionPunto runs, so they hold that drop even when
     * accionPunto rejects it; the continue button sends them in message 9.
     */
    int myPos;
    String myCon;
    /**
     * DOWN shows the chosen icon near the finger, MOVE follows it and highlights the dot under it,
     * and UP removes the icon, applies the drop through accionPunto and clears all highlights. Raw
     * screen coordinates are used because buscarImg compares against getLocationOnScreen.
     */
    public void onDragTouch(MotionEvent event, int drawable, String con)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("DOWN");
        	layoutDrag.removeAllViews();
    		ImageView img = (ImageView)imageDrag.getChildAt(0);
    		img.setImageResource(drawable);
    		// The icon is placed by padding rather than by position; a touch at raw (300, 500)
    		// gives left padding 280 and top padding 420.
    		imageDrag.setPadding((int) event.getRawX()-20, (int) event.getRawY()-80, 0, 0);
        	layoutDrag.addView(imageDrag);
        }
    	if (event.getAction() == MotionEvent.ACTION_UP) {
        	layoutDrag.removeAllViews();
        	// A drop outside every dot returns null and makes no move.
        	Integer pos = buscarImg((int) event.getRawX(),(int) event.getRawY());
        	if (pos != null)
        	{
        		myPos = pos;
        		myCon = con;
        		accionPunto(pos,con);
        	}
        	ImageView[] imgPuntos;
            if (jugadorContrario.getSexo()=='m') 
            	imgPuntos = imgPuntosHombre;
            else 
            	imgPuntos = imgPuntosMujer;
        	for (int i=0;i<imgPuntos.length;i++)
        		imgPuntos[i].setBackgroundColor(Color.TRANSPARENT);
        	
    	}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			System.out.println("MOVE " + event.getRawX());
			// MOVE uses larger offsets than DOWN, so the icon jumps slightly once dragging starts;
			// (300, 500) gives padding 270 and 360.
			imageDrag.setPadding((int) event.getRawX()-30, (int) event.getRawY()-140, 0, 0);
			imageDrag.invalidate();
	    	Integer pos = buscarImg((int) event.getRawX(),(int) event.getRawY());
	    	ImageView[] imgPuntos;
            if (jugadorContrario.getSexo()=='m') 
            	imgPuntos = imgPuntosHombre;
            else 
            	imgPuntos = imgPuntosMujer;
	    	for (int i=0;i<imgPuntos.length;i++)
	    		imgPuntos[i].setBackgroundColor(Color.TRANSPARENT);
	    	// Half-transparent gray marks the dot that a drop here would hit.
	    	if (pos != null)
	    		imgPuntos[pos].setBackgroundColor(0x88888888);
        } 
    }
    
    /**
     * Builds each dot's screen rectangle from its on-screen position and its width and height, and
     * returns the index of the first rectangle holding the point. Only the opponent's grid is
     * searched.
     */
    private Integer buscarImg(int x, int y)
    {
    	ImageView[] imgPuntos;
        if (jugadorContrario.getSexo()=='m') 
        	imgPuntos = imgPuntosHombre;
        else 
        	imgPuntos = imgPuntosMujer;
        for (int i=0;i<imgPuntos.length;i++)
    	{
        	ImageView img = imgPuntos[i];
        	int[] in = new int[2];
        	img.getLocationOnScreen(in);
        	int t = in[1];
        	int l = in[0];
    		int w = img.getRight() - img.getLeft();
    		int h = img.getBottom() - img.getTop();
        	int r = l + w;
        	int b = t + h;
    	    Rect rect = new Rect(l, t, r, b);
    	    // Rect.contains includes the left and top edges but not the right and bottom: a dot at
    	    // (100, 200) sized 40x40 matches x 100..139 and y 200..239.
    	    if (rect.contains(x, y))
    	    	return i;
    	}
        // No dot under the point.
        return null;
    }

    /**
     * Swaps the three gesture buttons for the single continue button after a move.
     */
    public void modoBotonContinuar()
    {
    	botonLabio.setVisibility(View.INVISIBLE);
    	botonLengua.setVisibility(View.INVISIBLE);
    	botonMano.setVisibility(View.INVISIBLE);
    	botonContinuar.setVisibility(View.VISIBLE);
    	// Raises the button above overlapping views so it is drawn on top and gets the touches.
    	botonContinuar.bringToFront();
    }
    
    public void modoBotonesJuego()
    {
    	botonContinuar.setVisibility(View.INVISIBLE);
    	botonLabio.setVisibility(View.VISIBLE);
    	botonLengua.setVisibility(View.VISIBLE);
    	botonMano.setVisibility(View.VISIBLE);
    }
    
    public void actualizarPantallaDeJuego() {
    	
    }
    
    protected void onPause() {
    	MobclickAgent.onPause(this);
        super.onPause();
    }
    
    protected void onDestroy() {
        super.onDestroy();
        // Also closes the configuration screen if it is still open.
        finishActivity(10150);
    }
    
    private void finalizar() {
        finish();
    }
    
    /**
     * Back leaves with RESULT_OK, as the top-bar back button does.
     */
    public boolean onKeyDown(int keyCode,KeyEvent msg) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finalizar(false);
    	} 
    	// Returning true for back stops the default back handling from running after finalizar;
    	// other keys go to the superclass.
    	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
    }
    
    /**
     * RESULT_FIRST_USER carries the configured player under "jugador" and replaces jugador1.
     * RESULT_OK leaves with RESULT_OK, and any other code (including RESULT_CANCELED) leaves with
     * RESULT_CANCELED.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode==10150) {
    		if (resultCode == RESULT_FIRST_USER) {
    			// Expects the configuration screen to return a data intent with this result code;
    			// getExtras is called on it directly.
    			Bundle extras = data.getExtras();
    			if (extras != null) {
    				jugador1 = (CalienteJugador) extras.get("jugador");
    				if (jugador1 != null) 
    					System.out.println("jugador 1 ha sido creado");
    				// Shown even when jugador1 came back null.
    				showDialog(DIALOG_BUFFERING_ID);
    			}
    		} else if (resultCode == RESULT_OK) {
    			finalizar(false);
    		} else 
    			finalizar(true);
    	}
    }
    
    /**
     * These four methods require configPuntos to have filled the dot arrays; they toggle each dot
     * and its grid container together.
     */
    public void ocultarPuntosHombres() {
        for (int i=0;i<CANT_PUNTOS_HOMBRE;i++)
        	imgPuntosHombre[i].setVisibility(View.GONE);
        puntosHombre.setVisibility(View.GONE);
    }
    
    public void ocultarPuntosMujeres() {
        for (int i=0;i<CANT_PUNTOS_MUJER;i++)
        	imgPuntosMujer[i].setVisibility(View.GONE);
        puntosMujer.setVisibility(View.GONE);
    }
    
    public void habilitarPuntosHombres() {
        for (int i=0;i<CANT_PUNTOS_HOMBRE;i++)
        	imgPuntosHombre[i].setVisibility(View.VISIBLE);
        puntosHombre.setVisibility(View.VISIBLE);
    }
    
    public void habilitarPuntosMujeres() {
        for (int i=0;i<CANT_PUNTOS_MUJER;i++)
        	imgPuntosMujer[i].setVisibility(View.VISIBLE);
        puntosMujer.setVisibility(View.VISIBLE);
    }
    
    /**
     * Redraws the opponent's body at its level image and each dot of j's grid from j's touched
     * state; iniciarNuevoTurno passes jugadorContrario, so body and dots belong to the same
     * player.
     */
    public void actualizarPuntos(CalienteJugador j) {
    	int img;
    	ImageView[] imgs;
    	String[] _tags;

    	if (jugadorContrario.getSexo()=='m') {
    		img = RES_CUERPO_HOMBRE;
    		int sel= jugadorContrario.getNivel();
    		switch (sel) {
    		case 1:
    			img = RES_IMG_NIVEL1_HOMBRE;
    			break;
    		case 2:
    			img = RES_IMG_NIVEL2_HOMBRE;
    			break;
    		case 3:
    			img = RES_IMG_NIVEL3_HOMBRE;
    			break;
    		case 4:
    			img = RES_IMG_NIVEL4_HOMBRE;
    			break;
    		case 5:
    			img = RES_IMG_NIVEL5_HOMBRE;
    			break;
    		case 6:
    			img = RES_IMG_NIVEL6_HOMBRE;
    			break;
    		}
    	} else {
    		img = RES_CUERPO_MUJER;
    		int sel= jugadorContrario.getNivel();
    		switch (sel) {
    		case 1:
    			img = RES_IMG_NIVEL1_MUJER;
    			break;
    		case 2:
    			img = RES_IMG_NIVEL2_MUJER;
    			break;
    		case 3:
    			img = RES_IMG_NIVEL3_MUJER;
    			break;
    		case 4:
    			img = RES_IMG_NIVEL4_MUJER;
    			break;
    		case 5:
    			img = RES_IMG_NIVEL5_MUJER;
    			break;
    		case 6:
    			img = RES_IMG_NIVEL6_MUJER;
    			break;
    		}
    	}
    	// Levels outside 1..6 leave the plain body image chosen above.
    	cuerpoActual.setImageResource(img);

        if (j.getSexo()=='m') {
    		imgs = imgPuntosHombre;
    		_tags = tags_hombre;
    	} else
    	{
    		imgs = imgPuntosMujer;
    		_tags = tags_mujer;
    	}

    	// Dots with no gesture are reset to the blank image, so near-miss and miss markers from
    	// earlier turns disappear. A dot touched by several gestures ends with the last matching
    	// image: tongue over hand over lips.
    	for (int i=0; i<_tags.length; i++)
    	{
        	Integer tagg = Integer.parseInt(_tags[i]);
    		ImageView punto = imgs[i];
    		
    		boolean tienebeso = j.tocadoConLabio(tagg);
    		boolean tienecaricia = j.tocadoConMano(tagg);
    		boolean tienelamido = j.tocadoConLengua(tagg);
    		
    		if (tienebeso)
    			punto.setImageResource(RES_BOTON_LABIO);
    		if (tienecaricia)
    			punto.setImageResource(RES_BOTON_MANO);
    		if (tienelamido)
    			punto.setImageResource(RES_BOTON_LENGUA);
    		if (!tienelamido && !tienecaricia && !tienebeso)
    			punto.setImageResource(RES_IMAGEN_PUNTO);
    	}
    }
    
    /**
     * Wires both grids, then the continue button, whose press is read only on ACTION_DOWN.
     */
    public void setListenersJuego() {
    	configPuntos(R.id.llPuntosMujer,'f');
    	configPuntos(R.id.llPuntosHombre,'m');
    	
    	botonContinuar.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			if (event.getAction()==MotionEvent.ACTION_DOWN) {
    				// The end of the game is checked before the turn state, so the press after a
    				// winning hit opens the end screen.
    				if (finDeJuego)
    					pantallaFinalizar();
    				else if (turno_continuar==0) {
    					System.out.println("--------------------->ENIVANDO PUNTOOOOOO");
        				// Sends the last drop to the other phone, swaps turns and shows the
        				// waiting dialog until the opponent's move comes back through
        				// MESSAGE_SIGUIENTE_TURNO.
        				mHandler.obtainMessage(9, myPos, -1, myCon).sendToTarget();
    					iniciarNuevoTurno();
    					showDialog(DIALOG_BUFFERING_ID);
    				}
    				else if (turno_continuar==1) 
    					iniciarNuevoTurno();
    				return true;
    			}
				return false;
			}
        });
    }
    
    public void configPuntos(int tipoP, char sexo) {
        LinearLayout tipoPunto= (LinearLayout)findViewById(tipoP);
        // Each child of the container is a row LinearLayout and each row child a dot ImageView;
        // count gives a flat row-major index, so with rows of four the first dot of the second row
        // gets index 4. Every dot needs a tag, since getTag().toString() is called on it.
        int count = 0;
        //iterar por fila
        for (int i=0;i<tipoPunto.getChildCount();i++)
        {   
        	LinearLayout ll2 = (LinearLayout) tipoPunto.getChildAt(i);
        	// por cada fila, iterar por columna
        	for (int j=0;j<ll2.getChildCount();j++) {
        		if (ll2.getChildAt(j)!=null) {
        			final ImageView img = (ImageView) ll2.getChildAt(j);
        			if (sexo=='m') {
        				imgPuntosHombre[count]=img;
        				tags_hombre[count]=img.getTag().toString();
        			} else {
        				imgPuntosMujer[count]=img;
        				tags_mujer[count]=img.getTag().toString();
        			}
	        		count++;
        		}
        	}
        }
    }
    
    /**
     * encontrado is an index into the opponent grid and con one of "manos", "lengua" or "labios".
     * A spot already touched with any gesture only logs a message, leaves state as is and keeps
     * oyentes true, so the player can try another dot.
     */
    public void accionPunto(int encontrado,String con) {
    	
    	if (oyentes) {
        	ImageView[] imgs;
        
            if (jugadorContrario.getSexo()=='m') 
            	imgs = imgPuntosHombre;
            else 
            	imgs = imgPuntosMujer;
            
    		// The tag, not the index, is the spot number that CalienteJugador understands.
    		String tag = imgs[encontrado].getTag().toString();
    		int lugar = Integer.parseInt(tag);
	
    		if (jugadorContrario.tocadoConLabio(lugar))
    			System.out.println("No puedes poner ahi otra vez.");
    		else if (jugadorContrario.tocadoConLengua(lugar))
    			System.out.println("No puedes poner ahi otra vez.");
    		else if (jugadorContrario.tocadoConMano(lugar))
    			System.out.println("No puedes poner ahi otra vez.");
    		else {
    			// turno_cerca is true when the spot accepts any gesture, and a hit needs the
    			// dropped gesture to match one it accepts. Example: a spot with only caricia and
    			// con "lengua" gives cerca true and acerto false, shown as a red dot.
    			boolean caricia = jugadorContrario.tieneCaricia(lugar);
    			boolean lamido = jugadorContrario.tieneLamido(lugar);
    			boolean beso = jugadorContrario.tieneBeso(lugar);
    			turno_cerca = caricia || lamido || beso;
    			
    			// On a plain miss turno_acerto is not written here; it holds the false set by
    			// iniciarNuevoTurno or prepararJuego.
    			if (turno_cerca) {
    				if (con.equals("manos")) 
    					if (caricia) {
    						jugadorContrario.tocarConManos(lugar);
    		    			turno_acerto = true;
    		    			turno_tocadocon = "manos";
    					} else 
    		    			turno_acerto = false;
    				else if (con.equals("lengua")) {
    					if (lamido) {
        					jugadorContrario.tocarConLengua(lugar);
        	    			turno_acerto = true;
        	    			turno_tocadocon = "lengua";
        				} else 
        	    			turno_acerto = false;
    				} else if (con.equals("labios")) 
    					if (beso) {
        					jugadorContrario.tocarConLabio(lugar);
        	    			turno_acerto = true;
            				turno_tocadocon = "labios";
        				} else 
        					turno_acerto = false;
    			}
    			
    			// Order matters: actualizarJugadorContrario reads turno_posimg, turno_acerto and
    			// turno_cerca set just above.
    			turno_posimg = encontrado;
    			actualizarJugadorContrario();
    			botonContinuar.setImageResource(RES_BOTON_SIGUIENTE);
    			modoBotonContinuar();
        		// Closes input until the turn changes, so only one move counts per turn.
        		turno_continuar = 0;
        		oyentes = false;
    		}
    		
    	}
    }
    
    public void actualizarJugadorContrario() {
    	// A hit raises the opponent's level and shows that level's silhouette. The title uses the
    	// local variants (false); for a remote move prepararNuevoTurno replaces it afterwards.
    	if (turno_acerto) {
    		jugadorContrario.incrementarNivel();
        	int img;
        	
            if (jugadorContrario.getSexo()=='m') {
    			img = RES_CUERPO_HOMBRE;
        		int sel= jugadorContrario.getNivel();
        		
        		switch (sel) {
        		case 1:
        			img = RES_IMG_NIVEL1_HOMBRE;
        			break;
        		case 2:
        			img = RES_IMG_NIVEL2_HOMBRE;
        			break;
        		case 3:
        			img = RES_IMG_NIVEL3_HOMBRE;
        			break;
        		case 4:
        			img = RES_IMG_NIVEL4_HOMBRE;
        			break;
        		case 5:
        			img = RES_IMG_NIVEL5_HOMBRE;
        			break;
        		case 6:
        			img = RES_IMG_NIVEL6_HOMBRE;
        			break;
        		}
        		// The level read after incrementarNivel decides the end: reaching 6 ends the game
        		// and credits jugadorActual, who made the hit.
        		if (sel == 6) {
        			finDeJuego = true;
        			winner = jugadorActual.getNroJugador();
        		}
        	} else {
        		img = RES_CUERPO_MUJER;
        		int sel= jugadorContrario.getNivel();
        		
        		switch (sel) {
        		case 1:
        			img = RES_IMG_NIVEL1_MUJER;
        			break;
        		case 2:
        			img = RES_IMG_NIVEL2_MUJER;
        			break;
        		case 3:
        			img = RES_IMG_NIVEL3_MUJER;
        			break;
        		case 4:
        			img = RES_IMG_NIVEL4_MUJER;
        			break;
        		case 5:
        			img = RES_IMG_NIVEL5_MUJER;
        			break;
        		case 6:
        			img = RES_IMG_NIVEL6_MUJER;
        			break;
        		}
        		if (sel == 6) {
        			finDeJuego = true;
        			winner = jugadorActual.getNroJugador();
        		}
        	}
        	cuerpoActual.setImageResource(img);
        	
        	//mostrar imagendoTocado
    		int imgBoton = 0;
    		// Maps the gesture of the hit to its icon, which is drawn on the touched dot.
    		if (turno_tocadocon.equals("manos"))
    			imgBoton = RES_BOTON_MANO;
    		else if (turno_tocadocon.equals("lengua"))
    			imgBoton = RES_BOTON_LENGUA;
    		else if (turno_tocadocon.equals("labios"))
    			imgBoton = RES_BOTON_LABIO;

        	actualizarTituloAcertado(false);
        	turno_imgPuntosContrario[turno_posimg].setImageResource(imgBoton);
    		
    	} else if (turno_cerca) {
        	// Near misses get a red dot and plain misses a blue one at the same index.
        	turno_imgPuntosContrario[turno_posimg].setImageResource(RES_PUNTO_ROJO);
        	actualizarTituloTocado(false);
    	}
    	else {
    		turno_imgPuntosContrario[turno_posimg].setImageResource(RES_PUNTO_AZUL);
        	actualizarTituloFallo(false);
    	}
    }
    
	/**
	 * Swaps the players, then shows the new opponent's body and grid and hides the other grid.
	 * turno_continuar is not reset here; accionPunto and the incoming-move handler set it.
	 */
	private void iniciarNuevoTurno() {
		  CalienteJugador aux = jugadorActual;
		  jugadorActual = jugadorContrario;
		  jugadorContrario = aux;
		  // Titles come from the player's number, 1 or any other value.
		  if (jugadorActual.getNroJugador()==1)
			  tituloActual.setImageResource(RES_TITULO_JUGADOR1);
		  else
			  tituloActual.setImageResource(RES_TITULO_JUGADOR2);
		  if (jugadorContrario.getSexo()=='m') {
			  cuerpoActual.setImageResource(RES_CUERPO_HOMBRE);
	        	cuerpoActual.invalidate();
	        	this.ocultarPuntosMujeres();
	        	this.habilitarPuntosHombres();
	        	turno_imgPuntosContrario = imgPuntosHombre; 
	      } else {
	        	cuerpoActual.setImageResource(RES_CUERPO_MUJER);
	        	cuerpoActual.invalidate();
	        	this.ocultarPuntosHombres();
	        	this.habilitarPuntosMujeres();
	        	turno_imgPuntosContrario = imgPuntosMujer;
	      }
	      // Rebuilds every dot from the opponent's stored touches, clearing the previous turn's
	      // markers.
	      actualizarPuntos(jugadorContrario);
	      this.modoBotonesJuego();
	      turno_acerto = false;
	      turno_cerca = false;
	      // Reopens input for the next drop.
	      oyentes = true;
	}
	
	/**
	 * Runs after an incoming move has been applied: closes the waiting dialog, shows the
	 * opponent's-view title and sets the continue image.
	 */
	private void prepararNuevoTurno() {
		
		if (wsDlg!=null&&wsDlg.isShowing()) {
    		removeDialog(DIALOG_BUFFERING_ID);
    		wsDlg.dismiss();
    	}
		
	    // The _contrario titles replace the local one that actualizarJugadorContrario just set.
	    if (turno_acerto) 
	    	actualizarTituloAcertado(true);
	    else if (turno_cerca) 
	    	actualizarTituloTocado(true);
	    else 
	    	actualizarTituloFallo(true);

		botonContinuar.setImageResource(RES_BOTON_CONTINUAR);
		ImageView[] imgs;
		if (jugadorContrario.getSexo()=='m') 
			imgs = imgPuntosHombre;
		else 
			imgs = imgPuntosMujer;
		// On a near miss or plain miss the red or blue marker is cleared again, so only hits stay
		// visible on this phone.
		if (!turno_acerto) {
			imgs[turno_posimg].setImageResource(RES_IMAGEN_PUNTO);
		}
		// Raises turno_continuar from 0 to 1, so the next continue press swaps turns without
		// sending anything.
		turno_continuar++;
    }
	
	/**
	 * The three title methods share turno_inticetitulo; contrario picks the variant shown for the
	 * other phone's move.
	 */
	private void actualizarTituloFallo(boolean contrario) {
		turno_inticetitulo = getRandom(0,6);
		if (!contrario)
			tituloActual.setImageResource(titulos_fallos[turno_inticetitulo]);
		else
			tituloActual.setImageResource(titulos_fallos_contrario[turno_inticetitulo]);	
	}
	
	private void actualizarTituloTocado(boolean contrario) {
		turno_inticetitulo = getRandom(0,6);
		if (!contrario)
			tituloActual.setImageResource(titulos_tocados[turno_inticetitulo]);
		else
			tituloActual.setImageResource(titulos_tocados_contrario[turno_inticetitulo]);
	}
	
	private void actualizarTituloAcertado(boolean contrario) {
		turno_inticetitulo = getRandom(0,6);
		if (!contrario)
			tituloActual.setImageResource(titulos_acierto[turno_inticetitulo]);
		else
			tituloActual.setImageResource(titulos_acierto_contrario[turno_inticetitulo]);
	}
	
	/**
	 * Returns a value from comienzo up to but not including fin: (0, 6) gives 0 to 5. A new Random
	 * is made on each call.
	 */
	public int getRandom(int comienzo, int fin) {
		Random r = new Random();
	    // nextInt needs a positive bound, so fin must be greater than comienzo or this throws
	    // IllegalArgumentException.
	    return (r.nextInt(fin-comienzo)+comienzo);
	}
	
	
	/**
	 * Tells the other side through message 10 first, then swaps in the end layout, whose top-bar
	 * views need wiring again.
	 */
	public void pantallaFinalizar()
	{
		// Requires mHandler to be set, as for message 9.
		mHandler.obtainMessage(10).sendToTarget();
    	mContext = getBaseContext();
    	setContentView(R.layout.layout_caliente7);
    	setBotonesTopbar(true,true);
    	
    	ImageView textoGanador = (ImageView)findViewById(R.id.imageView4);
    	if (winner==1) 
    		textoGanador.setImageResource(R.drawable.ganaste_jugador_12x);
    	else 
    		textoGanador.setImageResource(R.drawable.ganaste_jugador_22x);
    	
    	ImageView botonSalir = (ImageView)findViewById(R.id.botonSalirJuego);
    	botonSalir.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v,MotionEvent event) {
    			if (event.getAction()==MotionEvent.ACTION_DOWN) {
    				finalizar(true);
    			}
    			return false;
			}
        });
    	
    	ImageView botonRecomenzar = (ImageView)findViewById(R.id.botonVolverJugar);
    	// The replay button is hidden on this screen.
    	botonRecomenzar.setVisibility(View.INVISIBLE);
    	botonRecomenzar.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v,MotionEvent event) {
    	   		Intent myIntent = new Intent(getBaseContext(), CalienteJuegoDosTelefonos.class);
    	    	CalienteJuegoDosTelefonos.this.startActivityForResult(myIntent, 10054);
    	    	finish();
    			return false;
			}
        });
    	
    	ImageView botonCompartir = (ImageView)findViewById(R.id.compartir);
    	// Fires on every touch event, not only ACTION_DOWN, then leaves with RESULT_OK.
    	botonCompartir.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v,MotionEvent event) {
    			String msg = "Acabo de jugar a Caliente, Caliente en mi Smart Phone y mi resultado ha sido: Casi quemas a tu rival.";
    			activityCompartir(msg, "http://share.example/images/caliente_caliente.png");
    			finalizar(false);
    			return false;
			}
        });
	}
	
	/**
	 * Passes the text under "MSG" and the image address under "IMG" to the sharing activity; its
	 * request code 10200 is not handled by onActivityResult, so its result is ignored.
	 */
	private void activityCompartir(String msg, String urlImg) {
		Bundle bundle = new Bundle();
		bundle.putString("MSG", msg);
		bundle.putString("IMG", urlImg);
		Intent myIntent = new Intent(getBaseContext(), AndroidFacebookDurex.class);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, 10200);
	}
	
	/**
	 * ProgressDialog.show builds and shows the dialog in one call. It can be cancelled, and
	 * cancelling calls onCancel, which leaves with RESULT_OK. Other ids return the last dialog
	 * stored in wsDlg, or null.
	 */
	@Override
	protected Dialog onCreateDialog (int id)
	{
		if (id==DIALOG_BUFFERING_ID)
		{
			wsDlg = ProgressDialog.show(this, "", "Esperando al oponente", true, true, this);
			System.out.println("------------------------>DIALOG ID:" +id);
		}
		
		return wsDlg;
	}

	public void onCancel(DialogInterface dialog) {
		finalizar(false);
	}
}
