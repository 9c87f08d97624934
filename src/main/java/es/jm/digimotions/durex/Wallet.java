/*
 * Wraps one private preferences file for string and int values; reads of missing keys give an
 * empty string or 0, and each write commits at once.
 */
package es.jm.digimotions.durex;

import android.content.Context;
import android.content.SharedPreferences;

public class Wallet { 

	// KEYS FROM SHARED PREFERENCES
	
	private static String SHARED_PREF_ID="Shared_pref_id";
	public static String PHONE="phone";

	private SharedPreferences  settings;
	/**
	 * The one editor created in the constructor is reused for every write.
	 */
	private SharedPreferences.Editor editor;

	public Wallet(Context c) throws Exception {
		settings = c.getSharedPreferences(SHARED_PREF_ID, Context.MODE_PRIVATE); 
		editor = settings.edit();
	}

	public String read(String key) {
		return settings.getString(key, "");
	}

	public void write(String key, String value) throws Exception {
		editor.putString(key, value);
		editor.commit();
	}

	
	public int readInt(String key) {
		return settings.getInt(key, 0);
	}

	public void writeInt(String key, int value) throws Exception {
		editor.putInt(key, value);
		editor.commit();
	}

}
