// Stand-in for Google Play Services' ActivityRecognition: only its Api is named by the app.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class ActivityRecognition {
	public static final Api API = new Api("ActivityRecognition.API");

	private ActivityRecognition() {
	}
}
