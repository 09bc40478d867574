/*
 * Handles the start button of the logging dialog. It checks that GPS is enabled, checks that at
 * least one output format is chosen, saves the category, resolves the destination, and then asks
 * the service to start logging. When GPS is off it hides the dialog and shows a three-choice
 * alert, whose handler reads this object's dialog, context and self reference.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

final class StartLoggingClickListener implements View.OnClickListener {
  StartLoggingClickListener(
      final Context context, final Dialog dialog, final CheckBox checkBox1,
      final CheckBox checkBox2, final CheckBox checkBox3,
      final CheckBox checkBox4, final Spinner spinner1, final Spinner spinner2,
      final EditText editName, final EditText editDescription,
      final GPSService service
      ) {
    this.context = context;
    this.dialog = dialog;
    kmlBox = checkBox1;
    gpxBox = checkBox2;
    jpxBox = checkBox3;
    csvBox = checkBox4;
    categorySpinner = spinner1;
    destSpinner = spinner2;
    nameText = editName;
    descriptionText = editDescription;
    this.service = service;
    // This reference lets the GPS alert handler run this listener again.
    selfListener = this;
  }

  @Override
  public final void onClick(final View v) {
    // check if gps is on
    final LocationManager locationmanager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // A null view, which comes from the alert's start anyway choice, and a provider setting of 0
    // or below both skip the GPS check.
    if (v == null || (Prefs.prefs_gps_provider <= 0 ||
        locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
      final boolean kml = kmlBox.isChecked();
      final boolean gpx = gpxBox.isChecked();
      final boolean jpx = jpxBox.isChecked();
      final boolean csv = csvBox.isChecked();

      // With no format checked, a toast asks for one and the dialog stays open.
      if ((kml == false) && (gpx == false) && (jpx == false) && (csv == false)) {
        Toast.makeText(context, "Select at least one format!", Toast.LENGTH_LONG).show();
      } else {
        final Object catObj = categorySpinner.getSelectedItem();
        if (catObj != null) {
          final String category = AppConfig.localizeCategory(catObj.toString());

          // The localized category is saved as the last one used.
          Prefs.prefs_last_cat = category;
          Prefs.savePreferences();

          String dest = destSpinner.getSelectedItem().toString();

          // On Lollipop and newer, a [SAF] entry whose label equals the permitted tree's name plus
          // " [SAF]" is replaced by that tree's URI string; other entries pass through unchanged.
          if (AppConfig.isLollipopOrNewer() && dest.contains("[SAF]")) {
            final Uri uri = Prefs.getPermittedUri(context);
            if (uri != null) {
              final String safName =
                  android.support.v4.provider.DocumentFile.fromTreeUri(context, uri).getName() + " [SAF]";
              if (safName.equalsIgnoreCase(dest)) {
                dest = uri.toString();
              }
            }
          }

          final String name = nameText.getText().toString();

          // A null description field passes null rather than empty text.
          if (descriptionText == null) {
            service.startLogging(name, dest, category,
                kml, gpx, jpx, csv, null);
          } else {
            service.startLogging(name, dest, category, kml, gpx,
                jpx, csv, descriptionText.getText().toString());
          }
        }

        // This line is also reached when no category is selected, so the dialog closes without
        // logging.
        dialog.cancel();
      }
    } else {
      dialog.hide();

      // notify user
      final AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle("GPS is disabled");
      // The item order fixes the indices 0, 1 and 2 that GpsDisabledChoiceListener switches on.
      builder.setItems(
          new CharSequence[] {"Go to settings, to enable GPS", "Start logging, anyway", "Cancel"},
          new GpsDisabledChoiceListener(this)
          );
      builder.create().show();
    }
  }

  final Dialog dialog;

  final CheckBox kmlBox;
  final CheckBox gpxBox;
  final CheckBox jpxBox;
  final CheckBox csvBox;
  final Spinner categorySpinner;
  final Spinner destSpinner;
  final EditText nameText;
  final EditText descriptionText;
  final GPSService service;
  final View.OnClickListener selfListener;
  final Context context;
}
