/*
 * Offers place names around a position as a pick list for a name field, and
 * CoordinateItemSelectListener writes the choice back. The list holds the titles from
 * GPSService.getNearbyCities, followed by the nearest point of interest when one exists. While
 * AppConfig.flagCe is set, the dialog is skipped, the first name fills the field only if it is
 * empty, and the dialog task is reset at the end of onClick on every path.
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

/**
 * Same flow as the city lookup, for the stop dialog's To field: a "lat;lon" value in
 * dropboxAppSecretCache (the track's end, set by TrackLogTask) takes the place of the last known
 * position.
 */
final class CoordinateCityClickListener implements android.view.View.OnClickListener {
    final GPSService service;
    final EditText nameInput;
    final Context context;

    CoordinateCityClickListener(GPSService service, EditText nameInput, Context context) {
        this.service = service;
        this.nameInput = nameInput;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        if (AppConfig.getLastLocation() != null) {
            try {
                // The boxed latitude is unboxed when it is passed to the two service calls.
                Double latitude = AppConfig.getLastLocation().getLatitude();
                double longitude = AppConfig.getLastLocation().getLongitude();
                String coordinates = AppConfig.dropboxAppSecretCache;
                // "latitude;longitude" overrides the current position
                if (coordinates.contains(";")) {
                    String[] parts = coordinates.split(";");
                    latitude = Double.parseDouble(parts[0].replace(";", "").trim());
                    longitude = Double.parseDouble(parts[1].replace(";", "").trim());
                }

                // A null list means no places are nearby. Exceptions from the lookup, the parsing
                // or the dialog setup are all caught below.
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
                    // Auto-fill only writes into an empty field, so existing text is never
                    // replaced here.
                    if (AppConfig.flagCe && items.length > 0 && nameInput.getText().toString().equalsIgnoreCase("")) {
                        nameInput.requestFocus();
                        nameInput.setText(items[0]);
                        nameInput.setSelection(nameInput.getText().length());
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(items, new CoordinateItemSelectListener(this, items));
                    Dialog dialog;
                    // resetDialogTask is also called after the try block, so on this path it runs
                    // twice.
                    if (AppConfig.flagCe) {
                        AppConfig.resetDialogTask();
                    } else {
                        dialog = builder.create();
                        if (AppConfig.isSystemDialogEnabled()) {
                            // 2003 is WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, used so the
                            // list can appear as a system window.
                            dialog.getWindow().setType(2003);
                        }

                        dialog.show();
                    }
                } else {
                    Toast.makeText(context, R.string.no_city_nearby_, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, R.string.no_internet_connection_, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
        }

        // Reached on every path, including the no-location and error toasts.
        if (AppConfig.flagCe) {
            AppConfig.resetDialogTask();
        }

    }
}
