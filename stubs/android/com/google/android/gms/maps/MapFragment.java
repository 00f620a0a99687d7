/*
 * Stand-in for Google Maps' MapFragment: a plain grey area in the layout and the GoogleMap
 * stand-in behind it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View area = new View(inflater.getContext());
		area.setBackgroundColor(Color.rgb(0xDD, 0xE6, 0xD5));
		return area;
	}

	public final GoogleMap getMap() {
		return map;
	}
}
