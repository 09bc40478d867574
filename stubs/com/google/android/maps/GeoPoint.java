// Stand-in for the Google Maps add-on's GeoPoint: a position in microdegrees.
package com.google.android.maps;

public final class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	/** The point as the add-on prints it: "latitudeE6,longitudeE6". */
	@Override
	public String toString() {
		return latitudeE6 + "," + longitudeE6;
	}
}
