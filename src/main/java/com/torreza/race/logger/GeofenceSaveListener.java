/*
 * Applies the geofence dialog to a POI when OK is pressed. It reads the radius, both actions and
 * both texts from the widgets, stores them in the PositionMarker, saves all POIs through
 * gpsService and refreshes the shown lists.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torreza.race.logger.position.PositionMarker;

import java.io.IOException;

final class GeofenceSaveListener implements DialogInterface.OnClickListener {
    final PoiActionListener owner;
    final PositionMarker poi;
    final ArrayAdapter typeAdapter;
    final Spinner typeSpinner;
    final TextView enterText;
    final ArrayAdapter exitAdapter;
    final Spinner exitSpinner;
    final TextView exitText;
    final EditText radiusText;

    GeofenceSaveListener(PoiActionListener owner, PositionMarker poi, ArrayAdapter typeAdapter, Spinner typeSpinner, TextView enterText, ArrayAdapter exitAdapter, Spinner exitSpinner, TextView exitText, EditText radiusText) {
        this.owner = owner;
        this.poi = poi;
        this.typeAdapter = typeAdapter;
        this.typeSpinner = typeSpinner;
        this.enterText = enterText;
        this.exitAdapter = exitAdapter;
        this.exitSpinner = exitSpinner;
        this.exitText = exitText;
        this.radiusText = radiusText;
    }

    public final void onClick(DialogInterface dialog, int which) {
        try {
            float radius;
            try {
                // Text such as "150" or "75.5" parses. Empty text or "1,5" throws, and then the
                // toast and the return leave the POI and its list untouched.
                radius = Float.valueOf(this.radiusText.getText().toString()).floatValue();
            } catch (NumberFormatException e) {
                Toast.makeText(this.radiusText.getContext(), "Radius must be a number", Toast.LENGTH_SHORT).show();
                return;
            }
            // A POI that is not a PositionMarker arrived here as a converted copy, so the copy
            // replaces the original in the list and goes to its end.
            if (!(this.owner.poi instanceof PositionMarker)) {
                this.owner.poiList.remove(this.owner.poi);
                this.owner.poiList.add(this.poi);
            }
            // The enter action goes to category, the enter text to provider2, the exit action to
            // comment and the exit text to label; PoiActionListener prefills the dialog from these
            // same fields.
            this.poi.category = ((String) this.typeAdapter.getItem(this.typeSpinner.getSelectedItemPosition()));
            this.poi.provider2 = this.enterText.getText().toString();
            this.poi.comment = ((String) this.exitAdapter.getItem(this.exitSpinner.getSelectedItemPosition()));
            this.poi.label = this.exitText.getText().toString();
            // The radius was parsed before any field or list change was made.
            this.poi.heading = radius;
            try {
                // A failed save is only logged; the changed fields stay in memory and the lists
                // are still refreshed.
                this.owner.owner.tabManager.gpsService.savePois();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.owner.owner.tabManager.refreshLists();
            this.owner.owner.tabManager.poiListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
