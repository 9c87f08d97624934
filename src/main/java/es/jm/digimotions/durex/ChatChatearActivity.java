/*
 * Shows one chat conversation with the phone number held in the static _phone and lets the user
 * send text or icon tags to it. onCreate checks that a phone is stored in the Wallet, reads the
 * target phone from the intent and loads the conversation through MiddleUrban.recuperar_chatL.
 * Every load rebuilds the static conversacionUrban list on myHandler and then refreshes the list
 * view. The list, its adapter, the ListView and _phone are static so that setPhone can reload the
 * screen from outside, and onDestroy nulls them so that late callbacks find null and stop. A
 * progress dialog stays up while a load or an icon send is in flight.
 */
package es.jm.digimotions.durex;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ChatChatearActivity 
// ----------------------------------------------------------------------------
public class ChatChatearActivity extends ListActivity implements
		OnCancelListener, OnTouchListener {

	private Context mContext;
	private List<ConversacionData> conversacion = null;
	/**
	 * Backing list of the adapter, shared with the static reload path; null before onCreate and
	 * after onDestroy, and the static methods check for that null.
	 */
	static List<ConversacionData> conversacionUrban = null;
	/**
	 * Target phone for loads and sends. Being static, it keeps its last value when a later intent
	 * has no extras, and onDestroy resets it to "".
	 */
	public static String _phone = "";
	static ConversacionAdapter conversacionAdapter = null;
	static Handler myHandler = new Handler();
	private static ListView chatList;
	private static ChatChatearActivity instance = null;
	/**
	 * Progress dialog built in onCreateDialog; null until the first showDialog, which
	 * isDialogIsShowing handles.
	 */
	private ProgressDialog wsDlg;
	static int DIALOG_BUFFERING_ID = 100;

	private Handler dialogHandler = new Handler();

	/**
	 * Called when the activity is first created.
	 */
	// ----------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//verificar que hay un telefono guardado
		try {
			// Without a stored own phone the screen closes before any layout is set, and so does
			// any exception from the Wallet.
			Wallet w = new Wallet(this);
			String s = w.read(Wallet.PHONE);
			if(s==null || s.length()==0){ finish(); return;}
		}
		catch (Exception e){
			e.printStackTrace();
			finish();
			return;
		}
		
		setContentView(R.layout.layout_chat7);
		mContext = getBaseContext();
		System.out.println("-----------------CREATE CHAT---------------");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// modo is only logged; a nonzero id makes the Wallet store 0 under the key _phone
			// before the screen loads.
			int modo = extras.getInt("modo");
			int id = extras.getInt("id");
			_phone = extras.getString("PHONE");
			if (id!=0) {
			try {
				Wallet w = new Wallet(this);
				w.writeInt(_phone, 0);
				
			}
			catch (Exception e){
				e.printStackTrace();
				finish();
			}
			}
			System.out.println("---///PARAMETRO RECIBIDO ---> "+_phone+" ID:"+id+" modo:"+modo);
		}
		// Covers both a null PHONE extra and the "" left by onDestroy when no extras arrive.
		if(_phone==null){ finish(); return;}
		if(_phone.length()==0){ finish(); return;}

		initLayout();

		conversacion = new ArrayList<ConversacionData>();
		conversacionUrban = new ArrayList<ConversacionData>();

		// The adapter wraps the static list, so later clear/add calls on conversacionUrban show up
		// after notifyDataSetChanged.
		conversacionAdapter = new ConversacionAdapter(this, conversacionUrban);
		setListAdapter(conversacionAdapter);

		chatList = getListView();
		chatList.setTextFilterEnabled(true);
		chatList.setCacheColorHint(Color.TRANSPARENT); // elimina el color de cache para que
										// no se vea ninguno

		chatList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("HOLA LISTA LOKA POS:" + position + " ID:"
						+ id);
			}
		});

		recuperaConversacion();
	}

	// ----------------------------------------------------------------------------
	static void setPhone(String phone) {
		// Nothing happens unless this screen is alive (list not nulled) and MiddleUrban.prefs is
		// set.
		if (conversacionUrban == null) {
			System.out.println("-----------------chat null---------------");
			return;
		}
		if (MiddleUrban.prefs == null) {
			System.out.println("-----------------chat null---------------");
			return;
		}
		_phone = phone;
		recuperaConversacionThread();
	}

	// ----------------------------------------------------------------------------
	static void recuperaConversacionThread() {
		// The Handler binds to the calling thread's looper. The one-second delay means the guards
		// are checked again, since the screen may be destroyed in between.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (conversacionUrban == null) {
					System.out
							.println("-----------------chat null---------------");
					return;
				}
				if (MiddleUrban.prefs == null) {
					System.out
							.println("-----------------chat null---------------");
					return;
				}
				recuperaConversacionStatic();
			}
		}, 1000);
	}

	// ----------------------------------------------------------------------------
	static void recuperaConversacionStatic() {
		MiddleUrban.recuperar_chatL(_phone, new JSONResponseListener() {
			@Override
			public void hasFinishedJResponse(final JSONObject jo) {

				myHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (jo == null) {
								return;
							}

							// The list is cleared only on an "ok" reply; any other result leaves
							// the current entries on screen.
							if (jo.get("result").equals("ok")) {
								System.out
										.println("CONVERSACION OK/////////////////////////////////");
								JSONArray ja = jo.getJSONArray("conversacion");
								if (conversacionUrban != null) {
									conversacionUrban.clear();
									// Walks the array from its end, so the list gets the entries
									// in reverse order: a reply [A, B, C] becomes C, B, A, then
									// the trailing blank.
									for (int n = ja.length() - 1; n >= 0; n--) {
										JSONObject jitem = (JSONObject) ja
												.get(n);
										String sender = jitem
												.getString("sender");
										jitem.getString("recipient");
										String message = jitem
												.getString("message");
										jitem.getString("timestamp");
										// Messages whose sender is not _phone go into the first
										// field of ConversacionData, and those from _phone go into
										// the second. Only sender and message are kept.
										if (!sender.equals(_phone)) {
											// METER EN LA LISTA
											conversacionUrban
													.add(new ConversacionData(
															message, ""));
										}
										if (sender.equals(_phone)) {
											// AGREGAR EN LA LISTA
											conversacionUrban
													.add(new ConversacionData(
															"", message));
										}

									}
									
									// A trailing entry of ten spaces closes the list; the send
									// button removes it before appending and then adds it again.
									conversacionUrban.add(new ConversacionData("", "          "));
									notifyAdapter();

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		});

	}

	// ----------------------------------------------------------------------------
	void doResponseConversacion(final JSONObject jo) {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// A reply that comes after the screen was destroyed (list nulled) is dropped.
					if (jo == null || conversacionUrban == null) {
						return;
					}

					// After the error dialog and finish, the code goes on to the "ok" check and
					// then calls notifyAdapter.
					if (jo.get("result").equals("error")) {
						FormUtil.showDlg(ChatChatearActivity.this, "Error:", jo.getString("definition"));
						finish();
					}
					if (jo.get("result").equals("ok")) {
						System.out
								.println("CONVERSACION OK/////////////////////////////////");
						JSONArray ja = jo.getJSONArray("conversacion");
						conversacionUrban.clear();
						// Same reverse walk and field split as in recuperaConversacionStatic.
						for (int n = ja.length() - 1; n >= 0; n--) {
							JSONObject jitem = (JSONObject) ja.get(n);
							String sender = jitem.getString("sender");
							jitem.getString("recipient");
							String message = jitem.getString("message");
							jitem.getString("timestamp");
							if (!sender.equals(_phone)) {
								// AGREGAR EN LA LISTA
								conversacionUrban
										.add(new ConversacionData(message,
												""));
							}

							if (sender.equals(_phone)) {
								// AGREGAR EN LA LISTA
								conversacionUrban.add(new ConversacionData(
										"", message));
							}

						}
						
						// elemento en blanco al final de la lista
						conversacionUrban.add(new ConversacionData("", "          "));

					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply shows a connection message and closes the screen, but the
					// list is still refreshed below.
					FormUtil.showDlg(ChatChatearActivity.this, "Error:", "Compruebe su conexión");
					finish();
				}

				notifyAdapter();

			}
		});
	}

	static void notifyAdapter() {
		// Requires the adapter and ListView to be set. Selecting the last index scrolls to the
		// bottom, where the blank entry sits.
		conversacionAdapter.notifyDataSetChanged();
		chatList.setSelection(conversacionUrban.size() - 1);

	}

	// ----------------------------------------------------------------------------
	void recuperaConversacion() {
		// Skipped while a dialog is already up, so an icon send that calls this keeps a single
		// dialog.
		if (!isDialogIsShowing()) {
			showDialog(DIALOG_BUFFERING_ID);
		}
		MiddleUrban.recuperar_chatL(_phone, new JSONResponseListener() {
			@Override
			public void hasFinishedJResponse(final JSONObject jo) {

				doResponseConversacion(jo);

				// Runs right after doResponseConversacion queues its work, so the dialog may close
				// before the list is redrawn.
				if (isDialogIsShowing()) {
					removeDialog(DIALOG_BUFFERING_ID);
					wsDlg.dismiss();
				}

			}
		});

	}

	// ----------------------------------------------------------------------------
	protected void initLayout() {

		// Buttons:
		// chatIcons
		// chatEnviarmsg
		// topBarHome
		// topBarBack
		LinearLayout ll = (LinearLayout) findViewById(R.id.llicons);
		// Each child of llicons must be a TableLayout of TableRows whose children are all
		// ImageViews; any other child type makes the casts throw.
		int numTables = ll.getChildCount();

		// Get View in TableLayout
		for (int table = 0; table < numTables; table++) {
			TableLayout tl = (TableLayout) ll.getChildAt(table);
			int numRows = tl.getChildCount();
			for (int row = 0; row < numRows; row++) {
				TableRow tr = (TableRow) tl.getChildAt(row);
				int numItems = tr.getChildCount();
				for (int img = 0; img < numItems; img++) {
					ImageView i = (ImageView) tr.getChildAt(img);
					// Every icon image shares this activity's onTouch, which sends the view's tag.
					i.setOnTouchListener(this);
				}
			}
		}

		ImageView buttonBack = (ImageView) findViewById(R.id.topBarBack);
		// Back returns true and so consumes the gesture; Home below returns false. Both finish
		// through finalizar.
		buttonBack.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					finalizar(false);
				}
				return true;
			}
		});

		ImageView buttonHome = (ImageView) findViewById(R.id.topBarHome);
		buttonHome.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					finalizar(true);
				}
				return false;
			}
		});

		final LinearLayout llicons = (LinearLayout) findViewById(R.id.llicons);
		final LinearLayout llicons2 = (LinearLayout) findViewById(R.id.llicons2);

		final EditText chatText = (EditText) findViewById(R.id.chatText);
		chatText.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					llicons.setVisibility(View.GONE);
					llicons2.setVisibility(View.GONE);

				}
				// Returning false lets the EditText still take focus after the icon panels are
				// hidden.
				return false;
			}
		});

		ImageView buttonIcons = (ImageView) findViewById(R.id.chatIcons);
		buttonIcons.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// Both panels follow llicons' visibility, so they always show or hide
					// together.
					if (llicons.getVisibility() == View.VISIBLE) {
						llicons.setVisibility(View.GONE);
						llicons2.setVisibility(View.GONE);
					} else {
						llicons.setVisibility(View.VISIBLE);
						llicons2.setVisibility(View.VISIBLE);
					}

					// The 300 ms delay gives the layout time to change size before the list
					// scrolls to its last entry.
					myHandler.postDelayed(new Runnable() {
						public void run() {
							chatList.setSelection(conversacionUrban.size() - 1);
						}
					}, 300);

				}
				return false;
			}
		});

		ImageView buttonEnviar = (ImageView) findViewById(R.id.chatEnviarmsg);
		buttonEnviar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// Empty text is ignored; the box is cleared before the posted work runs.
					if (chatText.getText().toString().length() > 0) {

						final String s = chatText.getText().toString();
						chatText.setText("");

						myHandler.post(new Runnable() {
							@Override
							public void run() {
								// borro el ultimo blank antes de agregar el nuevo texto.
								if (conversacionUrban.size()>0){
									// The trailing blank is swapped for the new message and then
									// added again, so the blank stays last. The text goes into the
									// first field of ConversacionData.
									conversacionUrban.remove(conversacionUrban.size()-1);
								}
								conversacionUrban.add(new ConversacionData(s, ""));
								conversacionUrban.add(new ConversacionData("", "          "));
								conversacionAdapter.notifyDataSetChanged();
								chatList.setSelection(conversacionUrban.size() - 1);

								// The message shows on screen before sending, and the server reply
								// is ignored; the list is not reloaded here.
								MiddleUrban.send_toL(_phone, s, new JSONResponseListener() {
									@Override
									public void hasFinishedJResponse(final JSONObject jo) {
									}
								});

							}
						});

					}

				}
				return true;
			}
		});

	}

	// ===========================================================
	@Override
	protected void onResume() {
		// Umeng analytics session tracking is paired with the same call in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	// ===========================================================
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);

		super.onPause();
	}

	// ===========================================================
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static state makes setPhone, the delayed reload and doResponseConversacion
		// see null and return.
		_phone = "";
		conversacionUrban = null;
		conversacionAdapter = null;
		chatList = null;
	}

	// ===========================================================
	private void finalizar(boolean fin) {
		Intent mIntent = new Intent();
		// Home (fin true) reports RESULT_CANCELED and Back reports RESULT_OK, so the caller can
		// tell which way the user left.
		if (fin) {
			setResult(RESULT_CANCELED, mIntent);
		} else {
			setResult(RESULT_OK, mIntent);
		}
		finish();
	}

	// ===========================================================
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finalizar(false);
		}
		// The back key is always consumed here after finalizar; other keys go to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK from a started screen, such as the settings screen
		// opened with request 10025, closes this screen with RESULT_CANCELED.
		if (resultCode != RESULT_OK) {
			finalizar(true);
		}
	}

	private void activityContacts() {
	}

	private void activityAjustes() {
		Intent myIntent = new Intent(getBaseContext(), ChatAjustesActivity.class);
		startActivityForResult(myIntent, 10025);
	}

	// =====================================================================
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_BUFFERING_ID) {
			// ProgressDialog.show builds and shows the dialog at once; it is indeterminate and
			// cannot be cancelled. Other ids return whatever wsDlg already holds.
			wsDlg = ProgressDialog.show(this, "", "Espere por favor", true,
					false, null);
			System.out.println("------------------------>DIALOG ID:" + id);
		}
		return wsDlg;
	}

	// =====================================================================
	boolean isDialogIsShowing() {
		return wsDlg == null ? false : wsDlg.isShowing();
	}

	// Implement the OnCancelListener
	public void onCancel(DialogInterface dialog) {
		System.out.println("----------CANCEL------------");
		// Leaving by cancel counts like Back and reports RESULT_OK.
		finalizar(false);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The sent text is "{img:" followed by the touched view's tag, on finger up.
			final String tag = "{img:" + (String) v.getTag();
			System.out.println(" EMOTICON " + tag);

			myHandler.post(new Runnable() {
				@Override
				public void run() {
					// The dialog stays up until the send answers; the reply then reloads the
					// conversation and removes the dialog.
					if (!isDialogIsShowing()) {
						showDialog(DIALOG_BUFFERING_ID);
					}
					MiddleUrban.send_toL(_phone, tag, new JSONResponseListener() {
						@Override
						public void hasFinishedJResponse(final JSONObject jo) {
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									recuperaConversacion();
									if (isDialogIsShowing()) {
										removeDialog(DIALOG_BUFFERING_ID);
										wsDlg.dismiss();
									}

								}

							});

						}
					});

				}
			});

		}

		return true;
	}

}
