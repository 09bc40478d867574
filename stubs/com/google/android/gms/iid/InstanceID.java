// Stand-in for Google Play Services' InstanceID. The cloud messaging service that issues tokens
// cannot be reached here, so asking for a token fails plainly.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class InstanceID {
	private static final InstanceID INSTANCE = new InstanceID();

	private InstanceID() {
	}

	public static InstanceID getInstance(Context context) {
		return INSTANCE;
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}
}
