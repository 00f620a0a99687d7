package br.com.cyralin.srocorreios.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import br.com.cyralin.srocorreios.gcm.GCM2IntentService;

/**
 * Receives the push messages and hands them to GCM2IntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName servico = new ComponentName(context.getPackageName(), GCM2IntentService.class.getName());
		startWakefulService(context, intent.setComponent(servico));
	}
}
