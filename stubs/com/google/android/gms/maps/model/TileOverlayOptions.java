// Stand-in for Google Play Services' TileOverlayOptions.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	TileProvider tileProvider;

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}
}
