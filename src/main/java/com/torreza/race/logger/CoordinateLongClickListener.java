/*
 * On a long press, looks up the elevation for the latitude and longitude typed into two fields and
 * writes it, formatted, into the altitude field. A last known location is required, and its
 * altitude becomes the third value of the position passed to AppConfig.getElevation.
 */
package com.torreza.race.logger;

import android.location.Location;
import android.view.View;
import android.widget.EditText;

import com.torreza.race.logger.position.GeoPosition;

final class CoordinateLongClickListener implements android.view.View.OnLongClickListener {
	final EditText latitudeField;	
	final EditText longitudeField;
	final EditText altitudeField;
	
	CoordinateLongClickListener(EditText latitudeField, EditText longitudeField,
			EditText altitudeField) {
		
		this.latitudeField = latitudeField;
		this.longitudeField = longitudeField;
		this.altitudeField = altitudeField;
	}

	/**
	 * Every path returns true, so the long press is consumed and no click follows it.
	 */
	public final boolean onLongClick(View view) {
		Location location = AppConfig.getLastLocation();
		if (location == null) {
			return true;
		}
		location.getLatitude();
		location.getLongitude();
		Double altitude = location.getAltitude();
		// Without a last known location or numeric latitude and longitude text, nothing changes.
		double latitude;
		double longitude;
		try {
			latitude = Double.parseDouble(latitudeField.getText().toString());
			longitude = Double.parseDouble(longitudeField.getText().toString());
		} catch (NumberFormatException e) {
			return true;
		}
		GeoPosition position = new GeoPosition(latitude, longitude, altitude.doubleValue());
		// A null elevation leaves the altitude field and its focus untouched.
		Double altitudeFromGoogle = AppConfig.getElevation(position);
		if (altitudeFromGoogle != null) {
			altitudeField.requestFocus();
			altitudeField.setText(AppConfig.formatAltitude(altitudeFromGoogle.doubleValue()));
			altitudeField.setSelection(altitudeField.getText().length());
		}
		return true;
	}
}
