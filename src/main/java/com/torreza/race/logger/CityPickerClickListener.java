/*
 * Button handler that fills a name field from a pick list. The list holds nearby place names, then
 * the nearest point of interest when one exists, then the file name templates from ConfigLists.
 * The position is always the last known location, with no coordinate override.
 * CityItemClickListener writes the chosen entry back. When AppConfig.flagCe is set, the dialog is
 * skipped, the first entry overwrites the field whatever it holds, and the dialog task is reset.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torreza.ConfigLists;
import com.torreza.race.logger.position.PositionMarker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class CityPickerClickListener implements android.view.View.OnClickListener {
    final GPSService service;
    final EditText nameInput;
    final Context context;
    CityPickerClickListener(GPSService service, EditText nameInput, Context context) {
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
                // Exceptions from the lookup or the dialog setup end in the catch below, which
                // reports a missing internet connection.
                List places = service.getNearbyCities(latitude, longitude);
                Dialog dialog;
                AlertDialog.Builder builder;
                if (places != null) {
                    ArrayList names = new ArrayList();

                    LocationInfo place;
                    // The loop's update clause adds each place title after the body has cast the
                    // element.
                    for(Iterator iterator = places.iterator(); iterator.hasNext(); names.add(place.title)) {
                        place = (LocationInfo)iterator.next();
                    }

                    PositionMarker position = service.findNearestPoi(latitude, longitude);
                    if (position != null) {
                        names.add(position.name);
                    }

                    // Templates come last. items[0] is therefore a template only when neither a
                    // place nor a point of interest was found.
                    names.addAll(ConfigLists.fileNameTemplates);

                    places = names;
                    String[] items = (String[])places.toArray(new String[0]);

                    // Unlike the lookup handler, this overwrites the field even when it already
                    // holds text.
                    if (AppConfig.flagCe && items.length > 0) {
                        this.nameInput.requestFocus();
                        this.nameInput.setText(items[0]);
                        this.nameInput.setSelection(this.nameInput.getText().length());
                    }

                    builder = new AlertDialog.Builder(this.context);
                    builder.setItems(items, new CityItemClickListener(this, items));
                    // While flagCe is set, each lookup path resets the dialog task: here, after
                    // the no-city toast and in the catch. The no-location path does not reset it.
                    if (AppConfig.flagCe) {
                        AppConfig.resetDialogTask();
                    } else {
                        dialog = builder.create();
                        if (AppConfig.isSystemDialogEnabled()) {
                            // 2003 is WindowManager.LayoutParams.TYPE_SYSTEM_ALERT. It lets the
                            // list show as a system window.
                            dialog.getWindow().setType(2003);
                        }

                        dialog.show();
                    }
                } else {
                    Toast.makeText(this.context, R.string.no_city_nearby_, Toast.LENGTH_LONG).show();
                    if (AppConfig.flagCe) {
                        AppConfig.resetDialogTask();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this.context, R.string.no_internet_connection_, Toast.LENGTH_LONG).show();
                if (AppConfig.flagCe) {
                    AppConfig.resetDialogTask();
                }
            }
        } else {
            Toast.makeText(this.context, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
        }

    }
}
