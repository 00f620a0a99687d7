/*
 * Stand-in for Google Maps' CameraUpdate: a target (null keeps the current one) and a zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng alvo;
	final float zoom;

	CameraUpdate(LatLng alvo, float zoom) {
		this.alvo = alvo;
		this.zoom = zoom;
	}
}
