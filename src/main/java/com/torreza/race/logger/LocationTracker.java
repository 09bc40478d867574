/*
 * Gathers location fixes from up to three sources at once: the platform GPS provider, the network
 * provider and a fused provider, each enabled by its Prefs flag. start resets the stored fixes and
 * registers one listener per enabled source, with a 1000 ms interval and no minimum distance. It
 * then turns the two millisecond timeouts into nanosecond deadlines, marks the tracker active and
 * posts the timeout task. removeUpdates unregisters whichever listeners start created, so start
 * must run before it.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.location.GoogleApiLocationManager;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public final class LocationTracker {

    Context                  context;
    /**
     * Latest fix per source; start sets all three to null, so a run begins with no fix left over
     * from an earlier one.
     */
    Location                 gpsLocation;
    Location                 networkLocation;
    Location                 fusedLocation;

    /**
     * Fixes keyed by accuracy; the TreeMap keeps keys in ascending order, so the first key is the
     * smallest, and a fix with an equal key replaces the earlier one.
     */
    SortedMap<Float, Location> fixesByAccuracy;

    /**
     * These stay null for sources whose Prefs flag is off, and removeUpdates relies on that to
     * skip them.
     */
    LocationUpdater          gpsListener;
    LocationUpdateListener   networkListener;
    FusedLocationListener    fusionListener;
    GoogleApiLocationManager googleApiLocationManager;

    public LocationCallback  listener;
    public LocationCallback2 callback;
    
    String                   tag                   = "AccOneTime";

    public boolean           stopped               = false;
    public boolean           active                = false;

    /**
     * Overwritten by start with its accuracy argument.
     */
    float                    desiredAccuracy       = 10000;

    /**
     * Readings from System.nanoTime, where only differences between readings are meaningful; start
     * overwrites all four.
     */
    long                     startNanos            = System.nanoTime();
    long                     lastFixNanos          = System.nanoTime();
    long                     firstDeadlineNanos    = System.nanoTime();
    long                     secondDeadlineNanos   = System.nanoTime();

    /**
     * Built on the thread that creates the tracker, so it posts to that thread's Looper; creating
     * it on a thread without a Looper throws.
     */
    Handler                  handler               = new Handler();
    Runnable                 timeoutTask           = new LocationTimeoutTask(this);
    
    /**
     * Gibt die Zeitdifferenz als Text in der Form "T Days S Hours M Minutes S Seconds" zurück. Beispiel:<br>
     * "0 Days 2 Hours 0 Minutes 34 Seconds" für 2 Stunden, 34 Sekunden
     *
     * @param duration in nanoSeconds
     * @return die formatierte Zeitdifferenz
     */
    private static String formatDuration(final long duration) {
        // Drops the part below a millisecond: 7,234,000,000,000 ns becomes 7,234,000 ms, which
        // splits into 0 days, 2 hours (7,200,000 ms), 0 minutes and 34 seconds.
        final long    d         = new Long(duration / 1000000L);
        
        // Only negative input throws; zero formats with every field at 0.
        if (d < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        // Each step takes the whole units and subtracts them, leaving the remainder for the next
        // smaller unit.
        final long    days      = TimeUnit.MILLISECONDS.toDays(d);
        long          remaining = d - TimeUnit.DAYS.toMillis(days);

        final long    hours     = TimeUnit.MILLISECONDS.toHours(remaining);
        remaining               = remaining - TimeUnit.HOURS.toMillis(hours);

        final long    minutes   = TimeUnit.MILLISECONDS.toMinutes(remaining);
        remaining               = remaining - TimeUnit.MINUTES.toMillis(minutes);

        final long    seconds   = TimeUnit.MILLISECONDS.toSeconds(remaining);
        
        final StringBuilder        sb = new StringBuilder(64);
        sb.append(days);
        sb.append(" Days ");
        sb.append(hours);
        sb.append(" Hours ");
        sb.append(minutes);
        sb.append(" Minutes ");
        sb.append(seconds);
        sb.append(" Seconds");

        return(sb.toString());
    }

    public void start(final Context context, final int timeout, final int timeout2, final float accuracy) {
        
        this.context            = context;
        // Requesting updates from this manager needs the app's location permission; without it the
        // platform throws a SecurityException.
        final LocationManager           locationManager = (LocationManager)this.context.getSystemService( Context.LOCATION_SERVICE );
        this.googleApiLocationManager = new GoogleApiLocationManager(this.context, handler.getLooper(), 
                new IdleRunnable(this));
        
        this.gpsLocation        = null;
        this.networkLocation    = null;
        this.fusedLocation      = null;
        
        // A new map per run, so fixes gathered in an earlier run are dropped.
        this.fixesByAccuracy = new TreeMap<Float, Location>();
        
        if (Prefs.prefs_gps_provider> 0) {
            // GPS fixes are delivered on the handler's Looper, the same thread that runs the
            // timeout task.
            this.gpsListener = new LocationUpdater(this, (byte) 0);
            
            // LocationManager.GPS_PROVIDER
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.0F, this.gpsListener, handler.getLooper());
        }
        
        if (Prefs.prefs_network_provider> 0) {
            // This overload passes no Looper, so the platform delivers network fixes on the Looper
            // of the thread that calls start.
            this.networkListener = new LocationUpdateListener(this, (byte) 0); 
            
            // LocationManager.NETWORK_PROVIDER
            locationManager.requestLocationUpdates("network", 1000, 0.0F, this.networkListener);
        }
        
        if (Prefs.prefs_fusion_provider> 0) {
            this.fusionListener = new FusedLocationListener(this, (byte) 0);
            
            googleApiLocationManager.requestLocationUpdates(1000, 0.0F, Prefs.prefs_fusion_prio, this.fusionListener);        
        }

        this.desiredAccuracy = accuracy;
        
        this.startNanos              = new Long( System.nanoTime() );
        this.lastFixNanos            = this.startNanos;

        // Timeouts are in milliseconds, and the long literal widens the product: 30000 gives a
        // deadline 30,000,000,000 ns after start, with no int overflow.
        this.firstDeadlineNanos      = new Long( this.startNanos + timeout * 1000000L );

        this.secondDeadlineNanos     = new Long( this.startNanos + timeout2 * 1000000L );
        
        formatDuration(this.startNanos);
        formatDuration(this.firstDeadlineNanos);
        formatDuration(this.secondDeadlineNanos);
        
        this.stopped = false;
        this.active  = true;
        
        DebugLog.showToast( context, tag, "ATP: Start", ToastMode.debug );

        // The first timeout task run comes 100 ms after start, on the handler's thread.
        handler.postDelayed(this.timeoutTask, 100);
    }

    /** Ends the updates that start asked the providers for; the timeout task calls it once it reports. */
    void removeUpdates() {
        // Looks the manager up again through the context stored by start, so calling this before
        // start fails on a null context.
        final LocationManager locationManager = (LocationManager)this.context.getSystemService( Context.LOCATION_SERVICE );
        // The null checks skip sources that start did not enable.
        if (this.gpsListener != null) locationManager.removeUpdates(this.gpsListener);
        if (this.networkListener != null) locationManager.removeUpdates(this.networkListener);
        if (this.fusionListener != null) this.googleApiLocationManager.removeLocationUpdates(this.fusionListener);
    }

}
