/*
 * Click handler that finishes the current track log and renames the resulting files from the name,
 * description, note and category fields. A name containing '#' is expanded from the track's start
 * and end positions. Names with #FixedName# or #FN# get their date and time placeholders filled
 * from the service clock. The renamed file replaces the last entry of AppConfig.logFiles and may
 * be queued on the service's task queue, and then the dialog is cancelled. If finishLog returns
 * null, nothing else happens and the dialog stays open.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torreza.race.logger.position.PositionMarker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

final class SaveTrackClickListener implements android.view.View.OnClickListener {
    final CheckBox queueCheckBox;
    final Spinner categorySpinner;
    final GPSService service;
    final EditText nameText;
    final EditText descText;
    final EditText noteText;
    final Context context;
    final Dialog dialog;
    SaveTrackClickListener(CheckBox queueCheckBox, Spinner categorySpinner, GPSService service, EditText nameText, EditText descText, EditText noteText, Context context, Dialog dialog) {
        super();
        this.queueCheckBox = queueCheckBox;
        this.categorySpinner = categorySpinner;
        this.service = service;
        this.nameText = nameText;
        this.descText = descText;
        this.noteText = noteText;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        boolean queue = this.queueCheckBox.isChecked();
        // The category is saved before finishLog runs, so it is kept even when finishing the log
        // yields no file.
        Prefs.prefs_last_cat = AppConfig.localizeCategory(this.categorySpinner.getSelectedItem().toString());
        Prefs.savePreferences();
        File file = this.service.finishLog(null, null, false, true);
        if (file != null) {
            Spinner spinner = this.categorySpinner;
            String category = spinner.getSelectedItem().toString();
            String name = this.nameText.getText().toString();
            if (name.contains("#")) {
                PositionMarker start = PositionMarker.fromLocation(this.service.trackStartLocation);
                PositionMarker end = PositionMarker.fromLocation(this.service.trackEndLocation);
                // strip characters that are not allowed in file names
                name = AppConfig.buildLogName(name, start, end, this.service).name.trim().replaceAll("[\\\\/:*?\"<>|]", "").replace(' ', '_');
                // Other '#' characters are removed. When a fixed-name marker is present they are
                // kept, so the block below can find the marker and its placeholders.
                if (!name.contains("#FixedName#") && !name.contains("#FN#")) {
                    name = name.replace("#", "");
                }

                name = name.replace(",", "").replace("'", "");
            }

            // Reached only for names that contained '#', because both markers include that
            // character.
            if (name != null && (name.contains("#FixedName#") || name.contains("#FN#"))) {
                TimeSource now = this.service.getCurrentTime();
                String stripped = name.replace("#FN#", "").replace("#FixedName#", "");
                name = stripped;
                // A name made only of the marker becomes "FixedName".
                if (stripped.equalsIgnoreCase("")) {
                    name = "FixedName";
                }

                // Each placeholder becomes the matching field of the service time. For example,
                // "#HH##mm#" at 14:05 gives "1405".
                name = name.replace("#yyyy#", (new SimpleDateFormat("yyyy")).format(now)).replace("#yy#", (new SimpleDateFormat("yy")).format(now)).replace("#MM#", (new SimpleDateFormat("MM")).format(now)).replace("#dd#", (new SimpleDateFormat("dd")).format(now)).replace("#HH#", (new SimpleDateFormat("HH")).format(now)).replace("#mm#", (new SimpleDateFormat("mm")).format(now)).replace("#ss#", (new SimpleDateFormat("ss")).format(now)).replace("#SSS#", (new SimpleDateFormat("SSS")).format(now));
            }

            String description = this.descText.getText().toString();
            String note = this.noteText.getText().toString();

            // renameLogs receives the second part before the new name and the first part after it.
            StringPair parts = AppConfig.splitLogName(file.getName(), name);
            String firstPart = parts.getFirst();
            String secondPart = parts.getSecond();

            try {
                // The last logFiles entry is removed before renaming, so it is replaced once
                // whether or not renameLogs throws.
                AppConfig.logFiles.remove(AppConfig.logFiles.size() - 1);
                file = FileSelect.renameLogs(this.service, this.context, file.getPath(), secondPart, name, firstPart, description, note, category);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this.context, "Could not rename the log", Toast.LENGTH_LONG).show();
            }

            // When renameLogs throws, file still points to the finished log, so that file is added
            // back instead. A null result adds nothing.
            if (file != null) {
                AppConfig.logFiles.add(file);
                this.service.refreshState();
            }

            if (queue && file != null) {
                // The task gets the folder, the file name, and the full path with .txt, .kml and
                // .gpx appended.
                GPSService.QueuedTask task = this.service.new QueuedTask(file.getParent(), file.getName(), file.getPath() + ".txt", file.getPath() + ".kml", file.getPath() + ".gpx");
                this.service.taskQueue.offer(task);
                this.service.lastQueueTime = new Date();
                this.service.refreshState();
            }

            // Cancel happens only when finishLog produced a file, even if the rename failed.
            this.dialog.cancel();
        }

    }
}
