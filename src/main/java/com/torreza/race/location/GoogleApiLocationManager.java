package com.torreza.race.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.torreza.geofence.GeofenceTransitionsIntentService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Owns one GoogleApiClient with the location and activity recognition APIs. Location update
 * requests and removals are posted to the handler, so the fields they share are only touched on
 * the looper's thread.
 */
public final class GoogleApiLocationManager {

	// GoogleApiClient creation
	public GoogleApiClient apiClient;

	private final String logTag = "GoogleApiLocationManager";

	private Context context = null;

	// Handler on the given looper; all client work is posted to it
	final Handler handler;

	// PendingIntent of the registered geofences
	public PendingIntent geofencePendingIntent = null;
	private boolean gsfLocationSettingsPresent;
	private boolean locationSettingsMissing;
	// Callback for a connection

	final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new ApiConnectionCallbacks(this);

	private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new ApiConnectionFailedListener(this);

	// Location Updates
	LocationRequest locationRequest;
	LocationListener lastLocationListener;
	LocationListener updateListener;
	int priority;
	long interval;
	float minDisplacement;
	Runnable postConnectAction = null;

	/**
	 * The client starts connecting here. postConnectAction is posted to the handler after every
	 * connected pass, and such a pass also runs after each requestLocationUpdates call.
	 */
	public GoogleApiLocationManager(Context context, final Looper looper, final Runnable postConnectAction) {
		this.context = context;
		this.postConnectAction = postConnectAction;
		this.handler = new Handler(looper);

		this.apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
				.addApi(ActivityRecognition.API).addConnectionCallbacks(this.connectionCallbacks)
				.addOnConnectionFailedListener(this.connectionFailedListener).build();

		this.apiClient.connect();

		// check whether the Google location settings activity exists on the system
		Intent intent = new Intent("com.google.android.gsf.GOOGLE_APPS_LOCATION_SETTINGS");

		// Only activities that accept the implicit intent with the default category count.
		// locationSettingsMissing is always the inverse of gsfLocationSettingsPresent.
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		this.gsfLocationSettingsPresent = resolveInfo != null;
		this.locationSettingsMissing = !this.gsfLocationSettingsPresent;

	}

	/** Used to add Geofences **/

	public final void addGeofences(List<Geofence> geofences) {

		// The same request code and intent give the same PendingIntent on every call. Geofences
		// from repeated calls therefore share it, and removeGeofences drops all of them.
		Intent intent = new Intent(this.context, GeofenceTransitionsIntentService.class);

		this.geofencePendingIntent = PendingIntent.getService(this.context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Builds a Geofence

		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

		// A geofence the device is already inside fires an enter transition as soon as it is
		// added.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
		// Add the geofences to be monitored by geofencing service.
		builder.addGeofences(geofences);

		// build() creates geofencingRequest object to be sent w/addGeofences
		PendingResult<Status> pendingResult = LocationServices.GeofencingApi.addGeofences(this.apiClient, // GoogleApiClient
				builder.build(), // GeofencingRequest
				this.geofencePendingIntent); // PendingIntent

		// Result is logged in GeofenceResultCallback.

		pendingResult.setResultCallback(new GeofenceResultCallback(this));
	}

	/**
	 * Used to removeGeofences
	 **/
	public final void removeGeofences() {
		// This is null before any add and after a removal, so a second call does nothing. The
		// removal result is not observed.
		if (this.geofencePendingIntent != null) {
			// Remove all geofences being monitored by Location Services.
			LocationServices.GeofencingApi.removeGeofences(this.apiClient, this.geofencePendingIntent);
			this.geofencePendingIntent = null;
		}
	}

	/** Posts a location update request to the handler's thread **/
	public final void requestLocationUpdates(long interval, float minDisplacement, int priority, LocationListener listener) {
		// The newest request replaces the stored settings and listener. If the client is not
		// connected yet, they are kept until onConnected runs.
		this.handler.post(new RequestUpdatesTask(this, priority, interval, minDisplacement, listener));
	}

	/**
	 * This is posted to the same handler, so it runs after any request posted before it.
	 */
	public final void removeLocationUpdates(LocationListener listener) {
		this.handler.post(new RemoveUpdatesTask(this, listener));
	}

}
