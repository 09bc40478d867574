// Stand-in for Google Play Services' fused LocationListener: hears each fix of a location request.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
