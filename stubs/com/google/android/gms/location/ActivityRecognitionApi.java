// Stand-in for Google Play Services' ActivityRecognitionApi. It judges the activity from the speed
// of the fixes the framework's LocationManager hands out (passive provider): below 0.5 m/s still,
// below 2.5 m/s on foot, below 8 m/s on a bicycle, else in a vehicle. Each judgement is sent to the
// PendingIntent with the extras ActivityRecognitionResult reads. Every fix is judged: the interval
// is a hint, as it is for the service itself.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ActivityRecognitionApi {

	ActivityRecognitionApi() {
	}

	public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, final PendingIntent callbackIntent) {
		final Context context = client.getContext();
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, new android.location.LocationListener() {
			Location last;

			@Override
			public void onLocationChanged(Location l) {
				long nanos = last == null ? 0 : l.getElapsedRealtimeNanos() - last.getElapsedRealtimeNanos();
				float speed = l.hasSpeed() ? l.getSpeed() : nanos <= 0 ? -1 : last.distanceTo(l) * 1e9f / nanos;
				last = l;
				if (speed < 0) {
					return;
				}
				int type = speed < 0.5f ? DetectedActivity.STILL : speed < 2.5f ? DetectedActivity.ON_FOOT
						: speed < 8f ? DetectedActivity.ON_BICYCLE : DetectedActivity.IN_VEHICLE;
				try {
					callbackIntent.send(context, 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA_TYPE, type)
							.putExtra(ActivityRecognitionResult.EXTRA_CONFIDENCE, 100));
				} catch (PendingIntent.CanceledException e) {
					manager.removeUpdates(this);
				}
			}
		}, Looper.getMainLooper());
	}
}
