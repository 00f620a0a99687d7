/*
 * Stand-in for Google Play services' ConnectionResult (the services run as a host app on a device,
 * which is not here): only the member the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
