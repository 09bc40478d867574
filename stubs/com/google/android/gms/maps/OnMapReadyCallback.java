// Stand-in for Google Play Services' OnMapReadyCallback: hears when a map fragment's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
