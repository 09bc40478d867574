/*
 * Button handler that looks up place names near a position and offers them as a pick list for a
 * name field. The position is the last known location, unless AppConfig.dropboxAppKeyCache holds a
 * semicolon-separated pair, which is parsed as latitude and longitude. The list holds the titles
 * from GPSService.getNearbyCities, followed by the nearest point of interest when there is one.
 * CityItemSelectListener writes the chosen entry back. When AppConfig.flagCe is set, no dialog is
 * shown: the first name fills the field if it is empty, and the dialog task is reset.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torreza.race.logger.position.PositionMarker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class CityLookupClickListener implements android.view.View.OnClickListener {
    final GPSService service;
    final EditText nameInput;
    final Context context;
    CityLookupClickListener(GPSService service, EditText nameInput, Context context) {
        super();
        this.service = service;
        this.nameInput = nameInput;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        if (AppConfig.getLastLocation() != null) {
            try {
                double latitude = AppConfig.getLastLocation().getLatitude();
                double longitude = AppConfig.getLastLocation().getLongitude();
                // The cached string is read as coordinates. For example, "45.1; 7.6" gives
                // latitude 45.1 and longitude 7.6 after trimming. A value without a semicolon
                // leaves the position unchanged. A missing second part or a bad number throws,
                // which ends in the no-internet toast.
                String coordinates = AppConfig.dropboxAppKeyCache;
                Double parsedLatitude;
                // "latitude;longitude" overrides the current position
                if (coordinates.contains(";")) {
                    String[] parts = coordinates.split(";");
                    parsedLatitude = Double.parseDouble(parts[0].replace(";", "").trim());
                    longitude = Double.parseDouble(parts[1].replace(";", "").trim());
                    latitude = parsedLatitude;
                }

                // A null result means no places are nearby. Any exception from the lookup, the
                // parsing above or the dialog setup is reported as a missing internet connection.
                List places = service.getNearbyCities(latitude, longitude);
                if (places != null) {
                    ArrayList names = new ArrayList();

                    LocationInfo place;
                    // The loop's update clause adds each title after the body has cast the next
                    // element.
                    for(Iterator iterator = places.iterator(); iterator.hasNext(); names.add(place.title)) {
                        place = (LocationInfo) iterator.next();
                    }

                    PositionMarker position = service.findNearestPoi(latitude, longitude);
                    if (position != null) {
                        names.add(position.name);
                    }

                    places = names;
                    String[] items = (String[]) places.toArray(new String[0]);
                    // Auto-fill only writes into an empty field, so text the user has already
                    // typed is kept.
                    if (AppConfig.flagCe && items.length > 0 && this.nameInput.getText().toString().equalsIgnoreCase("")) {
                        this.nameInput.requestFocus();
                        this.nameInput.setText(items[0]);
                        this.nameInput.setSelection(this.nameInput.getText().length());
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setItems(items, new CityItemSelectListener(this, items));
                    Dialog dialog;
                    // On this path resetDialogTask is also called after the try block, so it runs
                    // twice.
                    if (AppConfig.flagCe) {
                        AppConfig.resetDialogTask();
                    } else {
                        dialog = builder.create();
                        if (AppConfig.isSystemDialogEnabled()) {
                            // 2003 is WindowManager.LayoutParams.TYPE_SYSTEM_ALERT. It lets the
                            // list appear as a system window when system dialogs are enabled.
                            dialog.getWindow().setType(2003);
                        }

                        dialog.show();
                    }
                } else {
                    Toast.makeText(this.context, R.string.no_city_nearby_, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this.context, R.string.no_internet_connection_, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.context, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
        }

        // Runs on every path while flagCe is set, including the no-location and error toasts.
        if (AppConfig.flagCe) {
            AppConfig.resetDialogTask();
        }

    }
}
