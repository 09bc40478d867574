/*
 * Builds a list of route-name suggestions when a view is clicked. It searches around the last
 * known location, or around coordinates parsed from the "To" extra, and asks GPSService for nearby
 * city titles and the nearest POI name. These are listed after a leading "-> Auto FromTo ->"
 * entry. The list goes into an AlertDialog whose item clicks reach AutoFromToItemClickListener,
 * which reads the txtRouteName, txtFrom and txtTo fields held here. With AppConfig.flagCe set no
 * dialog is shown: an empty route name field gets the first real suggestion, and
 * AppConfig.resetDialogTask is called.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.torreza.race.logger.position.PositionMarker;

final class AutoFromToClickListener implements View.OnClickListener {
	/**
	 * The value under "To" is cast to String, so any other value type throws and ends in the
	 * catch.
	 */
	final HashMap extras;
	final GPSService service;
	/**
	 * The three text fields are package-visible because AutoFromToItemClickListener reads and
	 * writes them through this listener.
	 */
	final EditText txtRouteName;
	final Context context;
	final EditText txtFrom;
	final EditText txtTo;

	AutoFromToClickListener(final HashMap extras,
			final GPSService serviceRef, final EditText txtName,
			final Context context, final EditText txtFrom,
			final EditText txtTo) {
		this.extras = extras;
		this.service = serviceRef;
		this.txtRouteName = txtName;
		this.context = context;
		this.txtFrom = txtFrom;
		this.txtTo = txtTo;
	}

	@Override
	public final void onClick(final View v) {
		// Without a fix there is no position to search around, so only a toast is shown.
		if (AppConfig.getLastLocation() != null) {
			try {
				double lat = AppConfig.getLastLocation().getLatitude();
				double lng = AppConfig.getLastLocation().getLongitude();
				// a "lat;lon" entry overrides the current position
				String coords = (String) this.extras.get("To");
				// A missing "To" extra keeps the current position. For example, "48.2; 16.4"
				// gives lat 48.2 and lon 16.4; fewer than two parts or a non-number ends in
				// the catch.
				if (coords != null && coords.contains(";")) {
					final String[] parts = coords.split(";");
					lat = Double.parseDouble(parts[0].replace(";", "").trim());
					lng = Double.parseDouble(parts[1].replace(";", "").trim());
				}
				// Any exception from this lookup or from the coordinate parsing above lands in the
				// catch and is reported as a missing internet connection.
				final List<LocationInfo> results = this.service
						.getNearbyCities(lat, lng);
				if (results != null) {
					final List<String> items = new ArrayList<String>();
					// Index 0 is a fixed entry that AutoFromToItemClickListener recognises by its
					// text, so real suggestions start at index 1, and the auto-fill below needs
					// length > 1.
					items.add("-> Auto FromTo ->");
					final Iterator<LocationInfo> it = results.iterator();
					while (it.hasNext()) {
						items.add(it.next().title);
					}
					final PositionMarker poi = this.service.findNearestPoi(lat,
							lng);
					if (poi != null) {
						// The POI name, if any, is appended after all city titles, so it is the
						// last entry.
						items.add(poi.name);
					}
					final String[] itemArray = items.toArray(new String[0]);
					// Example: with cities A and B the array is [auto entry, A, B], so an empty
					// route name becomes A; a field that already has text is left alone.
					if (AppConfig.flagCe
							&& itemArray.length > 1
							&& this.txtRouteName.getText().toString()
									.equalsIgnoreCase("")) {
						this.txtRouteName.requestFocus();
						this.txtRouteName.setText(itemArray[1]);
						this.txtRouteName.setSelection(this.txtRouteName
								.getText().length());
					}
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							this.context);
					builder.setItems(itemArray, new AutoFromToItemClickListener(
							this, itemArray));
					if (AppConfig.flagCe) {
						AppConfig.resetDialogTask();
					} else {
						final Dialog dialog = builder.create();
						// The window type is set before show() because it has to be chosen before
						// the window is added.
						if (AppConfig.isSystemDialogEnabled()) {
							dialog.getWindow().setType(
									WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						}
						dialog.show();
					}
				} else {
					Toast.makeText(this.context, R.string.no_city_nearby_,
							Toast.LENGTH_LONG).show();
				}
			} catch (final Exception e) {
				Toast.makeText(this.context, R.string.no_internet_connection_,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this.context, R.string.position_not_acquired,
					Toast.LENGTH_LONG).show();
		}
		// This runs on every path, including no fix and a failed lookup, so with flagCe set the
		// dialog task is reset after every click.
		if (AppConfig.flagCe) {
			AppConfig.resetDialogTask();
		}
	}
}
