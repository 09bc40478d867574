// Stand-in for Google Play Services' GoogleCloudMessaging: only the token scope is named.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
	public static final String INSTANCE_ID_SCOPE = "GCM";

	private GoogleCloudMessaging() {
	}
}
