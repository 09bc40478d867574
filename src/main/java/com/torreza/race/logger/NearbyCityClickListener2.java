/*
 * Offers name suggestions for a single text field. The list holds nearby city titles from
 * GPSService around the last known location, then the nearest POI name, then every entry of
 * ConfigLists.fileNameTemplates. The chosen entry is applied by NearbyCityItemClickListener
 * through the textField held here. With AppConfig.flagCe set no dialog is shown, and an empty
 * field gets the first entry instead.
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
import java.util.Iterator;
import java.util.List;

import com.torreza.ConfigLists;
import com.torreza.race.logger.position.PositionMarker;

final class NearbyCityClickListener2 implements View.OnClickListener {
	final GPSService service;
	final EditText textField;
	final Context context;

	NearbyCityClickListener2(final GPSService serviceRef,
			final EditText textBox, final Context context) {
		this.service = serviceRef;
		this.textField = textBox;
		this.context = context;
	}

	@Override
	public final void onClick(final View v) {
		// AppConfig.resetDialogTask is called inside each branch that had a fix, not once at the
		// end, so the no-fix branch leaves the dialog task as it is.
		if (AppConfig.getLastLocation() != null) {
			try {
				final double lat = AppConfig.getLastLocation().getLatitude();
				final double lng = AppConfig.getLastLocation().getLongitude();
				// Only the last known position is used here; unlike the From and To listeners,
				// there is no extras map to override it.
				final List<LocationInfo> results = this.service
						.getNearbyCities(lat, lng);
				if (results != null) {
					final List<String> items = new ArrayList<String>();
					final Iterator<LocationInfo> items_iterator = results
							.iterator();
					while (items_iterator.hasNext()) {
						items.add(items_iterator.next().title);
					}
					final PositionMarker poi = this.service.findNearestPoi(lat,
							lng);
					if (poi != null) {
						items.add(poi.name);
					}

					// The templates follow the city and POI names, so with no city and no POI the
					// list holds only templates, and the first template is the one the auto-fill
					// uses.
					items.addAll(ConfigLists.fileNameTemplates);
					final String[] itemArray = items.toArray(new String[0]);

					// Example: with city A and POI P the array starts [A, P, ...templates], so an
					// empty field becomes A.
					if (AppConfig.flagCe && itemArray.length > 0
							&& this.textField.getText().toString()
									.equalsIgnoreCase("")) {
						this.textField.requestFocus();
						this.textField.setText(itemArray[0]);
						this.textField
								.setSelection(this.textField.getText().length());
					}

					final AlertDialog.Builder builder2 = new AlertDialog.Builder(
							this.context);
					builder2.setItems(itemArray,
							new NearbyCityItemClickListener(this, itemArray));
					if (AppConfig.flagCe) {
						AppConfig.resetDialogTask();
					} else {
						final Dialog dialog2 = builder2.create();
						// TYPE_SYSTEM_ALERT is set before show() because a window's type must be
						// fixed before it is added.
						if (AppConfig.isSystemDialogEnabled()) {
							dialog2.getWindow().setType(
									WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						}
						dialog2.show();
					}
				} else {
					Toast.makeText(this.context, R.string.no_city_nearby_,
							Toast.LENGTH_LONG).show();
					if (AppConfig.flagCe) {
						AppConfig.resetDialogTask();
					}
				}
			} catch (final Exception e) {
				// Any failure in the lookup ends here: a toast is shown and, with flagCe set, the
				// dialog task is reset.
				Toast.makeText(this.context, R.string.no_internet_connection_,
						Toast.LENGTH_LONG).show();
				if (AppConfig.flagCe) {
					AppConfig.resetDialogTask();
				}
			}
		} else {
			Toast.makeText(this.context, R.string.position_not_acquired,
					Toast.LENGTH_LONG).show();
		}
	}
}
