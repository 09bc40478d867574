// Stand-in for Google Play Services' Polygon: an area on the map, kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Polygon {
	/** The options it was added with. */
	public final PolygonOptions options;

	public Polygon(PolygonOptions options) {
		this.options = options;
	}
}
