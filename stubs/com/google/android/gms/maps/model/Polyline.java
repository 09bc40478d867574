// Stand-in for Google Play Services' Polyline: a line on the map, kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	/** The options it was added with: colour, width and z-index stay as given. */
	public final PolylineOptions options;
	private List<LatLng> points;

	public Polyline(PolylineOptions options) {
		this.options = options;
		this.points = new ArrayList<>(options.points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<>(points);
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<>(points);
	}
}
