// Stand-in for Google Play Services' TileOverlay: tiles drawn over the map, kept by the GoogleMap
// stand-in until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
	private final List<TileOverlay> owner;

	public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
		this.owner = owner;
	}

	public void setZIndex(float zIndex) {
	}

	public void remove() {
		owner.remove(this);
	}
}
