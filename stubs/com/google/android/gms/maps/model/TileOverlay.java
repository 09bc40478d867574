// Stand-in for Google Play Services' TileOverlay: tiles drawn over the map, kept by the GoogleMap
// stand-in until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
	private final List<TileOverlay> owner;
	private final TileProvider tileProvider;
	private float zIndex;

	public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
		this.tileProvider = options.tileProvider;
		this.owner = owner;
	}

	public TileProvider getTileProvider() {
		return tileProvider;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public void remove() {
		owner.remove(this);
	}
}
