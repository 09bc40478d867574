/*
 * Repeating task that waits for a recent position before a track log starts, animating the dialog
 * title while it waits. Each tick accepts lastLocation if it is less than 30 seconds old by the
 * service clock. Otherwise the tick rereads AppConfig and may start a LocationTracker, whose
 * LocationUpdateListener2 feeds new fixes into lastLocation. Once a fix is held, it is published
 * as AppConfig.passiveLocation, a name containing '#' may be expanded into the name field, and the
 * task stops itself.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.widget.EditText;

import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.PositionMarker;

import lib.util.timer.RepeatingTask;

final class LocationWaitTask extends RepeatingTask {
    final GPSService service;
    final Context context;
    final Dialog dialog;
    final EditText nameInput;
    final EditText altInput;
    /**
     * Stays null until a fresh fix is accepted; once it is set, the current tick finishes and
     * stops the task.
     */
    Location fixedLocation = null;
    Location lastLocation = AppConfig.getLastLocation();
    LocationTracker locationWaiter = new LocationTracker();
    String statusText = "";
    LocationWaitTask(GPSService service, Context context, Dialog dialog, EditText nameInput, EditText altInput) {
        this.service = service;
        this.context = context;
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.altInput = altInput;
    }

    @Override
    public final void onTick() {
        // accept the last location only if it is at most 30 seconds old
        if (this.lastLocation != null && this.lastLocation.getTime() > this.service.getCurrentTime().getTime() - 30000L) {
            this.fixedLocation = this.lastLocation;
        } else {
            this.lastLocation = AppConfig.getLastLocation();
            // The tracker starts only when it is not already active and prefs_alt_freq_increase is
            // off, so later ticks do not start it again.
            if (!this.locationWaiter.active && !Prefs.prefs_alt_freq_increase) {
                this.locationWaiter.listener = new LocationUpdateListener2(this);
                this.locationWaiter.start(this.context, 5000, 600000, 250.0F);
            }
        }

        if (this.fixedLocation != null) {
            AppConfig.passiveLocation = AdvLocation.fromLocation(this.fixedLocation, LocationSource2.Custom);
            this.dialog.setTitle(R.string.start_track_log);
            String name = this.nameInput.getText().toString();
            // When altInput is present, it replaces nameInput as both the source and the target of
            // the name.
            if (this.altInput != null) {
                name = this.altInput.getText().toString();
            }

            // An empty field falls back to the #NxtCity# template, so the expansion below still
            // runs.
            if (name.equalsIgnoreCase("")) {
                name = "#NxtCity#";
            }

            if (name.contains("#")) {
                Location location = this.fixedLocation;
                OutputOptions options = AppConfig.buildLogName(name, PositionMarker.fromLocation(location), null, this.service);
                // The expanded name is written only when buildLogName reports appendMode without
                // compression. Otherwise the field keeps its text.
                if (options.appendMode && !options.compressed) {
                    if (this.altInput != null) {
                        this.altInput.requestFocus();
                        this.altInput.setText(options.name);
                        this.altInput.setSelection(this.altInput.getText().length());
                    } else {
                        this.nameInput.requestFocus();
                        this.nameInput.setText(options.name);
                        this.nameInput.setSelection(this.nameInput.getText().length());
                    }
                }
            }

            // Stopping after one accepted fix keeps later ticks from rewriting the field.
            this.stop();
        } else {
            // animated waiting indicator in the title
            this.dialog.setTitle(this.context.getString(R.string.start_track_log) + " " + this.statusText);
            // The status alternates between "[+]" and "[o]". The first waiting tick shows the
            // title followed by a space and an empty status.
            if (this.statusText.equalsIgnoreCase("[+]")) {
                this.statusText = "[o]";
            } else {
                this.statusText = "[+]";
            }
        }

    }

    @Override
    public final void onPause() {
    }

}
