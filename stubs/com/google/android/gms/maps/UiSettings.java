// Stand-in for Google Play Services' UiSettings: which map controls are shown.
package com.google.android.gms.maps;

public final class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
