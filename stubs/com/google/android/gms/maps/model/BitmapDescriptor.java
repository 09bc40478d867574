// Stand-in for Google Play Services' BitmapDescriptor: names the image of a marker or overlay
// (a resource, a file path, or the default pin in a hue).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;
	public final String path;
	public final float hue;

	BitmapDescriptor(int resourceId, String path, float hue) {
		this.resourceId = resourceId;
		this.path = path;
		this.hue = hue;
	}
}
