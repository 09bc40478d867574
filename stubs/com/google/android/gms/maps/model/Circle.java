// Stand-in for Google Play Services' Circle: a circle on the map, kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Circle {
	private static int count;

	private final String id = "c" + count++;
	private final LatLng center;

	public Circle(CircleOptions options) {
		center = options.center;
	}

	public String getId() {
		return id;
	}

	public LatLng getCenter() {
		return center;
	}

	public void setFillColor(int color) {
	}

	public void setStrokeColor(int color) {
	}

	public void setStrokeWidth(float width) {
	}
}
