/*
 * Pairs two phones and relays the two-phone game between them. onCreate either asks to turn
 * Bluetooth on or calls preparar, which lists the bonded devices and starts a thread blocking on
 * accept; choosing a listed device starts a connect thread instead. The side that succeeds posts
 * MENSAJE_CONECTADO to mHandler, and conectado then closes the server socket, starts a
 * line-reading thread and opens the game. From then on mHandler is the hub: game messages 7 to 10
 * are written to the socket, lines read back arrive as MENSAJE_LEIDO and are applied by recibir,
 * and comprobarInicio starts the board once both players are ready.
 */
package es.jm.digimotions.durex.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import es.jm.digimotions.durex.CalienteJuegoDosTelefonos;
import es.jm.digimotions.durex.R;

/**
 * Joins two phones for CalienteJuegoDosTelefonos. It waits for the other phone on an RFCOMM server
 * socket and lists the paired (and, after a scan, the nearby) devices to connect to. The phone
 * that connects plays as player 1, the one connected to as player 2. Once joined it starts the
 * game and carries its messages over the socket, one line of text each: the message's what
 * followed by its values, separated by spaces ("8 f", "7 12 5", "9 3 manos", "10").
 */
public class BluetoothJuego extends Activity {

	private static final String NOMBRE = "BluetoothJuego";
	/**
	 * Both phones listen and connect with this same UUID. The connecting side finds the other
	 * phone's service by it, so both sides must use the same value.
	 */
	private static final UUID MI_UUID = UUID.fromString("6c3f0b2e-8a41-4d8e-9a57-2f1c7d9e4b13");

	/**
	 * Request codes for the two activities started for a result; onActivityResult tells the two
	 * results apart by them.
	 */
	private static final int REQUEST_ENABLE_BT = 10300;
	private static final int REQUEST_JUEGO = 10301;

	/**
	 * Own messages. 7 to 10 come from the game (see CalienteJuegoConfiguracion and
	 * CalienteJuegoDosTelefonos), so these keep below them.
	 */
	private static final int MENSAJE_CONECTADO = 1;
	private static final int MENSAJE_FALLO = 2;
	private static final int MENSAJE_LEIDO = 3;

	/**
	 * The game's own handler, set by CalienteJuegoDosTelefonos.onCreate.
	 */
	private static Handler calienteHandler = null;

	private BluetoothAdapter mAdapter;
	private BluetoothServerSocket servidor;
	private BluetoothSocket socket;
	private OutputStream salida;
	/**
	 * 1 on the phone that connected and 2 on the one that accepted; the other phone's player is
	 * given 3 - nroJugador.
	 */
	private int nroJugador;
	/**
	 * Set once the board has been prepared, so that a later mark from the other phone does not
	 * prepare it again.
	 */
	private boolean iniciado = false;
	/**
	 * Rows read "name\naddress"; alElegir takes the address back out of the row.
	 */
	private ArrayAdapter<String> emparejados;
	private ArrayAdapter<String> nuevos;

	/**
	 * Kept static because the game screen is a separate activity. recibir posts the other phone's
	 * moves and its win to whatever handler is stored here.
	 */
	public static void setCalienteHandler(Handler handler) {
		calienteHandler = handler;
	}

	/**
	 * Runs on the main thread. Messages 7 to 10 are this phone's game and go to the other phone;
	 * MENSAJE_LEIDO is a line from the other phone.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MENSAJE_CONECTADO:
				// arg1 carries the player number: 2 from the accept thread, 1 from the connect
				// thread.
				conectado((BluetoothSocket) msg.obj, msg.arg1);
				break;
			case MENSAJE_FALLO:
				Toast.makeText(getApplicationContext(), R.string.not_connected, Toast.LENGTH_SHORT).show();
				break;
			case MENSAJE_LEIDO:
				recibir((String) msg.obj);
				break;
			case 7:
				// arg1 and arg2 travel as numbers: arg1 12 with arg2 5 goes out as "7 12 5", which
				// recibir reads as mark kind 12 and tag 5.
				enviar("7 " + msg.arg1 + " " + msg.arg2);
				break;
			case 8:
				enviar("8 " + msg.obj);
				break;
			case 9:
				// The text in obj follows arg1 on the same line, and recibir turns the line back
				// into MESSAGE_SIGUIENTE_TURNO with the same arg1 and text.
				enviar("9 " + msg.arg1 + " " + msg.obj);
				break;
			case 10:
				enviar("10");
				break;
			}
		}
	};

	/**
	 * Posted and removed through mHandler, so at most one delayed start check is pending at any
	 * time.
	 */
	private final Runnable comprobar = new Runnable() {
		public void run() {
			comprobarInicio();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setBotonesTopbar();

		emparejados = new ArrayAdapter<String>(this, R.layout.device_name);
		nuevos = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView listaEmparejados = (ListView) findViewById(R.id.paired_devices);
		listaEmparejados.setAdapter(emparejados);
		listaEmparejados.setOnItemClickListener(alElegir);
		ListView listaNuevos = (ListView) findViewById(R.id.new_devices);
		listaNuevos.setAdapter(nuevos);
		listaNuevos.setOnItemClickListener(alElegir);

		// The scan starts on the press itself, and the touch is consumed.
		findViewById(R.id.button_scan).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					buscar();
				}
				return true;
			}
		});

		// One receiver takes both the found-device and the scan-finished broadcasts. It is
		// registered before Bluetooth is checked and is unregistered in onDestroy.
		registerReceiver(receptor, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		registerReceiver(receptor, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// While Bluetooth is off, preparar waits until onActivityResult receives REQUEST_ENABLE_BT
		// with RESULT_OK.
		if (!mAdapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		} else {
			preparar();
		}
	}

	private void setBotonesTopbar() {
		ImageView buttonBack = (ImageView) findViewById(R.id.topBarBack);
		buttonBack.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					finalizar(RESULT_OK);
				}
				return true;
			}
		});
		ImageView buttonHome = (ImageView) findViewById(R.id.topBarHome);
		buttonHome.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					finalizar(RESULT_CANCELED);
				}
				return true;
			}
		});
	}

	/**
	 * As in the game screens: RESULT_OK goes back one screen, RESULT_CANCELED closes
	 * CalienteActivity too.
	 */
	private void finalizar(int resultado) {
		// An empty Intent is passed, so the calling screen's onActivityResult always gets non-null
		// data.
		setResult(resultado, new Intent());
		finish();
	}

	/**
	 * Lists the paired devices and waits for the other phone.
	 */
	private void preparar() {
		// Each bonded device becomes a row. With none, a single none_paired row is added instead,
		// and alElegir ignores it because it holds no valid address.
		Set<BluetoothDevice> pareados = mAdapter.getBondedDevices();
		if (pareados.size() > 0) {
			for (BluetoothDevice device : pareados) {
				emparejados.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			emparejados.add(getResources().getText(R.string.none_paired).toString());
		}

		try {
			// The server socket is kept in servidor so that cerrarServidor can close it. Closing
			// it makes the blocked accept throw, which ends the waiting thread.
			final BluetoothServerSocket s = mAdapter.listenUsingRfcommWithServiceRecord(NOMBRE, MI_UUID);
			servidor = s;
			new Thread() {
				public void run() {
					try {
						// accept blocks until the other phone connects with the same UUID; the
						// socket then goes to the main thread with player number 2.
						BluetoothSocket aceptado = s.accept();
						mHandler.obtainMessage(MENSAJE_CONECTADO, 2, -1, aceptado).sendToTarget();
					} catch (IOException e) {
						// closed: connected the other way, or leaving
					}
				}
			}.start();
		} catch (IOException e) {
			// When listening fails, this phone can still connect to the other one but cannot be
			// connected to.
			System.out.println("BluetoothJuego: no se puede esperar conexiones " + e);
		}
	}

	private void buscar() {
		// The scan button stays hidden until the scan finishes, so it cannot start another scan in
		// the meantime.
		findViewById(R.id.button_scan).setVisibility(View.GONE);
		TextView titulo = (TextView) findViewById(R.id.title_new_devices);
		titulo.setText(R.string.scanning);
		titulo.setVisibility(View.VISIBLE);
		nuevos.clear();
		// A scan that is already running is cancelled before the new one starts.
		if (mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}
		mAdapter.startDiscovery();
	}

	private final BroadcastReceiver receptor = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are already in the paired list, so only unbonded devices found by
				// the scan are added here.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					nuevos.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				((TextView) findViewById(R.id.title_new_devices)).setText(R.string.title_other_devices);
				// When the scan found nothing, a none_found row is added in place of devices.
				if (nuevos.getCount() == 0) {
					nuevos.add(getResources().getText(R.string.none_found).toString());
				}
				findViewById(R.id.button_scan).setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * An entry is "name\naddress"; the none_paired and none_found entries hold no address.
	 */
	private final AdapterView.OnItemClickListener alElegir = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			String info = (String) av.getItemAtPosition(position);
			// The address is the text after the last line break. A row with no break yields its
			// whole text, which fails the address check, so the tap is ignored.
			String direccion = info.substring(info.lastIndexOf('\n') + 1);
			if (!BluetoothAdapter.checkBluetoothAddress(direccion)) {
				return;
			}
			// The scan is cancelled so that it does not run at the same time as the connection
			// attempt.
			mAdapter.cancelDiscovery();
			final BluetoothDevice device = mAdapter.getRemoteDevice(direccion);
			Toast.makeText(getApplicationContext(), R.string.title_connecting, Toast.LENGTH_SHORT).show();
			new Thread() {
				public void run() {
					BluetoothSocket s = null;
					try {
						// Connects on a worker thread because connect blocks. Success posts player
						// number 1; failure closes the half-made socket and posts MENSAJE_FALLO.
						s = device.createRfcommSocketToServiceRecord(MI_UUID);
						s.connect();
						mHandler.obtainMessage(MENSAJE_CONECTADO, 1, -1, s).sendToTarget();
					} catch (IOException e) {
						try {
							if (s != null) {
								s.close();
							}
						} catch (IOException e2) {
						}
						mHandler.obtainMessage(MENSAJE_FALLO).sendToTarget();
					}
				}
			}.start();
		}
	};

	/**
	 * Stops waiting, starts reading the other phone's lines and opens the game as player nro.
	 */
	private void conectado(BluetoothSocket s, int nro) {
		// Closing the server stops this phone from accepting any further connection once one is in
		// use.
		cerrarServidor();
		socket = s;
		nroJugador = nro;
		final InputStream entrada;
		// If the streams cannot be obtained, the game is not started and this screen stays open.
		try {
			entrada = s.getInputStream();
			salida = s.getOutputStream();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), R.string.not_connected, Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			public void run() {
				// Reads lines until the other phone closes the connection. Each line is passed to
				// the main thread as MENSAJE_LEIDO, so recibir runs there.
				BufferedReader lector = new BufferedReader(new InputStreamReader(entrada));
				try {
					String linea;
					while ((linea = lector.readLine()) != null) {
						mHandler.obtainMessage(MENSAJE_LEIDO, linea).sendToTarget();
					}
				} catch (IOException e) {
					// the connection closed
				}
			}
		}.start();

		// The game is given mHandler so that its messages 7 to 10 come here and go out on the
		// socket; the nroJugador extra tells it which player this phone is.
		CalienteJuegoDosTelefonos.setHandler(mHandler);
		Intent myIntent = new Intent(this, CalienteJuegoDosTelefonos.class);
		Bundle bundle = new Bundle();
		bundle.putInt("nroJugador", nro);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, REQUEST_JUEGO);
	}

	private void enviar(String linea) {
		try {
			// Each message is sent as one line ending in "\n", which matches the readLine on the
			// other phone; the bytes use the platform's default charset.
			salida.write((linea + "\n").getBytes());
			salida.flush();
		} catch (IOException e) {
			System.out.println("BluetoothJuego: no se pudo enviar " + linea);
		}
	}

	/**
	 * Applies a line from the other phone: its sex and marks to jugador2, its move and its end to
	 * the game.
	 */
	private void recibir(String linea) {
		// Fields are split on single spaces: "7 12 5" gives kind 12 and tag 5, so that mark is
		// scored with puntuarCaricias.
		String[] partes = linea.split(" ");
		switch (Integer.parseInt(partes[0])) {
		case 8:
			// Only the first character of the second field is used as the sex, so "8 f" sets 'f'.
			CalienteJuegoDosTelefonos.jugador2.setSexo(partes[1].charAt(0));
			break;
		case 7:
			Integer tag = Integer.valueOf(partes[2]);
			switch (Integer.parseInt(partes[1])) {
			case 12:
				CalienteJuegoDosTelefonos.jugador2.puntuarCaricias(tag);
				break;
			case 10:
				CalienteJuegoDosTelefonos.jugador2.puntuarBesar(tag);
				break;
			case 11:
				CalienteJuegoDosTelefonos.jugador2.puntuarLamer(tag);
				break;
			}
			// Any mark received may complete the other player's configuration, so the start check
			// runs again.
			comprobarInicio();
			break;
		case 9:
			// "9 3 manos" becomes MESSAGE_SIGUIENTE_TURNO with arg1 3 and obj "manos".
			calienteHandler.obtainMessage(CalienteJuegoDosTelefonos.MESSAGE_SIGUIENTE_TURNO,
					Integer.parseInt(partes[1]), -1, partes[2]).sendToTarget();
			break;
		case 10:
			calienteHandler.obtainMessage(CalienteJuegoDosTelefonos.MESSAGE_WIN).sendToTarget();
			break;
		}
	}

	/**
	 * The board is built once both players are configured. This phone's player counts only once
	 * its configuration result has reached the game (jugador1 replaced); until then it looks
	 * again every half second.
	 */
	private void comprobarInicio() {
		// Does nothing until the other phone's player has every mark. iniciado keeps the board
		// from being prepared a second time.
		if (iniciado || !CalienteJuegoDosTelefonos.jugador2.todosAsignados()) {
			return;
		}
		// Any pending recheck is dropped first, so at most one stays queued.
		mHandler.removeCallbacks(comprobar);
		if (CalienteJuegoDosTelefonos.jugador1.todosAsignados()) {
			iniciado = true;
			// The other phone's player gets the other number: 3 - 1 = 2 on the connecting phone
			// and 3 - 2 = 1 on the accepting one.
			CalienteJuegoDosTelefonos.jugador2.setNroJugador(3 - nroJugador);
			calienteHandler.obtainMessage(CalienteJuegoDosTelefonos.MESSAGE_PREPARAR_JUEGO).sendToTarget();
		} else {
			// This phone's own player is not complete yet, so the check runs again after 500 ms
			// through comprobar.
			mHandler.postDelayed(comprobar, 500);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				// Bluetooth is now on, so the devices are listed and the phone starts waiting for
				// the other one.
				preparar();
			} else {
				Toast.makeText(getApplicationContext(), R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				// The user refused to turn Bluetooth on; the screen leaves with RESULT_OK, which
				// goes back one screen.
				finalizar(RESULT_OK);
			}
		} else if (requestCode == REQUEST_JUEGO) {
			// The game's result goes up to CalienteActivity.
			setResult(resultCode, data);
			finish();
		}
	}

	private void cerrarServidor() {
		if (servidor != null) {
			try {
				servidor.close();
			} catch (IOException e) {
			}
			// Cleared so that a second call, first from conectado and then from onDestroy, does
			// nothing.
			servidor = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending recheck is removed so it cannot run after the activity is gone, and the
		// game's reference to this activity's handler is cleared.
		mHandler.removeCallbacks(comprobar);
		CalienteJuegoDosTelefonos.setHandler(null);
		unregisterReceiver(receptor);
		mAdapter.cancelDiscovery();
		cerrarServidor();
		// Closing the socket also ends the reading thread, because its blocked readLine then
		// throws.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
