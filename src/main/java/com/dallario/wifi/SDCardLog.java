/*
 * ILogger whose constructor and log method do nothing, so every message is discarded.
 */
package com.dallario.wifi;

import android.content.Context;

public class SDCardLog implements ILogger {
	public SDCardLog(Context context){
	}
	
	@Override
	public void log(String msg) {
	}

}
