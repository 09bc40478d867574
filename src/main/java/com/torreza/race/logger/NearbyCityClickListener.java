/*
 * Builds a list of place names near the coordinates typed into two fields and lets the user pick
 * one for a name field through CitySelectListener. Names come from GPSService.getNearbyCities,
 * then from a marker at that point, then from ConfigLists.placeholders. When AppConfig.flagCe is
 * set, an empty name field is filled with the first name and no dialog is shown. Failures are
 * reported by toasts: unparsable numbers, a null city list, or any other exception, which is shown
 * as no internet connection.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torreza.ConfigLists;
import com.torreza.race.logger.position.PositionMarker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class NearbyCityClickListener implements android.view.View.OnClickListener {
	final EditText latField;
	final EditText lonField;
	final Context context;
	final GPSService service;
	final EditText nameField;
	
	NearbyCityClickListener(EditText edittext, EditText edittext1,
			GPSService gpsservice, EditText edittext2, Context context1) {
		latField = edittext;
		lonField = edittext1;
		service = gpsservice;
		nameField = edittext2;
		context = context1;
	}

	public final void onClick(View view) {
		Location location = AppConfig.getLastLocation();
		if (location != null)
			try {
				// The last known location only gates the lookup: its coordinates are overwritten
				// at once by the typed values.
				double d = location.getLatitude();
				double d1 = location.getLongitude();
				d = Double.parseDouble(latField.getText().toString());
				d1 = Double.parseDouble(lonField.getText().toString());
				List<LocationInfo> list = service.getNearbyCities(d, d1);
				if (list != null) {
					ArrayList<String> arraylist = new ArrayList<String>();
					LocationInfo locationinfo;
					for (Iterator<LocationInfo> iterator = list.iterator(); iterator
							.hasNext(); arraylist.add(locationinfo.title)) {
						locationinfo = iterator.next();
					}

					PositionMarker positionmarker = service.findMarkerAt(d, d1);
					if (positionmarker != null)
						arraylist.add(positionmarker.name);
					arraylist.addAll(ConfigLists.placeholders);
					String as[] = arraylist.toArray(new String[0]);
					// Autofill only touches an empty field, so a name the user has already typed
					// is kept.
					if (AppConfig.flagCe
							&& as.length > 0
							&& nameField.getText().toString()
									.equalsIgnoreCase("")) {
						nameField.requestFocus();
						nameField.setText(((as[0])));
						nameField.setSelection(nameField.getText()
								.length());
					}
					android.app.AlertDialog.Builder markerbuilder = new android.app.AlertDialog.Builder(context);
					markerbuilder.setItems(as, new CitySelectListener(this, as));
					if (AppConfig.flagCe)
						AppConfig.resetDialogTask();
					else {
						Dialog dialog2 = markerbuilder.create();
						// Type 2003 is WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, which lets
						// the dialog appear above other windows.
						if (AppConfig.isSystemDialogEnabled())
							dialog2.getWindow().setType(2003);
						dialog2.show();
					}
				} else
					Toast.makeText(context,
							R.string.no_city_nearby_, 1).show();
			} catch (NumberFormatException numberformatexception) {
				Toast.makeText(context, R.string.invalid_lat_lon_, Toast.LENGTH_LONG).show();
			} catch (Exception exception) {
				Toast.makeText(context, R.string.no_internet_connection_, Toast.LENGTH_LONG).show();
			} else
			Toast.makeText(context, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
		// This runs after every outcome, including the failure toasts; on the flagCe success path
		// resetDialogTask has therefore already been called once.
		if (AppConfig.flagCe)
			AppConfig.resetDialogTask();
	}
}
