package com.torreza.race.logger;

import android.location.Location;
import android.view.View;
import android.widget.EditText;

import com.torreza.race.logger.position.GeoPosition;

final class CoordinateLongClickListener implements android.view.View.OnLongClickListener {
	final EditText latitudeField;	
	final EditText longitudeField;
	final EditText altitudeField;
	
	CoordinateLongClickListener(EditText edittext1, EditText edittext2,
			EditText edittext3) {
		
		latitudeField = edittext1;
		longitudeField = edittext2;
		altitudeField = edittext3;
	}

	/**
	 * A long press fills the altitude with an elevation for the typed coordinates. Only the last
	 * fix's altitude is used, as a seed.
	 */
	public final boolean onLongClick(View view) {
		Location location = AppConfig.getLastLocation();
		if (location == null) {
			return true;
		}
		location.getLatitude();
		location.getLongitude();
		Double altitude = location.getAltitude();
		// Needs a last known location and numeric latitude and longitude text.
		double d;
		double d1;
		try {
			d = Double.parseDouble(latitudeField.getText().toString());
			d1 = Double.parseDouble(longitudeField.getText().toString());
		} catch (NumberFormatException e) {
			return true;
		}
		GeoPosition geoposition = new GeoPosition(d, d1, altitude.doubleValue());
		Double altitudeFromGoogle = AppConfig.getElevation(geoposition);
		// When no elevation comes back, the altitude field stays unchanged.
		if (altitudeFromGoogle != null) {
			altitudeField.requestFocus();
			altitudeField.setText(AppConfig.formatAltitude(altitudeFromGoogle.doubleValue()));
			altitudeField.setSelection(altitudeField.getText().length());
		}
		return true;
	}
}
