/*
 * Walks the user through linking a phone number in three screens: entering the number, entering
 * the code received by SMS, and a registered view that offers to delete the registration. The
 * stored Wallet.PHONE value chooses the starting screen, and initLayout swaps the content view and
 * rewires the touch listeners for each mode. Each server call shows a progress dialog and sends
 * the request through MiddleUrban with a JSONResponseListener. The handling of each response is
 * posted to dialogHandler, so dialogs and layout changes happen on the UI thread. The _phone field
 * carries the number between the register, auth and delete steps.
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAjustesActivity extends Activity implements DialogInterface.OnCancelListener {

	private Context			mContext;
	private Wallet			wallet		= null;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * request callbacks run on the UI thread.
	 */
	private Handler			dialogHandler	= new Handler();
	/**
	 * Set only in onCreateDialog, so it stays null until the progress dialog is first requested;
	 * isDialogIsShowing allows for that.
	 */
	private ProgressDialog	wsDlg;
	int						DIALOG_BUFFERING_ID = 100;
	
	public static final int MODE_HOME = -1;
	public static final int MODE_EMPEZAR = 0;
	public static final int MODE_AUTORIZAR = 1;
	public static final int MODE_REGISTRADO = 2;
	
	/**
	 * Holds the number being registered or already registered, filled from storage in onCreate or
	 * from the entered number in doRegister. The auth and delete requests reuse it.
	 */
	private String _phone;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mContext = getBaseContext();


		try {
			wallet = new Wallet(this);

		} catch (Exception e) {
			e.printStackTrace();
			FormUtil.showDlg(this, "Atención", "No se puede acceder a la memoria");
			finish();
			return;
		}
		
		// The local variable shadows the field, which is assigned only when a non-empty number is
		// stored; an empty string, as written on deletion, counts as unregistered.
		String _phone = wallet.read(Wallet.PHONE);
		if (_phone != null && _phone.length() > 0) {
			this._phone = _phone;
			this.initLayout(MODE_REGISTRADO); // Registrado
		} else {
			this.initLayout(MODE_EMPEZAR); // Teléfono
		}
	}
	
	boolean isDialogIsShowing(){
		return (wsDlg==null?false:wsDlg.isShowing());
	}

	void doRegister(String phone) {
		if(!isDialogIsShowing()) showDialog(DIALOG_BUFFERING_ID);
		this._phone = phone;
		// The listener first runs doRegisterResponse, which blocks for its wait, and only then
		// dismisses the progress dialog if it is still showing.
		MiddleUrban.register_phoneJML(_phone,new JSONResponseListener(){
			@Override
			public void hasFinishedJResponse(JSONObject jo) {
				doRegisterResponse(jo);

				if(wsDlg.isShowing()){
					removeDialog(DIALOG_BUFFERING_ID);
					wsDlg.dismiss();
				}

			}
		
		} );
	}
	
	void doRegisterResponse(final JSONObject jo) {
		// The wait runs on the request's thread, which calls this, so the UI thread stays free.
		try{
			// 100 iterations of 100 ms give roughly a ten-second pause before the result is posted
			// to the UI thread.
			for(int cont=0;cont<100;cont++){
				Thread.sleep(100);
			}
		}catch(InterruptedException e){e.printStackTrace();}

		dialogHandler.post(new Runnable(){
			public void run() {
				try{
					if(isDialogIsShowing()){
						removeDialog(DIALOG_BUFFERING_ID);
						wsDlg.dismiss();
					}

					// A null response and a result of "error" both call remover_phone with the
					// number before the message is shown.
					if (jo == null) {
						MiddleUrban.remover_phone(_phone);
						System.out.println("((((((((((((((((((((((((((((((((((((((((((((((((((((((((");
						FormUtil.showDlg(ChatAjustesActivity.this,"Error:", "Comprueba tu conexion.");
						System.out.println("))))))))))))))))))))))))))))))))))))))))))))))))))))))))");
					} else {

						if (jo.getString("result").equals("error")) {
							String title = jo.getString("title");
							String definition = jo.getString("definition");
							MiddleUrban.remover_phone(_phone);
							FormUtil.showDlg(ChatAjustesActivity.this,  title, definition);
							
						} else {
							FormUtil.showDlg(ChatAjustesActivity.this,  "Atención:", "Espere que le llegue el código por SMS.");
							// Ir a Autorizar
							Handler handler = new Handler();
							// On success the screen switches to code entry after a 100 ms delay.
							handler.postDelayed(new Runnable() {
								public void run() {
									initLayout( MODE_AUTORIZAR );
								}}, 100);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("///////////////////////////////////////////////");
					FormUtil.showDlg(ChatAjustesActivity.this, "Error:",
					"Compruebe su conexión");
					System.out.println("///////////////////////////////////////////////");
				}
			}});
	}
	
	void doAuth(String aleatorio){
		if(!isDialogIsShowing()) showDialog(DIALOG_BUFFERING_ID);
		
		// The typed code is sent with the number kept from doRegister; unlike registration, there
		// is no wait before the response is posted.
		MiddleUrban.auth_phoneL(_phone,aleatorio,new JSONResponseListener(){
			@Override
			public void hasFinishedJResponse(JSONObject jo) {
				doAuthResponse(jo);

				if(wsDlg.isShowing()){
					removeDialog(DIALOG_BUFFERING_ID);
					wsDlg.dismiss();
				}

			}
		
		} );
	}
	
	void doAuthResponse(final JSONObject jo){
		dialogHandler.post(new Runnable(){
			public void run() {
				if (jo == null) {
					FormUtil.showDlg(ChatAjustesActivity.this,  "Error:", "Compruebe su conexión");
				} else {

					try {
						if (jo.getString("result").equals("error")) {
							FormUtil.showDlg(ChatAjustesActivity.this,
									jo.getString("title"), jo
											.getString("definition"));
						} else {
							FormUtil.showDlg(ChatAjustesActivity.this, "",
									jo.getString("definition"));
							// Marcar como registrado
							try {
								// Only a successful authorisation stores the number, which makes
								// onCreate open the registered screen next time.
								wallet.write(Wallet.PHONE, _phone);
							} catch (Exception e) {
								e.printStackTrace();
								FormUtil.showDlg(ChatAjustesActivity.this, "Atención", "No se puede acceder a la memoria");
								finish();
							}
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									initLayout( MODE_REGISTRADO );
								}}, 100);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						FormUtil.showDlg(ChatAjustesActivity.this, "Error:", "Compruebe su conexión");
					}

				}
			}});
	}
	
	void doEliminarRegistroHandler(){
		if(!isDialogIsShowing()) showDialog(DIALOG_BUFFERING_ID);

		MiddleUrban.remover_phoneL(_phone,new JSONResponseListener(){
			@Override
			public void hasFinishedJResponse(final JSONObject jo) {
				dialogHandler.post(new Runnable() {
					public void run() {

						if(wsDlg.isShowing()){
							removeDialog(DIALOG_BUFFERING_ID);
							wsDlg.dismiss();
						}

						if (jo == null) {
							FormUtil.showDlg(ChatAjustesActivity.this,
									"Error:", "Compruebe su conexión");
						} else {

							try {
								// get returns the raw value, and equals compares it with the
								// string "error"; on error the method returns and the stored
								// number is left untouched.
								if (jo.get("result").equals("error")) {
									FormUtil.showDlg(ChatAjustesActivity.this,
											jo.getString("title"), jo
													.getString("definition"));
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								FormUtil.showDlg(ChatAjustesActivity.this,
										"Error:",
										"Compruebe su conexión");
								return;
							}

							// Borrar el teléfono registrado
							try {
								// Writing an empty string clears the registration, since onCreate
								// treats a zero-length value as unregistered.
								wallet.write(Wallet.PHONE, "");
							} catch (Exception e) {
								e.printStackTrace();
								FormUtil.showDlg(ChatAjustesActivity.this, "Atención", "No se puede acceder a la memoria");
								finish();
								return;
							}


							// Ir a home empezar
							initLayout( MODE_EMPEZAR );

						}

					}
				});
			}
		});
	}
	
	/**
	 * Two confirmation dialogs, neither of which the back key can dismiss, must both be accepted
	 * before the deletion request is sent; Cancel on either one just closes it.
	 */
	void doEliminarRegistro(){
		dialogHandler.post(new Runnable() {
			public void run() {

				// Dialogo de confirmación antes de borrar...
				AlertDialog.Builder dlgB = new AlertDialog.Builder(
						ChatAjustesActivity.this);

				dlgB.setCancelable(false);

				dlgB.setPositiveButton("Eliminar Registro",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								AlertDialog.Builder dlgB = new AlertDialog.Builder(
										ChatAjustesActivity.this);

								dlgB.setCancelable(false);

								dlgB.setPositiveButton("Eliminar Registro",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialogHandler.post(
														new Runnable() {
															public void run() {
																doEliminarRegistroHandler();
															}
														}
												);
											}
										});

								dlgB.setNegativeButton("Cancelar",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {}
										});

								dlgB
										.setMessage("¿Estás completamente seguro?, borrarás tu cuenta definitivamente y no puedes volver atrás.");

								dlgB.show();
							}
						});

				dlgB.setNegativeButton("Cancelar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {}
						});

				dlgB
						.setMessage("Esto eliminará tu cuenta, ¿Deseas continuar?");

				dlgB.show();
			}
		});
	}

	/**
	 * Replaces the whole content view, so every call must bind its views and listeners again. The
	 * top-bar back and home buttons are looked up after the switch in whichever layout is now set,
	 * and a mode with no case sets no layout.
	 */
	protected void initLayout(final int mode ) {
		
		
		switch (mode) {

		
			case MODE_EMPEZAR: { // Teléfono Layout
	
				setContentView(R.layout.layout_chattel1);
	
				final EditText editTelefono = (EditText) findViewById(R.id.chatTelefono);
				ImageView buttonEnviar = (ImageView) findViewById(R.id.chatEnviar);
	
				buttonEnviar.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Quitar símbolos no válidos:
							String phone = editTelefono.getText().toString();
							// Worked example: "+34 612 345 678" loses its non-digits and becomes
							// "34612345678". The "34" prefix is then cut, giving "612345678",
							// which has at least 8 digits and starts with 6, so registration
							// starts. The 0034 check runs first and the 34 check runs on its
							// result.
							String regex = "\\D";
							phone = phone.replaceAll(regex, "");
							
							// Empieza por 0034 => eliminar 0034
							if (phone.startsWith("0034")) {
								phone = phone.substring(4);
							}
							if (phone.startsWith("34")) {
								phone = phone.substring(2);
							}
							
							// The number is written back in its normalised form whether or not it
							// passes the check.
							editTelefono.setText(phone);
							
							if (phone.length() >= 8
									&& phone.startsWith("6")) {
								// Teléfono válido: Ir a Aleatorio
								doRegister(phone);
								
							} else {
								FormUtil.showDlg(ChatAjustesActivity.this,  "Atención", "Introduzca un número de teléfono válido.");
							}
						}
						// Acting on ACTION_DOWN and returning true makes each press trigger the
						// action once, when the finger touches.
						return true;
					}
				});
		
				break;
		
			} case MODE_AUTORIZAR: { // Aleatorio Layout
		
				setContentView(R.layout.layout_chattel2);
				final EditText editAleatorio = (EditText) findViewById(R.id.chatAleatorio);
				ImageView buttonAutorizar = (ImageView) findViewById(R.id.chatAutorizar);
		
				buttonAutorizar.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Only the length is checked: any code of six or more characters is
							// sent as typed.
							if (editAleatorio.getText().length() < 6) {
								FormUtil.showDlg(ChatAjustesActivity.this,  "Atención", "Introduzca un número de autorización válido.");
							} else {
								doAuth(editAleatorio.getText().toString());
							}
						}
						return true;
					}
				});
		
				break;
		
			} case MODE_REGISTRADO: { // Chat_3 Layout
		
				setContentView(R.layout.layout_chattel3);
				
				EditText editRegistrado = (EditText) findViewById(R.id.chatRegistrado);
				editRegistrado.setText(_phone);
				ImageView buttonBorrar = (ImageView) findViewById(R.id.chatBorrar);
		
				buttonBorrar.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							doEliminarRegistro();
						}
						return true;
					}
				});
				
				break;
		
			}
		} // end switch

		// Botones Comunes:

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

		ImageView buttonHome = (ImageView) findViewById(R.id.topBarHome);
		buttonHome.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					finalizar(true);
				}
				// Unlike the other buttons, this listener returns false, so the view's own touch
				// handling still receives the event.
				return false;
			}
		});		

	}

	@Override
	protected void onResume() {
		// Umeng session tracking is paired here and in onPause so that each visit to the screen is
		// reported.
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

	private void finalizar(boolean fin) {
		Intent mIntent = new Intent();
		// Home and back are told apart only by the result code; onActivityResult forwards any
		// non-OK result from a child as RESULT_CANCELED.
		if (fin) {
			setResult(RESULT_CANCELED, mIntent); // return to home
		} else {
			setResult(RESULT_OK, mIntent); // return to back
		}
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finalizar(false);
				break;
		}
		// The back key is always consumed after finalizar sets RESULT_OK; other keys get the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK keeps this screen open; any other code, including a plain cancel, closes
		// it with the home result.
		switch (resultCode) {
			case RESULT_OK:{
				break;
			}default:{
				finalizar(true);
			}
		
		}
	}
	private void activityContacts() {

	}

	protected Dialog onCreateDialog(int id){
		if(id==DIALOG_BUFFERING_ID){
			// ProgressDialog.show both builds and displays the indeterminate, non-cancelable
			// dialog, and the same instance is returned for showDialog to manage. For any other
			// id, whatever wsDlg currently holds is returned.
			wsDlg=ProgressDialog.show(this,"", "Espere por favor",true,false,null);
			System.out.println("------------------------>DIALOG ID:"+id);
		}
		return wsDlg;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		System.out.println("----------CANCEL------------");
	}

	
} // end class
