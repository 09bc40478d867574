// Stand-in for Google Play Services' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, null, hue);
	}

	public static BitmapDescriptor fromPath(String absolutePath) {
		return new BitmapDescriptor(0, absolutePath, 0f);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null, 0f);
	}
}
