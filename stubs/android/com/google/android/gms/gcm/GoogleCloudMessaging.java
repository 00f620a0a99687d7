/*
 * Stand-in for Google Play services' GoogleCloudMessaging (push messages come through the
 * services' host app, which is not here): register hands out a registration id, kept for the
 * process, and getMessageType tells what a received intent carries.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static String registrationId;

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		if (registrationId == null) {
			registrationId = "APA91-" + UUID.randomUUID().toString().replace("-", "");
		}
		return registrationId;
	}

	/**
	 * "gcm" for a plain message, the message_type extra for the others, null for an intent that
	 * carries no push message.
	 */
	public String getMessageType(Intent intent) {
		if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String tipo = intent.getStringExtra("message_type");
		return tipo == null ? "gcm" : tipo;
	}
}
