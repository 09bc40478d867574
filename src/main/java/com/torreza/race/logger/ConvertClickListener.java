/*
 * Switches a coordinate dialog from its lat/lon edit panel to its convert panel and loads the
 * typed latitude and longitude into CoordinatePickers. The title tells the user that the back key
 * returns to editing. PoiKeyListener carries out that return, copying the picker values back into
 * the text fields.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

final class ConvertClickListener implements View.OnClickListener {
	final LinearLayout cellEditLayout;
	final LinearLayout cellConvertLayout;
	final Dialog dialog;
	final EditText txtLatitude;
	final EditText txtLongitude;
	final Context context;
	final CoordinatePickers picker;

	ConvertClickListener(final LinearLayout latlonLayout,
			final LinearLayout convertLayout, final Dialog dialog,
			final EditText txtLatitude, final EditText txtLongitude,
			final Context context, final CoordinatePickers picker) {
		this.cellEditLayout = latlonLayout;
		this.cellConvertLayout = convertLayout;
		this.dialog = dialog;
		this.txtLatitude = txtLatitude;
		this.txtLongitude = txtLongitude;
		this.context = context;
		this.picker = picker;
	}

	@Override
	public final void onClick(final View v) {
		// The panels are swapped before parsing, so on bad input the convert panel stays visible
		// while the pickers keep their old values.
		this.cellEditLayout.setVisibility(LinearLayout.GONE);
		this.cellConvertLayout.setVisibility(LinearLayout.VISIBLE);
		this.dialog.setTitle("Convert [use back key to return]");
		String latString = this.txtLatitude.getText().toString();
		String lonString = this.txtLongitude.getText().toString();

		// An empty field counts as 0, so two empty fields put the pickers at 0, 0.
		if (latString.equalsIgnoreCase("")) {
			latString = "0";
		}

		if (lonString.equalsIgnoreCase("")) {
			lonString = "0";
		}

		final double lat;
		final double lon;
		try {
			lat = Double.parseDouble(latString);
			lon = Double.parseDouble(lonString);
		} catch (final NumberFormatException e) {
			Toast.makeText(this.context, R.string.invalid_lat_lon_,
					Toast.LENGTH_LONG).show();
			return;
		}

		this.picker.updateFromLatLon(lat, lon);
		// The window is widened to the full parent width, with its height still fitted to the
		// content.
		this.dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}
}
