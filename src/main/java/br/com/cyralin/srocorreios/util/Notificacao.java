/*
 * Builds and posts the status-bar alert for a tracked object, whose tap opens MainTotalActivity
 * with that object and its number in the extras. Default shared preferences switch on vibration,
 * lights, insistent repeating and the chosen sound. Every alert is posted under the fixed id
 * MAIN_TOTAL_ACTIVITY, so each new one replaces the last, and cancell removes whichever is
 * showing.
 */
package br.com.cyralin.srocorreios.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import br.com.cyralin.srocorreios.activity.MainTotalActivity;
import br.com.cyralin.srocorreios.modelo.Objetos;

public class Notificacao {
	
    /**
     * Fixed id shared by notify and cancel, so at most one of these alerts is shown at a time.
     */
    private static final int MAIN_TOTAL_ACTIVITY = 6;

	@SuppressLint("NewApi")
	public static void criarNotificacao(Context context, CharSequence statusBar,
    		CharSequence title, CharSequence message, int icon, int id, Intent intents, Objetos objeto) {
        Notification n;
		
        Intent intentMostrar = new Intent(context, MainTotalActivity.class);
        intentMostrar.putExtra("OBJETOS", objeto);
        Bundle params=new Bundle();
        params.putSerializable("OBJETOS", objeto);
        params.putString("Encomenda", objeto.getNumero());
        // Tells the opened screen whether the app's task was already in front when the alert was
        // built, as "SIM" or "NAO".
        boolean ativo=  ActivityStackUtils.isMyApplicationTaskOnTop(context);
        if(ativo){
        	params.putString("Ativa", "SIM");
        }else{
        	params.putString("Ativa", "NAO");
        }
        intentMostrar.putExtras(params);
        
        SharedPreferences configuracao = PreferenceManager.getDefaultSharedPreferences(context);
        
		PendingIntent pending = PendingIntent.getActivity(context, 0, intentMostrar, Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// API 11 and up use Notification.Builder, and build() replaces getNotification() from API
		// 17. Older devices fall back to the constructor with setLatestEventInfo.
		if (Build.VERSION.SDK_INT >= 11)
		{
			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentTitle(title);
			builder.setContentText(message);
			builder.setTicker(statusBar);
			builder.setSmallIcon(icon);
			builder.setContentIntent(pending);
			
			if(Build.VERSION.SDK_INT >= 17){
	            n = builder.build();
			}else{
				n = builder.getNotification();
			}
		} else {
			n = new Notification(icon, statusBar,
	        		 System.currentTimeMillis());
	        n.setLatestEventInfo(context, title, message, pending);
		}
		// Auto-cancel removes the alert once the user taps it.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // When the preference is true, the pattern waits 100 ms, vibrates 250 ms, pauses 100 ms,
        // then vibrates 500 ms.
        if(configuracao.getBoolean("prefDisableVibrar", false)){
        	n.vibrate = new long[] { 100, 250, 100, 500};
            }
        if(configuracao.getBoolean("prefDisableLed", false)){
        	n.defaults |= Notification.DEFAULT_LIGHTS;
            }
        // Insistent makes the sound repeat until the alert is opened or cancelled.
        if(configuracao.getBoolean("prefDisableInsistir", false)){
        	n.flags |= Notification.FLAG_INSISTENT;
            }

        // Without a saved choice, the system's default notification sound is used.
        String uri = configuracao.getString("prefAudioNotificacao", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        n.sound = Uri.parse(uri);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(MAIN_TOTAL_ACTIVITY, n);
    }
	
	public static void cancell(Context context, int id){
    	NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	manager.cancel(MAIN_TOTAL_ACTIVITY);
    }

}
