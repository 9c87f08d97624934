/*
 * Runs a two-player, one-phone guessing game over a body silhouette. onCreate opens the
 * configuration screen for player 1, onActivityResult chains into player 2's configuration and
 * then prepararJuego builds the board. On each turn the current player drags a lips, tongue or
 * hand icon onto one of the opponent's hidden points. onDragTouch, buscarImg and accionPunto score
 * the drop against the opponent's CalienteJugador, and the continue button then runs
 * prepararNuevoTurno and iniciarNuevoTurno in that order to swap roles. The turno_* fields carry
 * one turn's outcome between these steps, and the static winner and finDeJuego decide when
 * pantallaFinalizar replaces the board with the end screen.
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import es.jm.digimotions.durex.facebook.AndroidFacebookDurex;

import java.util.Random;

/**
 * Activity holding both players and the whole turn state, so every method here works on the same
 * two CalienteJugador objects and the point arrays filled by configPuntos.
 */
public class CalienteJuegoUnTelefono extends Activity{
    private Context mContext;

	private LinearLayout imageDrag;
	private LinearLayout puntosHombre;
	private LinearLayout puntosMujer;
	private FrameLayout layoutDrag;
	private ImageView botonLabio;
	private ImageView botonLengua;
	private ImageView botonMano;
	private ImageView botonContinuar;
	private CalienteJugador jugador1;
	private CalienteJugador jugador2;
	private CalienteJugador jugadorContrario;
	private CalienteJugador jugadorActual;
	private ImageView tituloActual;
	private ImageView cuerpoActual;
	/**
	 * Filled in layout order by configPuntos, so index i here matches index i in tags_hombre; the
	 * same holds for the women's arrays below.
	 */
	private ImageView[] imgPuntosHombre = new ImageView[CANT_PUNTOS_HOMBRE];
	private ImageView[] imgPuntosMujer = new ImageView[CANT_PUNTOS_MUJER];
	/**
	 * Each entry is the view tag of the matching point, and it must parse as an integer because
	 * accionPunto and actualizarPuntos pass it through Integer.parseInt as the body location.
	 */
	private String[] tags_hombre = new String[CANT_PUNTOS_HOMBRE];
	private String[] tags_mujer = new String[CANT_PUNTOS_MUJER];

	private boolean oyentes; // true cuando estan los listeners activados
    private boolean turno_acerto; // true cuando se ha acertado en el turno
	private boolean turno_cerca; // true cuando se ha tocado en el turno
	/**
	 * Points of whichever player is being touched this turn, chosen from jugadorContrario's sex in
	 * prepararJuego and iniciarNuevoTurno; actualizarJugadorContrario paints the result into it at
	 * turno_posimg.
	 */
	private ImageView[] turno_imgPuntosContrario;
	private int turno_continuar; // veces que se ha pulsado el boton continuar en el turno
	private int turno_posimg; // posicion de la imagen modificada en el turno
	private String turno_tocadocon; // con que he tocado en el turno
	private int turno_inticetitulo; // posicion de los titulos que se muestran
	
	/**
	 * Static number of the winning player, set when the opponent reaches level 6 and reset to 0 by
	 * each onCreate; pantallaFinalizar shows player 1's banner only when it equals 1.
	 */
	private static int winner = 0;

    private static final int RES_TITULO_JUGADOR1 = R.drawable.title_turno_jugador_12x;
    private static final int RES_TITULO_JUGADOR2 = R.drawable.title_turno_jugador_22x;
	

    private static final int RES_CUERPO_HOMBRE = R.drawable.silhueta_chico2x;
    private static final int RES_CUERPO_MUJER = R.drawable.silhueta_chica2x;
    private static final int RES_BOTON_LABIO = R.drawable.small_icon_besar2x;
    private static final int RES_BOTON_LENGUA = R.drawable.small_icon_lamer2x;
    private static final int RES_BOTON_MANO = R.drawable.small_icon_acariciar2x;
    private static final int RES_BOTON_CONTINUAR = R.drawable.boton_continuar2x;
    private static final int RES_BOTON_SIGUIENTE = R.drawable.boton_siguiente_jugador2x;
    private static final int RES_PUNTO_ROJO = R.drawable.small_icon_caliente_caliente2x;
    private static final int RES_PUNTO_AZUL = R.drawable.small_icon_frio_frio2x;
    private static final int RES_IMAGEN_PUNTO = R.drawable.transparente2;

    /**
     * Upper bounds for configPuntos: if a layout holds more point views than these counts, the
     * array writes there go out of bounds.
     */
    private static final int CANT_PUNTOS_HOMBRE = 30;
    private static final int CANT_PUNTOS_MUJER = 32;

	private static final int RES_IMG_NIVEL1_HOMBRE = R.drawable.silhueta_chico_012x;
	private static final int RES_IMG_NIVEL1_MUJER = R.drawable.silhueta_chica_012x;
	private static final int RES_IMG_NIVEL2_HOMBRE = R.drawable.silhueta_chico_022x;
	private static final int RES_IMG_NIVEL2_MUJER = R.drawable.silhueta_chica_022x;
	private static final int RES_IMG_NIVEL3_HOMBRE = R.drawable.silhueta_chico_032x;
	private static final int RES_IMG_NIVEL3_MUJER = R.drawable.silhueta_chica_032x;
	private static final int RES_IMG_NIVEL4_HOMBRE = R.drawable.silhueta_chico_042x;
	private static final int RES_IMG_NIVEL4_MUJER = R.drawable.silhueta_chica_042x;
	private static final int RES_IMG_NIVEL5_HOMBRE = R.drawable.silhueta_chico_052x;
	private static final int RES_IMG_NIVEL5_MUJER = R.drawable.silhueta_chica_052x;
	private static final int RES_IMG_NIVEL6_HOMBRE = R.drawable.silhueta_chico_062x;
	private static final int RES_IMG_NIVEL6_MUJER = R.drawable.silhueta_chica_062x;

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

    private static final int RES_TITULO_FALLO1 = R.drawable.agua_82x;
    private static final int RES_TITULO_FALLO2 = R.drawable.agua_72x;
    private static final int RES_TITULO_FALLO3 = R.drawable.agua_62x;
    private static final int RES_TITULO_FALLO4 = R.drawable.agua_92x;
    private static final int RES_TITULO_FALLO5 = R.drawable.agua_102x;
    private static final int RES_TITULO_FALLO6 = R.drawable.agua_112x;
    private static final int RES_TITULO_FALLASTE1 = R.drawable.agua_02x;
    private static final int RES_TITULO_FALLASTE2 = R.drawable.agua_12x;
    private static final int RES_TITULO_FALLASTE3 = R.drawable.agua_22x;
    private static final int RES_TITULO_FALLASTE4 = R.drawable.agua_32x;
    private static final int RES_TITULO_FALLASTE5 = R.drawable.agua_42x;
    private static final int RES_TITULO_FALLASTE6 = R.drawable.agua_52x;

    private static final int RES_TITULO_ACERTO1 = R.drawable.tocado_92x;
    private static final int RES_TITULO_ACERTO2 = R.drawable.tocado_82x;
    private static final int RES_TITULO_ACERTO3 = R.drawable.tocado_62x;
    private static final int RES_TITULO_ACERTO4 = R.drawable.tocado_102x;
    private static final int RES_TITULO_ACERTO5 = R.drawable.tocado_72x;
    private static final int RES_TITULO_ACERTO6 = R.drawable.tocado_112x;
    private static final int RES_TITULO_ACERTASTE1 = R.drawable.tocado_02x;
    private static final int RES_TITULO_ACERTASTE2 = R.drawable.tocado_12x;
    private static final int RES_TITULO_ACERTASTE3 = R.drawable.tocado_32x;
    private static final int RES_TITULO_ACERTASTE4 = R.drawable.tocado_22x;
    private static final int RES_TITULO_ACERTASTE5 = R.drawable.tocado_42x;
    private static final int RES_TITULO_ACERTASTE6 = R.drawable.tocado_52x;

    private static final int RES_TITULO_GANO = R.drawable.tocado_112x;
	private static final int RES_TITULO_GANASTE = R.drawable.tocado_52x;

    /**
     * Each title array has six entries, matching getRandom(0,6), which yields indexes 0 to 5; the
     * plain arrays speak to the player who touched and the _contrario ones to the other player.
     */
    private static final int[] titulos_acierto = { RES_TITULO_ACERTASTE1, RES_TITULO_ACERTASTE2, RES_TITULO_ACERTASTE3, RES_TITULO_ACERTASTE4, RES_TITULO_ACERTASTE5, RES_TITULO_ACERTASTE6 };
    private static final int[] titulos_acierto_contrario = { RES_TITULO_ACERTO1, RES_TITULO_ACERTO2, RES_TITULO_ACERTO3, RES_TITULO_ACERTO4, RES_TITULO_ACERTO5, RES_TITULO_ACERTO6 };
    private static final int[] titulos_fallos = { RES_TITULO_FALLASTE1, RES_TITULO_FALLASTE2, RES_TITULO_FALLASTE3, RES_TITULO_FALLASTE4, RES_TITULO_FALLASTE5, RES_TITULO_FALLASTE6 };
    private static final int[] titulos_fallos_contrario = { RES_TITULO_FALLO1, RES_TITULO_FALLO2, RES_TITULO_FALLO3, RES_TITULO_FALLO4, RES_TITULO_FALLO5, RES_TITULO_FALLO6 };
    private static final int[] titulos_tocados = { RES_TITULO_TOCASTE1, RES_TITULO_TOCASTE2, RES_TITULO_TOCASTE3, RES_TITULO_TOCASTE4, RES_TITULO_TOCASTE5, RES_TITULO_TOCASTE6 };
    private static final int[] titulos_tocados_contrario = { RES_TITULO_TOCADO1, RES_TITULO_TOCADO2, RES_TITULO_TOCADO3, RES_TITULO_TOCADO4, RES_TITULO_TOCADO5, RES_TITULO_TOCADO6 };
	
	/**
	 * Static like winner, so it outlives a single instance until the next onCreate clears it; once
	 * true, the continue button opens the end screen instead of changing turns.
	 */
	private static boolean finDeJuego = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inicializar
        this.mContext = getBaseContext();

        // pantalla base
        setContentView(R.layout.layout_calientejuegobase);
        // The base layout has its own top bar, so the back and home handlers are bound here before
        // any player is configured.
        setBotonesTopbar(true, true);

        // Both statics are cleared because a replay started from pantallaFinalizar creates a new
        // instance and could otherwise inherit a finished game.
        winner = 0;
        finDeJuego = false;
        // empezar con la config del jugador 1
    	Intent myIntent = new Intent(getBaseContext(), CalienteJuegoConfiguracion.class);
		Bundle bundle = new Bundle();
		bundle.putInt("nroJugador", 1);
		myIntent.putExtras(bundle);
		// The request code 10151 is what onActivityResult uses to know that player 1's
		// configuration came back.
		startActivityForResult(myIntent, 10151);
    }
	/**
	 * Ends the activity and reports to the caller: true gives RESULT_CANCELED and false gives
	 * RESULT_OK, which onActivityResult uses in the same way for the configuration screens.
	 */
	private void finalizar(boolean fin) {
		Intent mIntent = new Intent();
		if (fin) {
			// Home leaves with RESULT_CANCELED, back leaves with RESULT_OK.
			setResult(RESULT_CANCELED, mIntent);
		} else {
			setResult(Activity.RESULT_OK, mIntent);			
		}
		finish();
	}
	/**
	 * Binds the top bar's back and home icons again after each setContentView. Back reacts only to
	 * ACTION_DOWN and consumes the event. Home calls finalizar(true) on any touch action and
	 * returns false.
	 */
	private void setBotonesTopbar(boolean back, boolean home) {
		// BOTON BACK
		ImageView buttonBack = (ImageView) findViewById(R.id.topBarBack);
		buttonBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					finalizar(false);
				}				
				return true;
			}	
		});
		if (!back) {
			buttonBack.setVisibility(View.INVISIBLE);
		} else {
			buttonBack.setVisibility(View.VISIBLE);
		}
		// BOTON HOME
		ImageView buttonHome = (ImageView) findViewById(R.id.topBarHome);
		buttonHome.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finalizar(true);
				return false;
			}	
		});
		if (!home) {
			buttonHome.setVisibility(View.INVISIBLE);
		} else {
			buttonHome.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onResume() {
	    // Pairs with MobclickAgent.onPause in onPause so the analytics session spans the time the
	    // activity is in the foreground.
	    MobclickAgent.onResume(this); // para las estadisticas
	    super.onResume();
	}
	/**
	 * Swaps to the game layout once both players exist, so it must run only after onActivityResult
	 * has stored jugador1 and jugador2. Player 1 always starts, touching player 2's body.
	 */
	public void prepararJuego(){
		mContext = getBaseContext(); // por si acaso
        setContentView(R.layout.layout_caliente6);
        setBotonesTopbar(true, true);

        FrameLayout frame = (FrameLayout) findViewById(R.id.mainCenter);

        LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		// The women's points are added first and the men's second, so the men's layer sits on top
		// in the FrameLayout; the layer not in use is hidden later with GONE.
		View vista2 = inf.inflate(R.layout.llpuntosmujer, null);
		frame.addView(vista2);
		View vista1 = inf.inflate(R.layout.llpuntoshombre, null);
		frame.addView(vista1);

        // Inflated without a parent and reused on every drag: onDragTouch clears layoutDrag before
        // adding it again, so it never has two parents.
        imageDrag = (LinearLayout) inf.inflate(R.layout.image, null);
        layoutDrag = (FrameLayout) findViewById(R.id.layoutDrag);
        

        // botones
        ImageView botonCaricias = (ImageView) findViewById(R.id.botonMano);
        ImageView botonBesos = (ImageView) findViewById(R.id.botonBoca);
        ImageView botonLamer = (ImageView) findViewById(R.id.botonLengua);

        // configuracion del evento onDragTouch de los botones
        botonCaricias.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                onDragTouch(event, RES_BOTON_MANO, "manos");

                return true;
            }
        });

        // configuracion del evento onDragTouch de los botones
        botonBesos.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                onDragTouch(event, RES_BOTON_LABIO, "labios");

                return true;
            }
        });

        // configuracion del evento onDragTouch de los botones
        botonLamer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                onDragTouch(event, RES_BOTON_LENGUA, "lengua");

                return true;
            }
        });

		// These lookups return the same views as botonCaricias, botonBesos and botonLamer, kept in
		// fields so modoBotonContinuar and modoBotonesJuego can toggle them later.
		botonMano = (ImageView) findViewById(R.id.botonMano);
		botonLengua = (ImageView) findViewById(R.id.botonLengua);
		botonLabio = (ImageView) findViewById(R.id.botonBoca);  
		
		botonContinuar = (ImageView) findViewById(R.id.botonContinuar);
		puntosHombre = (LinearLayout) findViewById(R.id.llPuntosHombre);
		puntosMujer = (LinearLayout) findViewById(R.id.llPuntosMujer);
		// rellenamos variables con los dos jugadores
		tituloActual = (ImageView)findViewById(R.id.tituloTurnoActual);
		tituloActual.setImageResource(RES_TITULO_JUGADOR1);
		jugadorActual = jugador1;
		jugadorContrario = jugador2;
		
		// Must run before the ocultarPuntos calls below, since configPuntos is what fills
		// imgPuntosHombre and imgPuntosMujer; without it those loops would hit null entries.
		setListenersJuego();
		cuerpoActual = (ImageView)findViewById(R.id.imagenCuerpodeTurno);
		if(jugadorContrario.getSexo()=='m'){
            cuerpoActual.setImageResource(RES_CUERPO_HOMBRE);
            cuerpoActual.invalidate();
			ocultarPuntosMujeres();
			turno_imgPuntosContrario = imgPuntosHombre;
		} else {
            cuerpoActual.setImageResource(RES_CUERPO_MUJER);
            cuerpoActual.invalidate();
			ocultarPuntosHombres();
			turno_imgPuntosContrario = imgPuntosMujer;
		}
		
		// Starts the first turn with the drop handler open (oyentes) and turno_continuar at 0, so
		// the first continue press goes to prepararNuevoTurno.
		turno_acerto = false;
		turno_cerca = false;
		turno_continuar = 0;
		oyentes = true;
		 
	}

    /**
     * Drives one drag of a touch icon: DOWN shows the floating copy under the finger, MOVE follows
     * it and highlights the point under it, and UP hides it and, if a point is hit, scores it
     * through accionPunto with con set to "manos", "labios" or "lengua".
     */
    public void onDragTouch(MotionEvent event, int drawable, String con) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("DOWN");
            layoutDrag.removeAllViews();

            ImageView img = (ImageView) imageDrag.getChildAt(0);

            img.setImageResource(drawable);

            // The padding positions the icon inside the full-size layoutDrag, offset up and left
            // from the finger; for a touch at raw (300,500) the padding is left 280, top 420.
            imageDrag.setPadding((int) event.getRawX() - 20, (int) event.getRawY() - 80, 0, 0);

            layoutDrag.addView(imageDrag);

        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            layoutDrag.removeAllViews();

            // check
            Integer pos = buscarImg((int) event.getRawX(), (int) event.getRawY());

            if (pos != null) {
                // el toque se ha confirmado
                accionPunto(pos, con);
            }


            // Clears the MOVE highlight from every point of the touched body, whether or not the
            // drop hit one.
            ImageView[] imgPuntos;
            if (jugadorContrario.getSexo() == 'm') {
                imgPuntos = imgPuntosHombre;
            } else {
                imgPuntos = imgPuntosMujer;
            }

            for (int i = 0; i < imgPuntos.length; i++) {
                imgPuntos[i].setBackgroundColor(Color.TRANSPARENT);
            }

        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            System.out.println("MOVE " + event.getRawX());
            // A larger offset than on DOWN; at raw (300,500) the padding becomes left 270, top
            // 360.
            imageDrag.setPadding((int) event.getRawX() - 30, (int) event.getRawY() - 140, 0, 0);
            imageDrag.invalidate();

            Integer pos = buscarImg((int) event.getRawX(), (int) event.getRawY());

            ImageView[] imgPuntos;
            if (jugadorContrario.getSexo() == 'm') {
                imgPuntos = imgPuntosHombre;
            } else {
                imgPuntos = imgPuntosMujer;
            }

            // All highlights are cleared first, so at most one point, the one currently under the
            // finger, stays grey.
            for (int i = 0; i < imgPuntos.length; i++) {
                imgPuntos[i].setBackgroundColor(Color.TRANSPARENT);
            }

            if (pos != null) {
                // 0x88888888 is ARGB with alpha 0x88, a half-transparent grey behind the point.
                imgPuntos[pos].setBackgroundColor(0x88888888);
            }

        }
    }

    /**
     * Hit test over the opponent's points: it returns the index of the first point whose on-screen
     * rectangle contains (x,y), or null when none does.
     */
    private Integer buscarImg(int x, int y) {
        ImageView[] imgPuntos;
        if (jugadorContrario.getSexo() == 'm') {
            imgPuntos = imgPuntosHombre;
        } else {
            imgPuntos = imgPuntosMujer;
        }

        for (int i = 0; i < imgPuntos.length; i++) {
            ImageView img = imgPuntos[i];

            int[] in = new int[2];

            img.getLocationOnScreen(in);

            int t = in[1];
            int l = in[0];
            int w = img.getRight() - img.getLeft();
            int h = img.getBottom() - img.getTop();
            int r = l + w;
            int b = t + h;

            // A point whose on-screen location is (100,200) and whose size is 40x40 gives
            // Rect(100,200,140,240); Rect.contains excludes the right and bottom edges, so x=140
            // misses and x=139 hits.
            Rect rect = new Rect(l, t, r, b);
            if (rect.contains(x, y)) {
                return i;
            }

        }

        return null; // no encontrado, estamos fuera del cuerpo
    }

	/**
	 * After a drop only the continue button stays visible, and bringToFront keeps it above the
	 * other views in its parent.
	 */
	public void modoBotonContinuar(){
		// mostrar solo imagen de continuar
		botonLabio.setVisibility(View.INVISIBLE);
		botonLengua.setVisibility(View.INVISIBLE);
		botonMano.setVisibility(View.INVISIBLE);
		botonContinuar.setVisibility(View.VISIBLE);
		botonContinuar.bringToFront();
		
	}
	/**
	 * Reverse of modoBotonContinuar, used by iniciarNuevoTurno when the next player starts
	 * dragging.
	 */
	public void modoBotonesJuego(){
		//mostrar juego
		botonContinuar.setVisibility(View.INVISIBLE);
		botonLabio.setVisibility(View.VISIBLE);
		botonLengua.setVisibility(View.VISIBLE);
		botonMano.setVisibility(View.VISIBLE);
	}
	public void actualizarPantallaDeJuego(){
		
	}
    @Override
    protected void onPause() {
        MobclickAgent.onPause(this); // para las estadisticas
        super.onPause();
    }
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	@SuppressWarnings("unused")
	private void finalizar() {
		finish();
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finalizar(false);
    	}
    	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
    }
	/** Called when returning from a subactivity. */
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		if(reqCode == 10151 ){
			if(resCode == Activity.RESULT_FIRST_USER){
				// se configuro el jugador 1
				Bundle extras = data.getExtras();
				// With no extras nothing more happens and the activity stays on the base screen.
				if (extras != null) {
					this.jugador1 = (CalienteJugador) extras.get("jugador");
					if(jugador1!= null){
						System.out.println("jugador 1 ha sido creado");
					}
					// llamada a venta de configuracion jugador 2
			    	Intent myIntent = new Intent(getBaseContext(), CalienteJuegoConfiguracion.class);
					Bundle parametros = new Bundle(1);
					parametros.putInt("nroJugador", 2);
					myIntent.putExtras(parametros);
					startActivityForResult(myIntent, 10152);
				}
				
			} else if (resCode == Activity.RESULT_OK){
				finalizar(false);
			} else {
				finalizar(true);
			}
		} else if(reqCode == 10152 ){
			if(resCode == Activity.RESULT_FIRST_USER){
				// se configuro el jugador 2
				Bundle extras = data.getExtras();
				if (extras != null) {
					this.jugador2 = (CalienteJugador) extras.get("jugador");
					if(jugador2!= null){
						System.out.println("jugador 2 ha sido creado");
					}
					// llamada a venta de inicio de juego, bienvenidos
			    	prepararJuego();
				}
			} else if (resCode == Activity.RESULT_OK){
				finalizar(false);
			} else {
				finalizar(true);
			}
		}
	}
	/**
	 * The four show and hide methods loop up to the fixed counts, so they depend on configPuntos
	 * having filled every slot up to CANT_PUNTOS_HOMBRE or CANT_PUNTOS_MUJER.
	 */
	public void ocultarPuntosHombres(){
		for(int i=0;i<CANT_PUNTOS_HOMBRE;i++){
			imgPuntosHombre[i].setVisibility(View.GONE);
		}
		puntosHombre.setVisibility(View.GONE);
	}
	public void ocultarPuntosMujeres(){
		for(int i=0;i<CANT_PUNTOS_MUJER;i++){
			imgPuntosMujer[i].setVisibility(View.GONE);
		}
		puntosMujer.setVisibility(View.GONE);
	}
	public void habilitarPuntosHombres(){
		for(int i=0;i<CANT_PUNTOS_HOMBRE;i++){
			imgPuntosHombre[i].setVisibility(View.VISIBLE);
		}
		puntosHombre.setVisibility(View.VISIBLE);
	}
	public void habilitarPuntosMujeres(){
		for(int i=0;i<CANT_PUNTOS_MUJER;i++){
			imgPuntosMujer[i].setVisibility(View.VISIBLE);
		}
		puntosMujer.setVisibility(View.VISIBLE);
	}
	/**
	 * Redraws the opponent's silhouette for their level and repaints each of j's points with the
	 * icon already used on it, or the empty point image. Levels outside 1 to 6 leave the plain
	 * silhouette.
	 */
	public void actualizarPuntos(CalienteJugador j){
		int img;
		if(jugadorContrario.getSexo()=='m'){
            img = RES_CUERPO_HOMBRE;
            int sel = jugadorContrario.getNivel();
			switch(sel){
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
            int sel = jugadorContrario.getNivel();
			switch(sel){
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
    	cuerpoActual.setImageResource(img);
		ImageView[] imgs;
		String[] _tags;
		if(j.getSexo()=='m'){
			imgs = imgPuntosHombre;
			_tags = tags_hombre;
		} else {
			imgs = imgPuntosMujer;
			_tags = tags_mujer;
		}
		boolean tienebeso, tienecaricia, tienelamido;
		ImageView punto;
		// The tags array and the image array share indexes because configPuntos filled both in the
		// same pass.
		for(int i=0;i<_tags.length;i++){
			Integer tagg = Integer.parseInt(_tags[i]);
			punto = imgs[i];
			// comprobar puntos asignados en CalienteJugador
			tienebeso = j.tocadoConLabio(tagg);
			tienecaricia = j.tocadoConMano(tagg);
			tienelamido = j.tocadoConLengua(tagg);
			
			// The three checks run in order, so when a point is marked more than once, the later
			// check sets the image last: tongue over hand over lips.
			if(tienebeso){
                punto.setImageResource(RES_BOTON_LABIO);
			}
			if(tienecaricia){
                punto.setImageResource(RES_BOTON_MANO);
			}
			if(tienelamido){
                punto.setImageResource(RES_BOTON_LENGUA);
			}
			if(!tienelamido && !tienecaricia && !tienebeso){
                punto.setImageResource(RES_IMAGEN_PUNTO);
			}
		}
	}
	/**
	 * Indexes both point layouts and installs the continue handler, which acts on ACTION_DOWN
	 * only.
	 */
	public void setListenersJuego(){
		// obtener los ImageView de todos los puntos
		configPuntos(R.id.llPuntosMujer, 'f');
		configPuntos(R.id.llPuntosHombre, 'm');
		
		botonContinuar.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent b) {
				boolean accion = false;
				if(b.getAction() == MotionEvent.ACTION_DOWN){
					accion = true;

					// turno_continuar counts presses within a turn: 0 reveals the result to the
					// other player, 1 hands the turn over. Higher values do nothing until
					// accionPunto resets the count to 0.
					if(finDeJuego){
						pantallaFinalizar();
					} else {
						// cambiar de turno
						if(turno_continuar == 0){
							// primera vez
							prepararNuevoTurno();
						} else if(turno_continuar==1){
							// segunda vez
							iniciarNuevoTurno();
						}
					}
				}
				return accion;
			}
		});
	}
	/**
	 * Walks the rows of the given point layout, each row a LinearLayout, and stores every child
	 * ImageView and its tag in one flat array, so count runs across all rows.
	 */
	public void configPuntos(int tipoP, char sexo){
		LinearLayout tipoPunto = (LinearLayout) findViewById(tipoP);
		int count = 0;
		for (int i = 0; i < tipoPunto.getChildCount(); i++) {

            LinearLayout ll2 = (LinearLayout) tipoPunto.getChildAt(i);
 
            for (int j = 0; j < ll2.getChildCount(); j++) {
 
                // A null child is skipped without advancing count, so only real views take slots.
                if(ll2.getChildAt(j) != null){
                	ImageView img = (ImageView) ll2.getChildAt(j);
                	if(sexo=='m'){
                		imgPuntosHombre[count] = img;
                		tags_hombre[count] = img.getTag().toString();
                	} else {
                		imgPuntosMujer[count] = img;
                		tags_mujer[count] = img.getTag().toString();
                	}
					count++;
                }
            }
        }
	}
	/**
	 * Scores a drop on point index encontrado with tool con. It does nothing while oyentes is
	 * false, so only one drop counts per turn. A location already touched with any tool is
	 * rejected before anything changes.
	 */
	public void accionPunto(int encontrado, String con){
		if(oyentes){
			ImageView[] imgs;
			if(jugadorContrario.getSexo()=='m'){
				imgs = imgPuntosHombre;
			} else {
				imgs = imgPuntosMujer;
			}
			String tag = imgs[encontrado].getTag().toString();
			// The tag is the body location number that all the CalienteJugador queries use.
			int lugar = Integer.parseInt(tag);
			// comprobacion de conflictos
			if(jugadorContrario.tocadoConLabio(lugar)){
				// YA NO TOCO
				System.out.println("No puedes poner ahi otra vez.");
				return;
			}
			if(jugadorContrario.tocadoConLengua(lugar)){
				// YA NO TOCO
				System.out.println("No puedes poner ahi otra vez.");
				return;
			}
			if(jugadorContrario.tocadoConMano(lugar)){
				// YA NO TOCO
				System.out.println("No puedes poner ahi otra vez.");
				return;
			}
			// comprobaciones y sumar el punto
			boolean caricia = jugadorContrario.tieneCaricia(lugar);
			boolean lamido = jugadorContrario.tieneLamido(lugar);
			boolean beso = jugadorContrario.tieneBeso(lugar);
			
			// Near means the location accepts at least one tool. It is a hit only when the dragged
			// tool is one of them; for example, lips on a point that accepts only the hand sets
			// turno_cerca true and turno_acerto false.
			turno_cerca = caricia || lamido || beso;
			if(turno_cerca){
				if(con.equals("manos")){
					if(caricia){
						jugadorContrario.tocarConManos(lugar);
						turno_acerto = true;
						turno_tocadocon = "manos";
					} else {
						turno_acerto = false;
					}
				} else if(con.equals("lengua")){
					if(lamido){
						jugadorContrario.tocarConLengua(lugar);
						turno_acerto = true;
						turno_tocadocon = "lengua";
					} else {
						turno_acerto = false;
					}
				} else if(con.equals("labios")){
					if(beso){
						jugadorContrario.tocarConLabio(lugar);
						turno_acerto = true;
						turno_tocadocon = "labios";
					} else {
						turno_acerto = false;
					}
				}
			}
			// Stored for actualizarJugadorContrario and prepararNuevoTurno, which repaint this
			// same point.
			turno_posimg = encontrado;
			actualizarJugadorContrario();
			botonContinuar.setImageResource(RES_BOTON_SIGUIENTE);
			modoBotonContinuar();
			// Turns the screen into the continue step: oyentes false blocks further drops, and
			// turno_continuar 0 makes the next press run prepararNuevoTurno.
			turno_continuar = 0;
			oyentes = false; // cambiar tambien cuando ya se haya acertado
		}
	}
	
	/**
	 * Shows the turn's outcome to the player who just touched. A hit raises the opponent's level,
	 * redraws the silhouette and puts the tool icon on the point. A near miss shows the red point
	 * and a plain miss the blue one, each with a random title.
	 */
	public void actualizarJugadorContrario(){
		int img;
		if(turno_acerto){
			// incrementar el nivel del jugador
			jugadorContrario.incrementarNivel();
			
			if(jugadorContrario.getSexo()=='m'){
                img = RES_CUERPO_HOMBRE;
                int sel = jugadorContrario.getNivel();
				switch(sel){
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
                default:
                    break;
				}

                // The opponent reaching level 6 ends the game and the current player is recorded
                // as winner; the check runs on the level after incrementarNivel.
                if(sel == 6){
					finDeJuego = true;
					winner = jugadorActual.getNroJugador();
				} 
			} else {
                img = RES_CUERPO_MUJER;
                int sel = jugadorContrario.getNivel();
				switch(sel){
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
                default:
                    break;
				}

                if(sel == 6){
					finDeJuego = true;
					winner = jugadorActual.getNroJugador();
				} 
			}
			cuerpoActual.setImageResource(img);
			// cambiar punto
			int imgBoton = 0;
			if(turno_tocadocon.equals("manos")){
                imgBoton = RES_BOTON_MANO;
			} else if(turno_tocadocon.equals("lengua")){
                imgBoton = RES_BOTON_LENGUA;
			} else if(turno_tocadocon.equals("labios")){
                imgBoton = RES_BOTON_LABIO;
			}
 			// titulo acertado
			actualizarTituloAcertado(false);
			turno_imgPuntosContrario[turno_posimg].setImageResource(imgBoton);
		} else if(turno_cerca) {
			// cambiar punto
            turno_imgPuntosContrario[turno_posimg].setImageResource(RES_PUNTO_ROJO);

			// titulo tocado
			actualizarTituloTocado(false);
		} else {
			// cambiar punto
            turno_imgPuntosContrario[turno_posimg].setImageResource(RES_PUNTO_AZUL);
			// titulo fallo
			actualizarTituloFallo(false);
		}
	}
	/**
	 * Second continue press: swaps the roles, shows the new current player's title, and shows only
	 * the new opponent's point layer. actualizarPuntos then repaints that opponent's earlier hits
	 * from their CalienteJugador. turno_continuar is not reset here; the next accionPunto sets it
	 * to 0.
	 */
	private void iniciarNuevoTurno() {
		// parecidos al inicio de juego pero reseteando variables
		CalienteJugador aux = jugadorActual;
		jugadorActual = jugadorContrario;
		jugadorContrario = aux;
		
		if(jugadorActual.getNroJugador()==1){
            tituloActual.setImageResource(RES_TITULO_JUGADOR1);
		} else {
            tituloActual.setImageResource(RES_TITULO_JUGADOR2);			
		}
		if(jugadorContrario.getSexo()=='m'){
            cuerpoActual.setImageResource(RES_CUERPO_HOMBRE);
    		cuerpoActual.invalidate();
			ocultarPuntosMujeres();
			habilitarPuntosHombres();
			turno_imgPuntosContrario = imgPuntosHombre;
		} else {
            cuerpoActual.setImageResource(RES_CUERPO_MUJER);
    		cuerpoActual.invalidate();
			ocultarPuntosHombres();
			habilitarPuntosMujeres();
			turno_imgPuntosContrario = imgPuntosMujer;
		}
		actualizarPuntos(jugadorContrario);
		modoBotonesJuego();
		turno_acerto = false;
		turno_cerca = false;
		oyentes = true;
		
	}

	/**
	 * First continue press: shows the outcome title meant for the player who was touched and puts
	 * back the plain continue image. A near or plain miss also clears the coloured mark from the
	 * point, so the next player does not see it.
	 */
	private void prepararNuevoTurno() {
		// cambiar titulo
		if(turno_acerto){
			actualizarTituloAcertado(true);
		} else if(turno_cerca){
			actualizarTituloTocado(true);
		} else {
			actualizarTituloFallo(true);
		}
		// cambiar boton con imagen continuar
		botonContinuar.setImageResource(RES_BOTON_CONTINUAR);
		ImageView[] imgs;
		if(jugadorContrario.getSexo()=='m'){
			imgs = imgPuntosHombre;
		} else {
			imgs = imgPuntosMujer;
		}
		if(!turno_acerto){
            imgs[turno_posimg].setImageResource(RES_IMAGEN_PUNTO);
		}
		// Moves the counter from 0 to 1 so the next press runs iniciarNuevoTurno.
		turno_continuar = turno_continuar + 1;
	}
	/**
	 * The three title methods each pick a random index into their six-entry arrays; contrario
	 * selects the version shown to the touched player.
	 */
	private void actualizarTituloFallo(boolean contrario) {
		turno_inticetitulo = getRandom(0,6);
		if(!contrario){
            tituloActual.setImageResource(titulos_fallos[turno_inticetitulo]);
		} else {
            tituloActual.setImageResource(titulos_fallos_contrario[turno_inticetitulo]);
		}
	}
	private void actualizarTituloTocado(boolean contrario) {
		turno_inticetitulo = getRandom(0,6);
		if(!contrario){
            tituloActual.setImageResource(titulos_tocados[turno_inticetitulo]);
		} else {
            tituloActual.setImageResource(titulos_tocados_contrario[turno_inticetitulo]);
		}	
	}
	private void actualizarTituloAcertado(boolean contrario) {
		turno_inticetitulo = getRandom(0,6);
		if(!contrario){
            tituloActual.setImageResource(titulos_acierto[turno_inticetitulo]);
		} else {
            tituloActual.setImageResource(titulos_acierto_contrario[turno_inticetitulo]);
		}
	}
	/**
	 * Returns comienzo up to fin minus one, since nextInt(n) is exclusive; getRandom(0,6) gives 0
	 * to 5. fin must be greater than comienzo, or nextInt throws.
	 */
	public int getRandom(int comienzo, int fin){
		Random r = new Random();
		return r.nextInt(fin-comienzo) + comienzo;
	}
	/**
	 * Replaces the board with the end screen, shows the winner banner (player 1 only when winner
	 * is 1, otherwise player 2), and binds the exit, replay and share buttons.
	 */
	public void pantallaFinalizar(){
		// fin de partida
		mContext = getBaseContext(); // por si acaso
        setContentView(R.layout.layout_caliente7);
        setBotonesTopbar(true, true);
        
		ImageView textoGanador = (ImageView) findViewById(R.id.imageView4);
		if(winner == 1){
            textoGanador.setImageResource(R.drawable.ganaste_jugador_12x);
		} else {
            textoGanador.setImageResource(R.drawable.ganaste_jugador_22x);
		}
		ImageView botonSalir = (ImageView) findViewById(R.id.botonSalirJuego);
		botonSalir.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	// Exit acts on ACTION_DOWN and ends the game as cancelled, like the home button.
            	if(event.getAction() == MotionEvent.ACTION_DOWN){
            		finalizar(true);
            	}
				return false;
            }
        });
		ImageView botonRecomenzar = (ImageView) findViewById(R.id.botonVolverJugar);
		// Any touch action starts a fresh instance and finishes this one. The statics are reset by
		// the new instance's onCreate. The new game answers this game's caller in its place.
		botonRecomenzar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	Intent myIntent = new Intent(getBaseContext(), CalienteJuegoUnTelefono.class);
            	myIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        		startActivity(myIntent);
        		finish();
				return false;
            }
        });
		// compartir en Redes Sociales
		ImageView botonCompartir = (ImageView) findViewById(R.id.compartir);
		// Sharing runs on any touch action: it opens the sharing activity with a fixed message and
		// image address, then at once ends this one with RESULT_OK.
		botonCompartir.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
        		String mensaje = "Acabo de jugar a Caliente, Caliente en mi Smart Phone y mi resultado ha sido: Casi quemas a tu rival.";
        		String urlImg = "http://www.share.example/app/caliente_caliente.png";
            	activityCompartir(mensaje, urlImg);
            	finalizar(false);
				return false;
            }
        });
	}
	/**
	 * Passes the text and image address under the keys MSG and IMG to AndroidFacebookDurex,
	 * started for result with request code 10200.
	 */
	private void activityCompartir(String msg, String urlImg){
		Bundle bundle = new Bundle();
		bundle.putString("MSG", msg);
		bundle.putString("IMG", urlImg);
		Intent myIntent = new Intent(getBaseContext(),
				AndroidFacebookDurex.class);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, 10200);
	}
}
