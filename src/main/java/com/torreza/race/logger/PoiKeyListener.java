/*
 * While a POI dialog's convert panel is showing, a key switches back to the lat/lon edit panel and
 * copies the CoordinatePickers values into the latitude and longitude fields. This reverses the
 * switch made by ConvertClickListener.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torreza.race.logger.position.PositionMarker;

final class PoiKeyListener implements DialogInterface.OnKeyListener {
	final CoordinatePickers picker;
	final LinearLayout cellConvertLayout;
	final LinearLayout cellEditLayout;
	final Dialog dialog;
	final PositionMarker poi;
	final EditText txtLatitude;
	final EditText txtLongitude;

	PoiKeyListener(final CoordinatePickers picker,
			final LinearLayout convertLayout, final LinearLayout latlonLayout,
			final Dialog dialog, final PositionMarker poi,
			final EditText txtLatitude, final EditText txtLongitude) {
		this.picker = picker;
		this.cellConvertLayout = convertLayout;
		this.cellEditLayout = latlonLayout;
		this.dialog = dialog;
		this.poi = poi;
		this.txtLatitude = txtLatitude;
		this.txtLongitude = txtLongitude;
	}

	@Override
	public final boolean onKey(final DialogInterface dialog2, final int arg1,
			final KeyEvent arg2) {
		// Returning true consumes the key, so the back key closes the convert panel rather than
		// the dialog. With the edit panel showing or no picker, false lets the dialog handle the
		// key as usual.
		if (this.picker != null
				&& this.cellConvertLayout.getVisibility() == LinearLayout.VISIBLE) {
			this.cellConvertLayout.setVisibility(LinearLayout.GONE);
			this.cellEditLayout.setVisibility(LinearLayout.VISIBLE);
			// The window shrinks back to content size, undoing the full-width layout set for the
			// converter.
			this.dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The title depends on whether an existing POI is being edited or a new one created.
			if (this.poi != null) {
				this.dialog.setTitle(R.string.edit_poi);
			} else {
				this.dialog.setTitle(R.string.new_poi);
			}

			// Hemisphere 0 keeps the value positive and any other value negates it; for example, a
			// decimal of 12.5 with latHemisphere 1 is written as -12.5.
			final int latSign = this.picker.latHemisphere == 0 ? 1 : -1;
			this.txtLatitude.setText(AppConfig.formatLatLng(latSign
					* this.picker.latCoordinate.getDecimal()));

			final int lonSign = this.picker.lonHemisphere == 0 ? 1 : -1;
			this.txtLongitude.setText(AppConfig.formatLatLng(lonSign
					* this.picker.lonCoordinate.getDecimal()));
			return true;
		} else {
			return false;
		}
	}
}
