/*
 * Reacts to a broadcast by reading the sync-frequency and send-report preferences. When reporting
 * is on, it sets a repeating RTC_WAKEUP alarm that starts the service behind the "SERVICE_LOCAL"
 * action. The first run is 50 seconds later, and the interval is 5 minutes times the frequency, so
 * the default "30" gives 9,000,000 ms.
 */
package br.com.cyralin.srocorreios.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class BroadcastService extends BroadcastReceiver {			
	/**
	 * Static, so every receiver instance shares the interval, and each broadcast overwrites it
	 * before scheduling.
	 */
	private static int repetirTarefa = 300000;	
	SharedPreferences configuracao;
	
	@Override
	public void onReceive(Context context, Intent intent) {			 				
		configuracao = PreferenceManager.getDefaultSharedPreferences(context);
		// 300000 ms (5 minutes) times prefSyncFrequency, computed anew on every broadcast.
		repetirTarefa = 300000 * Integer.parseInt(configuracao.getString("prefSyncFrequency", "30"));

		// Zero only when the preference is "0"; that path takes the default of 30, and schedules
		// only when prefSendReport is on, as the other path does.
		if (repetirTarefa != 0)
		{	
			if (configuracao.getBoolean("prefSendReport", true))
				agendaServico(context, intent);
		}
		else
		{
			repetirTarefa = 300000 * 30;
			if (configuracao.getBoolean("prefSendReport", true))
				agendaServico(context, intent);
		}
	}	
	
	private void agendaServico (Context context, Intent intent)
	{				
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);							
		Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());
	    calendar.add(Calendar.SECOND, 50);		

		Intent i = new Intent("SERVICE_LOCAL");				
		i.putExtra("NotifID", 1);
		
		// Request code 0 with no flags matches an earlier PendingIntent for the same action, so
		// scheduling again replaces the existing alarm rather than adding a second one.
		PendingIntent displayIntent = PendingIntent.getService(context, 0, i, 0);
									
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
		    	repetirTarefa, displayIntent);
	}

}
