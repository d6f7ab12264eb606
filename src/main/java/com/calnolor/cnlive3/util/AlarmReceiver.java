/*
 * Turns stored live-program alerts into system notifications, keeping one pending alarm at a time.
 * scheduleNextAlarm reads the alert with the earliest alert_time and sets a wake-up alarm whose
 * broadcast comes back to onReceive carrying that time as "date". onReceive deletes every alert
 * stored at exactly that time, clears each one's saved flag, posts a notification for the first,
 * then calls scheduleNextAlarm again, so the chain continues only while alerts remain.
 * parseAlarmTime turns a time-of-day string into a Date on today's date.
 */
package com.calnolor.cnlive3.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.dao.GreenDaoHelper;
import com.calnolor.cnlive3.dao.LiveAlert;
import com.calnolor.cnlive3.dao.LiveAlertDao;
import com.calnolor.cnlive3.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 闹钟广播 。 主要工作是弹出系统notification
 *
 */

public class AlarmReceiver extends BroadcastReceiver {
	
	private NotificationManager notificationManager;
	
	public AlarmReceiver() {
		super();
	}
	
	/** 设置下一个闹钟
	 * @param context
	 */
	public static void scheduleNextAlarm(Context context) {
		LiveAlert alert = null;	// 要提醒的item
		
		LiveAlertDao dao = GreenDaoHelper.getInstance(context).getLiveAlertDao();
        // The earliest time wins, even one already in the past; limit(1) fetches a single row.
        List<LiveAlert> listLiveAlerts = dao.queryBuilder().orderAsc(LiveAlertDao.Properties.Alert_time).limit(1).list();

		if(listLiveAlerts != null && listLiveAlerts.size() > 0){
			alert = listLiveAlerts.get(0);
		}
		
	    
        if(alert != null && alert.getAlert_time() != null){
		    Date alarmTime= alert.getAlert_time();

		    Intent broadIntent = new Intent(context, AlarmReceiver.class);
			broadIntent.putExtra("date", alarmTime);

			// Same target class and request code 0 every time, so FLAG_UPDATE_CURRENT reuses one
			// PendingIntent and only its "date" extra changes; cancel then set replaces any
			// earlier alarm rather than adding a second.
			PendingIntent pendingIntent= PendingIntent.getBroadcast(context, 0, broadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTime() , pendingIntent);
		}
	    
	}
	
	/**
	 * 解析alarm time
	 * @param alarmTime
	 * @return
	 */
	public static Date parseAlarmTime(String alarmTime){

		// Expects at least five characters, with hours at indexes 0-1 and minutes at 3-4; index 2
		// is skipped as a separator. Example: "08:05" gives hour 8 and minute 5 on today's date,
		// with zero seconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault() );
		//当天日期 yyyyMMdd 
        String currentDate = dateFormat.format(new Date());
        
        int year = Integer.valueOf(currentDate.substring(0, 4) );
        int month = Integer.valueOf(currentDate.substring(4, 6 ));// month属性从0-11    
        int date = Integer.valueOf(currentDate.substring(6, 8 ));
        
        int hour = Integer.valueOf(alarmTime.substring(0, 2 ));
        int min = Integer.valueOf(alarmTime.substring(3, 5 ));
        
	    GregorianCalendar gc= new GregorianCalendar(year,month - 1,date, hour, min);   
	   
        return gc.getTime();	
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(notificationManager  == null){
			notificationManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		// Precondition: the intent carries the Date that scheduleNextAlarm put under "date".
		Object obj = intent.getExtras().get("date");
		Date date = (Date) obj;
		
		List<LiveAlert> listLiveAlerts;
		
		LiveAlertDao dao = GreenDaoHelper.getInstance(context).getLiveAlertDao();
        // Exact match on the alarm time, so all alerts sharing that time are handled by this one
        // broadcast.
        listLiveAlerts = dao.queryBuilder().orderAsc(LiveAlertDao.Properties.Alert_time)
                .where(LiveAlertDao.Properties.Alert_time.eq(date))
                .list();

        for(LiveAlert alert : listLiveAlerts){
        	// Deleting before rescheduling matters: otherwise scheduleNextAlarm would pick this
        	// same alert again.
        	dao.delete(alert);

            SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context);
            // Media ID, "_item_", then name and date joined with no separator; the write reaches
            // only a flag stored under this exact key.
            String key = "live_customize_" + alert.getMediaId() + "_item_" + alert.getName() + alert.getDate();
            sharedPreferencesHelper.putBoolean(key, Boolean.valueOf(false));
        }
        
        if(!listLiveAlerts.isEmpty()){
        	LiveAlert alert = listLiveAlerts.get(0);

            // A fixed ID means each new alert notification replaces the previous one.
            int notifId = 0;

            Intent intentNotif = new Intent(context, MainActivity.class);
            intentNotif.putExtra("docId", alert.getDocId());
            intentNotif.putExtra("mediaId", alert.getMediaId());
            intentNotif.putExtra("title", alert.getTitle());
            intentNotif.putExtra("type", "live");

            intentNotif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            PendingIntent pi = PendingIntent.getActivity(context, 0, intentNotif,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Creating a channel that already exists with this ID changes nothing, so this can run
            // on every alarm.
            notificationManager.createNotificationChannel(new NotificationChannel("live_alert", "节目提醒", NotificationManager.IMPORTANCE_DEFAULT));
            Notification notification = new Notification.Builder(context, "live_alert")
                    .setAutoCancel(true)//点击后自动消失
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(alert.getTitle())
                    .setDefaults(Notification.DEFAULT_SOUND) //设置声音
                    .setContentTitle(alert.getTitle())
                    .setContentText(alert.getDate() + " : " + alert.getName())
                    .setContentIntent(pi)
                    .build();
            
            notificationManager.notify(notifId, notification);
        }
        
        // Sets the alarm for the earliest remaining alert; when the table is empty, nothing is
        // scheduled.
        scheduleNextAlarm(context);
    }
}
