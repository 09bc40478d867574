package com.torreza.race.logger;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.List;

import org.mapsforge.map.android.a.e;

public final class LocationOverlay extends org.mapsforge.map.c.a_2 implements LocationListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private final Activity activity;
    private static final org.mapsforge.a.a.l graphicFactory = e.a;
    private final org.mapsforge.map.c.e.b_2 positionMarker;
    private final org.mapsforge.map.c.e.a_2 accuracyCircle;
    private final LocationManager locationManager;
    private final org.mapsforge.map.d.d_2 mapPosition;
    private boolean listening;
    private Location lastLocation;
    private boolean centerOnFirstFix;
    private boolean centerPending;
    /**
     * Sent with the permission request and matched in onRequestPermissionsResult. Results carrying
     * any other code are ignored.
     */
    private final byte permissionRequestCode = 10;

    /**
     * A zero minimum time and distance asks the location manager for updates as often as each
     * provider can deliver them.
     */
    private float minDistance = 0;
    private long minTime = 0;

    private LocationOverlay(Activity activity, org.mapsforge.map.d.d_2 mapPosition, org.mapsforge.a.a.b_2 latLong,
                            org.mapsforge.a.a.r circleFill, org.mapsforge.a.a.r circleStroke) {
        super();
        this.activity = activity;
        this.mapPosition = mapPosition;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        positionMarker = new org.mapsforge.map.c.e.b_2(null, latLong, 0, 0);
        accuracyCircle = new org.mapsforge.map.c.e.a_2(null, 0.0F, circleFill, circleStroke);
    }

    private static org.mapsforge.a.a.r createStyle(int color, int strokeWidth, org.mapsforge.a.a.v style) {
        org.mapsforge.a.a.r paint = graphicFactory.c();
        paint.a(color);
        paint.a((float) strokeWidth);
        paint.a(style);
        return paint;
    }

    public LocationOverlay(Activity activity, org.mapsforge.map.d.d_2 mapPosition, org.mapsforge.a.a.b_2 latLong) {
        this(activity, mapPosition, latLong,
                createStyle(graphicFactory.a(48, 0, 0, 255), 0, org.mapsforge.a.a.v.FILL),
                createStyle(graphicFactory.a(160, 0, 0, 255), 2, org.mapsforge.a.a.v.STROKE));
    }

    @Override
    public final synchronized void a(org.mapsforge.a.c.a_2 canvas, byte drawZoomLevel, org.mapsforge.a.a.c_2 topLeftPoint,
                               org.mapsforge.a.c.f projection) {
        // Nothing is drawn while not listening, so a stale position disappears once updates stop.
        if (listening) {
            accuracyCircle.a(canvas, drawZoomLevel, topLeftPoint, projection);
            positionMarker.a(canvas, drawZoomLevel, topLeftPoint, projection);
        }
    }

    @Override
    public final void b() {
        positionMarker.b();
    }

    public final synchronized boolean isListening() {
        return listening;
    }

    public final synchronized void setListening(boolean listening) {
        accuracyCircle.a(j);
        positionMarker.a(j);
        this.listening = listening;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Held for the whole update so a concurrent draw never sees the marker and the circle at
        // different positions.
        synchronized (this) {
            this.lastLocation = location;
            org.mapsforge.a.c.c_2 geoPoint = new org.mapsforge.a.c.c_2(location.getLatitude(), location.getLongitude());
            positionMarker.b(geoPoint);
            accuracyCircle.b(geoPoint);
            // Location reports 0 when it has no accuracy estimate. A fixed radius of 40 keeps the
            // circle visible in that case.
            if (location.getAccuracy() != 0)
                accuracyCircle.a(location.getAccuracy());
            else
                accuracyCircle.a(40.0F);
            // centerPending is cleared after one fix. centerOnFirstFix is not cleared here, so
            // while it is true every fix recenters the map.
            if (centerPending || centerOnFirstFix) {
                centerPending = false;
                mapPosition.b(geoPoint);
            }
            e();
        }
    }

    /**
     * Both provider events rerun the startup, which re-registers only for the providers enabled at
     * that moment.
     */
    @Override
    public final void onProviderDisabled(String provider) {
        checkPermissionAndStart();
    }

    @Override
    public final void onProviderEnabled(String provider) {
        checkPermissionAndStart();
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private synchronized void checkPermissionAndStart() {
        if (!org.mapsforge.map.android.util.b_2.a(activity)) {
            startUpdates();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    permissionRequestCode);
        }
    }

    private void startUpdates() {
        // Stops first so this listener is not registered twice when startup runs again.
        stopUpdates();
        accuracyCircle.a(j);
        positionMarker.a(j);
        List<String> providers = locationManager.getProviders(true);
        boolean providerFound = false;
        // Only GPS and network providers are used. If neither is enabled, listening ends up false
        // and no updates arrive.
        for (String provider : providers) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
                providerFound = true;
            }
        }
        listening = providerFound;
    }

    private synchronized void stopUpdates() {
        if (listening) {
            listening = false;
            try {
                // Exceptions on removal are swallowed, and listening is already false before this
                // call.
                locationManager.removeUpdates(this);
            } catch (RuntimeException e) {
                // ignored
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Starts updates only for this overlay's request code and when the grant check passes.
        if (permissionRequestCode == requestCode && org.mapsforge.map.android.util.b_2.a(grantResults)) {
            startUpdates();
        }
    }

}
