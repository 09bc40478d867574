// Stand-in for Google Play Services' GooglePlayServicesUtil. The stand-ins of maps and location in
// this folder work on this device, so they count as available; they carry no third-party notices.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "Google Play services are replaced by a stand-in here; it has no open source license notices.";
	}
}
