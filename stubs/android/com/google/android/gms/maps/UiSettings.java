/*
 * Stand-in for Google Maps' UiSettings: keeps the two switches the app sets.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	boolean myLocationButtonEnabled;
	boolean compassEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
