// Stand-in for Google Play Services' GroundOverlay: an image on the map, kept by the GoogleMap
// stand-in.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
	/** The options it was added with. */
	public final GroundOverlayOptions options;
	private boolean visible = true;

	public GroundOverlay(GroundOverlayOptions options) {
		this.options = options;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
