// Stand-in for Google Play Services' CameraUpdate: a move of the map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	CameraUpdate() {
	}

	/** The camera position this update leads to on the given map. */
	abstract CameraPosition apply(GoogleMap map);
}
