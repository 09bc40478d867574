/*
 * Restores the log and cancel button labels to the StopLog and cancel strings whenever the spinner
 * selection changes.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

final class ResetButtonsListener implements AdapterView.OnItemSelectedListener {
	final Button logButton;
	final Button logCancelButton;

	ResetButtonsListener(Button button, Button button1) {
		logButton = button;
		logCancelButton = button1;
	}

	/**
	 * The selected position and id are ignored, so every selection produces the same labels.
	 */
	public final void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
		logButton.setText("");
		logCancelButton.setText("");
		logButton.setText(R.string.StopLog);
		logCancelButton.setText(R.string.cancel);
	}

	/**
	 * Applies the same reset as onItemSelected, so the labels are also restored when the selection
	 * disappears.
	 */
	public final void onNothingSelected(AdapterView<?> adapterview) {
		logButton.setText("");
		logCancelButton.setText("");
		logButton.setText(R.string.StopLog);
		logCancelButton.setText(R.string.cancel);
	}
}
