// Stand-in for Google Play Services' GcmPubSub. The cloud messaging service cannot be reached
// here, so a subscription fails plainly.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GcmPubSub {
	private static final GcmPubSub INSTANCE = new GcmPubSub();

	private GcmPubSub() {
	}

	public static GcmPubSub getInstance(Context context) {
		return INSTANCE;
	}

	public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}
}
