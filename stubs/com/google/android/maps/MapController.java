// Stand-in for the Google Maps add-on's MapController: moves the stand-in MapView's centre and
// zoom level.
package com.google.android.maps;

public interface MapController {
	void animateTo(GeoPoint point);

	void setCenter(GeoPoint point);

	int setZoom(int zoomLevel);
}
