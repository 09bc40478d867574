/*
 * On click, reads the spinner's selected item as the description, along with the latitude,
 * longitude and title text. It passes them with the stored id to SentenceListener.onSentenceData
 * and then cancels the dialog.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

final class SaveItemClickListener implements View.OnClickListener {
	final Spinner input;
	final EditText latitude;
	final EditText longitude;
	final EditText title;
	final SentenceListener listener;
	final String id;
	final Dialog dialog;

	SaveItemClickListener(final Spinner input,
			final EditText latitude, final EditText longitude,
			final EditText title, final SentenceListener listener,
			final String id, final Dialog dialog) {
		this.input = input;
		this.latitude = latitude;
		this.longitude = longitude;
		this.title = title;
		this.listener = listener;
		this.id = id;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View arg0) {
		// A spinner item must be selected; otherwise getSelectedItem() gives null.
		final String description = this.input.getSelectedItem().toString();

		final String strLatitude = this.latitude.getText().toString();
		final String strLongitude = this.longitude.getText().toString();
		final String strTitle = this.title.getText().toString();

		// No parsing or checking happens here: the coordinates are passed as typed, even when
		// empty.
		this.listener.onSentenceData(this.id, strLatitude, strLongitude,
				strTitle, description);

		// Cancelling comes after the callback, so every field is read while the dialog is still
		// open.
		this.dialog.cancel();
	}
}
