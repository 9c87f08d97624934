/*
 * Shows a modal alert with a title, a message and a single "Ok" button. setCancelable(false)
 * blocks the back key and outside taps, so Ok is the only way to close it.
 */
package es.jm.digimotions.durex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class FormUtil {

    public static void showDlg(Context ctxt, String title, String info){
		AlertDialog.Builder dlgB = new AlertDialog.Builder(ctxt);
		
        dlgB.setCancelable(false);
		dlgB.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		
		dlgB.setTitle(title);
		dlgB.setMessage(info);
		dlgB.show();
    	
    }
    
}
