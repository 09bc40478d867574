/*
 * Background thread that uploads the service's pending position markers to the broadcast server in
 * sorted batches. Nothing is sent until at least prefs_broadcast_min markers are pending. Batches
 * of up to prefs_broadcast_max markers are then posted and removed from the queue, until the queue
 * is empty or a post throws.
 */
package com.torreza.race.logger;

import android.widget.Toast;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.logger.position.PositionMarker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

public final class PositionBroadcaster extends Thread {
    /** Base address of the broadcast server. */
    public static String serverUrl = "http://maps.tracker.example/";
    final GPSService service;

    public PositionBroadcaster(GPSService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // With a minimum of 5 and a maximum of 20, 45 pending markers go out as batches of 20, 20
        // and 5; markers added meanwhile join later batches.
        if (service.pendingPositions.size() >= Prefs.prefs_broadcast_min) {
            while (!service.pendingPositions.isEmpty()) {
                ArrayList<PositionMarker> positions2 = new ArrayList<>();
                PositionMarker[] positionMarkers = service.pendingPositions.toArray(new PositionMarker[service.pendingPositions.size()]);
                // Sorting uses PositionMarker's natural ordering, so each batch takes the
                // lowest-ordered markers.
                Arrays.sort(positionMarkers);
                for (PositionMarker positionMarker : positionMarkers) {
                    positions2.add(positionMarker);
                    // The size check comes after the add, so a maximum of 0 or less still yields
                    // one marker per batch.
                    if (positions2.size() >= Prefs.prefs_broadcast_max) {
                        break;
                    }
                }
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
                Date now = new Date();
                try {
                    service.postPositions(serverUrl + "UpdPosition", positions2);

                } catch (SecurityException e) {
                    // A SecurityException discards every pending marker, records the error and
                    // asks the user to log on, then ends the thread.
                    service.lastBroadcastException = e;
                    service.lastBroadcastError = new GregorianCalendar();
                    e.printStackTrace();
                    service.pendingPositions.clear();
                    service.showMessage("Broadcast failed.\nLog on in the main screen\nunder 'Online Services'", Toast.LENGTH_LONG);
                    if (service.notifier != null) {
                        service.notifier.showMessage(ToastMode.always, "<b>Broadcast: </b> SecurityException during broadcast");
                    }
                    break;
                } catch (Exception e) {
                    // Any other failure records the error but keeps the queue intact for a later
                    // run, and stops this one.
                    service.lastBroadcastException = e;
                    service.lastBroadcastError = new GregorianCalendar();
                    DebugLog.logErrorWithTrace(GPSService.logTag, "Exception during broadcast", e);
                    if (service.notifier != null) {
                        service.notifier.showMessage(ToastMode.always, "<b>Broadcast: </b>Exception during broadcast: " + e.toString() +
                                " :: " + service.pendingPositions.size() + " :: " + sdf.format(service.lastBroadcastError.getTime()) +
                                " :: " + sdf.format(now));
                    }
                    break;
                }
                // Sent markers are removed from the shared queue by equality, and only after a
                // successful post.
                for (PositionMarker positionMarker : positions2) {
                    service.pendingPositions.remove(positionMarker);
                }
                service.lastBroadcastSuccess = new Date();
            }
        }
    }
}
