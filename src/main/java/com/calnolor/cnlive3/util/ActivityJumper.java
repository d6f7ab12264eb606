/*
 * Opens the player screen for one Program by copying its document ID, media ID, title, room ID and
 * position into the extras of an explicit intent.
 */
package com.calnolor.cnlive3.util;

import android.content.Context;
import android.content.Intent;

import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.ui.SimplePlayerActivity;

public class ActivityJumper {

	/**
	 * 点播页
	 * @param context
	 * @param p
	 */
	public static void startPlayerActivity(Context context, Program p){
		Intent intent = new Intent();
		// NEW_TASK lets this start from a context that is not an Activity, such as the application
		// context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, SimplePlayerActivity.class);
		intent.putExtra("id", p.getDocID());
		intent.putExtra("mediaId", p.getMediaId());
		intent.putExtra("title", p.getTitle());
		intent.putExtra("roomId", p.getRoomId());
		intent.putExtra("pos",p.getPos());
		context.startActivity(intent);
	}
	
	
}
