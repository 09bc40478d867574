// Stand-in for Google Play Services' CameraUpdateFactory. Zoom follows the web map tiling: the
// world is 256 * 2^zoom pixels wide.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				return position;
			}
		};
	}

	/** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				double w = Math.max(1, map.width() - 2 * padding);
				double h = Math.max(1, map.height() - 2 * padding);
				double dx = Math.max(1e-9, (bounds.northeast.longitude - bounds.southwest.longitude) / 360d);
				double dy = Math.max(1e-9, GoogleMap.mercatorY(bounds.northeast.latitude) - GoogleMap.mercatorY(bounds.southwest.latitude));
				double zoom = Math.min(Math.log(w / (256 * dx)), Math.log(h / (256 * dy))) / Math.log(2);
				return new CameraPosition(bounds.getCenter(), (float) Math.max(2, Math.min(21, zoom)), 0f, 0f);
			}
		};
	}
}
