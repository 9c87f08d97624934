/*
 * Routes a notification tap to the chat screen without ever staying on screen. It first checks
 * that a phone is stored through Wallet under Wallet.PHONE. It then reads the modo, id and PHONE
 * extras and either starts ChatChatearActivity with them or, when ChatChatearActivity already
 * holds a phone, passes the new one to it through setPhone. Every path ends in finish().
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

public class NotificationActivity extends Activity {
	private Context mContext = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        System.out.println("-----------------ntificationactivity---------------");
        // A null or empty stored phone, or any exception from Wallet, closes the screen before the
        // extras are looked at.
        try{
	        Wallet w=new Wallet(this);
	        String s=w.read(Wallet.PHONE);     
	        if (s==null || s.length()==0){
	        	// finish() only schedules the close, so each early exit also returns to keep the
	        	// rest of onCreate from running.
	        	this.finish();
	        	return;
	        }
        }catch(Exception e){e.printStackTrace();
        	System.out.println("-----------------ntificationactivity finish wallet---------------");
        	this.finish();
        	return;
        }
        mContext = getBaseContext();
        System.out.println("-----------------ntificationactivity---------------");
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
               // Bundle.getInt gives 0 for a missing key, so a notification without an id skips
               // the Wallet write below.
               int modo= extras.getInt("modo");
               int id=extras.getInt("id");
               String _phone= extras.getString("PHONE");	
               if (_phone==null){
   		        	this.finish();
   		        	return;
               }
               if (_phone.length()==0){
   		        	this.finish();
   		        	return;
               }
              // A nonzero id stores 0 through Wallet.writeInt under the sender's phone as key.
              if (id!=0){
            	  try{
            		  new Wallet(this).writeInt(_phone, 0);
            	  }catch(Exception e){e.printStackTrace();this.finish();
            	  }
              }
               System.out.println("---///PARAMETRO RECIBIDO ---> " + _phone + " ID:"+id + " modo:"+modo);
               // When ChatChatearActivity._phone is empty, a new chat screen is started with
               // request code 10045; otherwise only the static phone is swapped.
               if (ChatChatearActivity._phone.length()==0)
            	   activityChatear(_phone,modo,id);
               else ChatChatearActivity.setPhone(_phone);
        }
        this.finish();
    }
    @Override
    public void onResume() {
       super.onResume();
       MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
    }   
    ////////////////// LLAMADAS A OTRAS ACTIVIDADES
	private void activityChatear(String phone,int modo,int id) {
		Bundle bundle = new Bundle();
		
		bundle.putString("PHONE",phone);
		bundle.putInt("modo", modo);
		bundle.putInt("id", id);
		
	    Intent myIntent = new Intent(getBaseContext(), ChatChatearActivity.class);
	    myIntent.putExtras(bundle);
	    this.startActivityForResult(myIntent, 10045);			
	}	
}
