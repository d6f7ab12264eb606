/*
 * Reads and writes string values in the app's private SharedPreferences file.
 */
package com.calnolor.cnlive3.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存储工具类
 *
 */
public class SPfUtils {

	protected Context     context;
	protected SharedPreferences preferences;
	
	/**
	 * init SharedPreferences
	 */
	public SPfUtils(Context context) {
		this.context = context;
		// Every instance shares this one preferences file.
		preferences = this.context.getSharedPreferences("com.calnolor.cnlive3", Context.MODE_PRIVATE); 
	}
	
	public final String getString(String name) {
		// A missing key returns "", which Probe takes to mean no uid exists yet.
		return preferences.getString(name,"");
	}
	
	public final void putString(String name, String value) { 
		SharedPreferences.Editor preferencesEdit = preferences.edit(); 
		preferencesEdit.putString(name, value); 
		// apply updates memory at once and writes to disk in the background, so an immediate
		// getString sees the new value.
		preferencesEdit.apply();
	}
}
