/*
 * Generates POIs along a track when the dialog's generate button is clicked. It reads a number and
 * a unit, splits either the live track or a saved one into segments through TrackStats, and
 * appends the results to the service's track POI list. A handler then runs the refresh action, and
 * the dialog is closed.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.torreza.DebugLog;
import com.torreza.j.TrackStats;
import com.torreza.race.logger.position.GeoPosition;

import java.util.List;

final class PoiGenerateClickListener implements View.OnClickListener {
  PoiGenerateClickListener(
      final Spinner unitSpinner, final EditText valueText,
      final String trackName,
      final CheckBox checkBox1, final CheckBox checkBox2,
      final Handler handler, final Runnable runnable, final Dialog dialog
      ) {
    this.unitSpinner = unitSpinner;
    this.valueText = valueText;
    outputName = trackName;
    useTrackBox = checkBox1;
    clearBox = checkBox2;
    this.handler = handler;
    refreshAction = runnable;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(final View v) {
    final Object itemObj = unitSpinner.getSelectedItem();
    if (itemObj != null) {
      final String item = itemObj.toString();
      // Commas become dots, so a value typed with a decimal comma such as 2,5 parses as 2.5.
      final String value =
          valueText.getText().toString().replace(",", ".");

      final GPSService gpsService = AppConfig.gpsService;
      // Empty or non-numeric input is rejected here, and then the dialog is not
      // dismissed.
      final double distance;
      try {
        distance = Double.parseDouble(value);
      } catch (final NumberFormatException e) {
        return;
      }
      final String fileName = outputName;
      final List<GeoPosition> record = AppConfig.gpsService.trackPoints;
      final List poiPoints = AppConfig.gpsService.trackPois;
      final boolean useCurrentTrack = useTrackBox.isChecked();
      final boolean clearBefore = clearBox.isChecked();

      // Segment unit: 0 minutes, 1 hours, 2 meters, 3 steps,
      // 4 positions, 5 minutes stopped
      int walkingType = 0;

      // Labels are compared without regard to case, and a label that matches none of these keeps
      // type 0.
      if (item.equalsIgnoreCase("Minutes")) {
        walkingType = 0;
      }

      if (item.equalsIgnoreCase("Hours")) {
        walkingType = 1;
      }

      if (item.equalsIgnoreCase("Meters")) {
        walkingType = 2;
      }

      if (item.equalsIgnoreCase("Steps")) {
        walkingType = 3;
      }

      if (item.equalsIgnoreCase("Positions")) {
        walkingType = 4;
      }

      if (item.equalsIgnoreCase("Mins stopped")) {
        walkingType = 5;
      }

      final TrackStats stats = new TrackStats();

      // When checked, the points recorded by the running service are used; when unchecked, the
      // track file named at construction is loaded.
      if (useCurrentTrack) {
        stats.setPoints(gpsService.trackPoints);
      } else {
        stats.loadTrack(v.getContext(), gpsService, fileName);
      }

      // The parsed number and the unit type go to computeSegments, and its results become the new
      // POIs.
      stats.computeSegments(true, distance, walkingType);
      final List onesPoi = stats.getResults();
      DebugLog.showToast(gpsService, GPSService.TAG, "POI generated: " +
          onesPoi.size());

      // Without clearing, repeated runs append to the POIs that are already present.
      if (clearBefore) {
        poiPoints.clear();
      }

      poiPoints.addAll(onesPoi);

      // The refresh action is posted to the handler rather than run here.
      handler.post(refreshAction);
    }

    // This line is also reached when the spinner has no selection, so the dialog closes without
    // generating anything.
    dialog.dismiss();
  }

  final Spinner unitSpinner;
  final EditText valueText;
  final String outputName;
  final CheckBox useTrackBox;
  final CheckBox clearBox;
  final Handler handler;
  final Runnable refreshAction;
  final Dialog dialog;
}
