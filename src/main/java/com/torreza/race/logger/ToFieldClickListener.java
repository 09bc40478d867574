/*
 * Offers suggestions for the To text field when a view is clicked. It lists nearby city titles
 * from GPSService for the last known location, or for coordinates in the "To" extra, followed by
 * the nearest POI name. ToItemClickListener applies the choice through the txtTo field held here.
 * With AppConfig.flagCe set no dialog is shown: an empty To field takes the first suggestion, and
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

final class ToFieldClickListener implements View.OnClickListener {
	final HashMap extras;
	final GPSService service;
	final EditText txtTo;
	final Context context;

	ToFieldClickListener(final HashMap extras, final GPSService serviceRef,
			final EditText txtTo, final Context context) {
		this.extras = extras;
		this.service = serviceRef;
		this.txtTo = txtTo;
		this.context = context;
	}

	@Override
	public final void onClick(final View v) {
		// With no fix, a toast is the only result.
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
				// An exception from this call or from the parsing above is caught below and shown
				// as a missing internet connection.
				final List<LocationInfo> results = this.service
						.getNearbyCities(lat, lng);
				if (results != null) {
					// No fixed leading entry is added here, so index 0 holds the first city, which
					// is why the auto-fill checks length > 0.
					final List<String> items = new ArrayList<String>();
					final Iterator<LocationInfo> it = results.iterator();
					while (it.hasNext()) {
						items.add(it.next().title);
					}
					final PositionMarker poi = this.service.findNearestPoi(lat,
							lng);
					if (poi != null) {
						// The POI name goes after all the cities, so it is the last entry.
						items.add(poi.name);
					}
					final String[] itemArray = items.toArray(new String[0]);
					// Example: with cities A and B and no POI the array is [A, B], so an empty To
					// field becomes A, and existing text stays.
					if (AppConfig.flagCe
							&& itemArray.length > 0
							&& this.txtTo.getText().toString()
									.equalsIgnoreCase("")) {
						this.txtTo.requestFocus();
						this.txtTo.setText(itemArray[0]);
						this.txtTo.setSelection(this.txtTo.getText().length());
					}
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							this.context);
					builder.setItems(itemArray, new ToItemClickListener(this,
							itemArray));
					if (AppConfig.flagCe) {
						AppConfig.resetDialogTask();
					} else {
						final Dialog dialog = builder.create();
						// The window type is applied before show(), because it cannot be changed
						// after the window is added.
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
		// Runs after every branch, including no fix and a caught exception, so with flagCe set the
		// dialog task is always reset.
		if (AppConfig.flagCe) {
			AppConfig.resetDialogTask();
		}
	}
}
