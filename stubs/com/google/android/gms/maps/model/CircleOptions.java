// Stand-in for Google Play Services' CircleOptions: the centre of a circle (radius and look are not drawn here).
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public CircleOptions strokeColor(int color) {
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		return this;
	}
}
