/*
 * A mapsforge map layer that shows the device's position as a marker bitmap inside a blue accuracy
 * circle. Updates start through checkPermissionAndStart, which asks for fine-location permission
 * at runtime when needed; startUpdates then registers this object with the enabled GPS and network
 * providers. Each fix moves both shapes and requests a redraw. Drawing happens only while
 * listening is true, and stopUpdates clears that flag and unregisters. Methods that touch
 * listening and the shapes synchronize on this layer, because location callbacks and map drawing
 * run on different threads.
 */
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

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

public final class LocationOverlay extends org.mapsforge.map.layer.Layer implements LocationListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private final Activity activity;
    /**
     * Shared across instances because createStyle, a static method, needs it while building the
     * constructor arguments.
     */
    private static final org.mapsforge.core.graphics.GraphicFactory graphicFactory = AndroidGraphicFactory.INSTANCE;
    private final org.mapsforge.map.layer.overlay.Marker positionMarker;
    private final org.mapsforge.map.layer.overlay.Circle accuracyCircle;
    private final LocationManager locationManager;
    private final org.mapsforge.map.model.MapViewPosition mapPosition;
    /**
     * True only while at least one provider was registered; draw shows nothing when false.
     */
    private boolean listening;
    private Location lastLocation;
    /**
     * When true, every fix recenters the map, because it is not cleared below as centerPending is.
     */
    private boolean centerOnFirstFix;
    /**
     * One-shot request: the next fix recenters the map and clears this.
     */
    private boolean centerPending;
    /**
     * Compared against requestCode in onRequestPermissionsResult to recognise the answer to this
     * layer's own request.
     */
    private final byte permissionRequestCode = 10;

    /**
     * Zero distance and zero time ask providers for updates as often as they produce them.
     */
    private float minDistance = 0;
    private long minTime = 0;

    private LocationOverlay(Activity activity, org.mapsforge.map.model.MapViewPosition mapPosition, org.mapsforge.core.graphics.Bitmap latLong,
                            org.mapsforge.core.graphics.Paint circleFill, org.mapsforge.core.graphics.Paint circleStroke) {
        super();
        this.activity = activity;
        this.mapPosition = mapPosition;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Starts with no position; zero offsets centre the bitmap on the point once a fix sets it.
        positionMarker = new org.mapsforge.map.layer.overlay.Marker(null, latLong, 0, 0);
        // Radius 0 and no position until the first fix supplies both.
        accuracyCircle = new org.mapsforge.map.layer.overlay.Circle(null, 0.0F, circleFill, circleStroke);
    }

    private static org.mapsforge.core.graphics.Paint createStyle(int color, int strokeWidth, org.mapsforge.core.graphics.Style style) {
        org.mapsforge.core.graphics.Paint paint = graphicFactory.createPaint();
        paint.setColor(color);
        paint.setStrokeWidth((float) strokeWidth);
        paint.setStyle(style);
        return paint;
    }

    public LocationOverlay(Activity activity, org.mapsforge.map.model.MapViewPosition mapPosition, org.mapsforge.core.graphics.Bitmap latLong) {
        // Fill and stroke share blue; alpha 48 of 255 keeps the fill faint, while the 2-pixel
        // outline at alpha 160 stays visible.
        this(activity, mapPosition, latLong,
                createStyle(graphicFactory.createColor(48, 0, 0, 255), 0, org.mapsforge.core.graphics.Style.FILL),
                createStyle(graphicFactory.createColor(160, 0, 0, 255), 2, org.mapsforge.core.graphics.Style.STROKE));
    }

    @Override
    public final synchronized void draw(org.mapsforge.core.model.BoundingBox canvas, byte drawZoomLevel, org.mapsforge.core.graphics.Canvas topLeftPoint,
                               org.mapsforge.core.model.Point projection) {
        // Both shapes are drawn only while listening, circle first so the marker sits on top.
        if (listening) {
            accuracyCircle.draw(canvas, drawZoomLevel, topLeftPoint, projection);
            positionMarker.draw(canvas, drawZoomLevel, topLeftPoint, projection);
        }
    }

    @Override
    public final void onDestroy() {
        // Unregisters from LocationManager before releasing the marker so no further fix touches a
        // destroyed marker.
        stopUpdates();
        positionMarker.onDestroy();
    }

    public final synchronized boolean isListening() {
        return listening;
    }

    public final synchronized void setListening(boolean listening) {
        // The two shapes are drawn through this layer rather than added to the map, so they need
        // this layer's display model passed on before they can draw.
        accuracyCircle.setDisplayModel(displayModel);
        positionMarker.setDisplayModel(displayModel);
        this.listening = listening;
    }

    @Override
    public final void onLocationChanged(Location location) {
        synchronized (this) {
            this.lastLocation = location;
            org.mapsforge.core.model.LatLong geoPoint = new org.mapsforge.core.model.LatLong(location.getLatitude(), location.getLongitude());
            positionMarker.setLatLong(geoPoint);
            accuracyCircle.setLatLong(geoPoint);
            // Accuracy is in metres; 0 means none was reported, so a 40 m circle is used. For
            // example, accuracy 12.5 gives a 12.5 m radius.
            if (location.getAccuracy() != 0)
                accuracyCircle.setRadius(location.getAccuracy());
            else
                accuracyCircle.setRadius(40.0F);
            // centerPending is cleared even when centerOnFirstFix caused the recentre, so a
            // pending request never survives a fix.
            if (centerPending || centerOnFirstFix) {
                centerPending = false;
                mapPosition.setCenter(geoPoint);
            }
            // Called while still holding the lock, so a redraw sees the position and radius set
            // together.
            requestRedraw();
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        // Disabling and enabling both rerun the start logic, so the provider list is rebuilt from
        // what is enabled now.
        checkPermissionAndStart();
    }

    @Override
    public final void onProviderEnabled(String provider) {
        checkPermissionAndStart();
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Without the permission, updates start only later, from onRequestPermissionsResult, once the
     * user grants it.
     */
    private synchronized void checkPermissionAndStart() {
        if (!org.mapsforge.map.android.util.AndroidSupportUtil.runtimePermissionRequiredForAccessFineLocation(activity)) {
            startUpdates();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    permissionRequestCode);
        }
    }

    private void startUpdates() {
        // Clears any earlier registration first, so this listener is never registered twice.
        stopUpdates();
        accuracyCircle.setDisplayModel(displayModel);
        positionMarker.setDisplayModel(displayModel);
        List<String> providers = locationManager.getProviders(true);
        boolean providerFound = false;
        for (String provider : providers) {
            // Only GPS and network providers are used. For example, enabled [passive, gps]
            // registers only gps and sets listening to true; enabled [passive] registers nothing
            // and leaves the overlay hidden.
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
                providerFound = true;
            }
        }
        listening = providerFound;
    }

    private synchronized void stopUpdates() {
        // removeUpdates is called only when registered; a RuntimeException from it is swallowed so
        // teardown still finishes.
        if (listening) {
            listening = false;
            try {
                locationManager.removeUpdates(this);
            } catch (RuntimeException e) {
                // ignored
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Starts updates only for this layer's request code and when verifyPermissions accepts the
        // grant results; a denial leaves updates off.
        if (permissionRequestCode == requestCode && org.mapsforge.map.android.util.AndroidSupportUtil.verifyPermissions(grantResults)) {
            startUpdates();
        }
    }

}
