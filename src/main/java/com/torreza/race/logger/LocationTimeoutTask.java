/*
 * Polls once a second on the tracker's handler while a location request is active, taking the most
 * accurate fix collected so far. Before the first deadline it only reposts itself. After it, a fix
 * within the desired accuracy ends the request at once, and after the second deadline the best
 * fix, or null, is delivered anyway. Ending a request clears active and removes updates. The
 * result then goes to the listener and the callback, together with the milliseconds since the last
 * fix.
 */
package com.torreza.race.logger;

import android.location.Location;
import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class LocationTimeoutTask implements Runnable {
    final LocationTracker owner;

    LocationTimeoutTask(LocationTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Overwritten on every run, so it serves as the current time for the deadline tests and
        // for the reported age.
        owner.startNanos =  System.nanoTime();
        if (!owner.active || owner.stopped) {
            owner.active = false;
            return;
        }
        Location result = null;

        if (owner.fixesByAccuracy.size() > 0) {
            // The map is sorted by accuracy, so its first key is the smallest radius and the best
            // fix. For example, keys 5.0 and 12.0 pick the 5.0 fix.
            float minAccuracy = owner.fixesByAccuracy.firstKey();
            owner.fixesByAccuracy.lastKey();

            result = owner.fixesByAccuracy.get(minAccuracy);
        }
        // reach of abort timeout?
        if (owner.startNanos < owner.firstDeadlineNanos) {
            // no -> continue loop
            owner.handler.postDelayed(owner.timeoutTask, 1000L);

        } else if (result != null && result.getAccuracy() <= owner.desiredAccuracy) {
            // Between the two deadlines, a best fix at or under desiredAccuracy ends the wait
            // early; otherwise the task keeps polling.
            owner.active = false;
            owner.removeUpdates();
            DebugLog.showToast(owner.context, owner.tag,
                    "ATP: Choosen reached target", ToastMode.debug);
            if (owner.listener != null)
                owner.listener.onLocationUpdate(result);
            if (owner.callback != null)
                owner.callback.onLocation(result, (owner.startNanos - owner.lastFixNanos) / 1000000L);

        } else {
            // reach end of loop
            if (owner.startNanos < owner.secondDeadlineNanos) {
                // -> give it one more chance
                owner.handler.postDelayed(owner.timeoutTask, 1000L);
            } else {
                // give up if above second threshold
                owner.active = false;
                owner.removeUpdates();
                DebugLog.showToast(owner.context, owner.tag,
                        "ATP: Timeout", ToastMode.debug);
                // and use the best if we have one else null
                if (owner.listener != null)
                    owner.listener.onLocationUpdate(result);
                if (owner.callback != null)
                    owner.callback.onLocation(result, (owner.startNanos - owner.lastFixNanos) / 1000000L);
            }
        }
    }
}
