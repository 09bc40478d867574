// Stand-in for Google Play Services' TileOverlayOptions (no tiles are drawn here).
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		return this;
	}
}
