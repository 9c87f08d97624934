/*
 * Shows an incoming chat message and, on OK, opens or redirects the chat. onCreate checks that the
 * Wallet holds a PHONE value. It then reads modo, id, name, mensaje and PHONE from the launching
 * intent, calling finish() when a value is missing or an exception occurs. finish() does not end
 * onCreate, so the rest of the method still runs. OK with a nonzero id writes 0 under the phone
 * key in the Wallet, cancels notification id, and either starts ChatChatearActivity or hands the
 * phone to the running one. Cancel only closes.
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class AlertActivity extends Activity{
	private Context mContext;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert);
        
		System.out.println("-----------------ntificationactivity---------------");
		try {
			
			// The Wallet is built here only to check for a stored PHONE; any exception from it
			// closes the screen.
			final Wallet w = new Wallet(this);			
			
			String s = w.read(Wallet.PHONE);
			if (s==null) finish();
			if (s.length()==0) finish();
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("-----------------ntificationactivity finish wallet---------------");
			finish();
		}        

		 mContext=getBaseContext();		 
		 
		 System.out.println("-----------------ntificationactivity---------------");
		 
		int modo=0;
		int id=0;
		String _phone="";
		String name="";
		String mensaje="";
		
	  	Bundle extras = getIntent().getExtras(); 
	  	
	  	if (extras != null) {
			
			modo = extras.getInt("modo"); 
			id = extras.getInt("id");
			name = extras.getString("name");
			mensaje = extras.getString("mensaje");
			_phone = extras.getString("PHONE");
			if(_phone==null) finish();
			else if(_phone.length()==0) finish();
			
	  	}else{ finish();}	
	  	
	  	TextView textMensaje = (TextView)findViewById(R.id.mensaje);
		// String concatenation prints a null name or mensaje as "null".
		textMensaje.setText("Nuevo mensaje recibido:\n\n"+name+" : "+mensaje);	

		// Final copies, so the anonymous click listener can capture them.
		final int iid=id;
		final String __phone=_phone;
		final  int mmodo=modo;
		
		Button okButton = (Button)findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {

               // With id 0 the OK button does nothing and the screen stays open.
               if(iid!=0){
   				try {
   					Wallet w = new Wallet(mContext);
   					w.writeInt(__phone, 0);
   				} catch (Exception e) {
   					e.printStackTrace();
   					finish();
   				}            	   			
   	  			// Cancelling by iid removes the notification posted under that id.
   	  			NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
   	  			
   	  			notificationManager.cancel(iid);
   	  			
           	  	//si el telefono esta vacio es porque no hay ninguna actividad activa
           	  	if(ChatChatearActivity._phone.length()==0){
           	  		activityChatear(__phone,mmodo,iid);
           	  	}else{
           	  		ChatChatearActivity.setPhone(__phone);
           	  	}
           	  	
           	  finish();
               }
               }
           });
		
		Button cancelButton = (Button)findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	   finish();
               }
           });
    }
    
    public void onResume()
    {
     super.onResume();
     MobclickAgent.onResume(this);
    }
    public void onPause() {
     
     super.onPause();
     MobclickAgent.onPause(this);
    }
    
    private void activityChatear(String __phone,int modo,int id){
   	 
    	// These keys, PHONE, modo and id, match the ones this activity reads from its own extras.
    	Bundle bundle = new Bundle(); 
  		bundle.putString("PHONE", __phone);		
  		bundle.putInt("modo", modo);		
  		bundle.putInt("id", id);		
  		 
  		Intent myIntent = new Intent(getBaseContext(),ChatChatearActivity.class);
  		myIntent.putExtras(bundle);
  		// This class does not override onActivityResult, so the result of request 10045 gets
  		// default handling.
  		AlertActivity.this.startActivityForResult(myIntent,10045);
    }
    
}
