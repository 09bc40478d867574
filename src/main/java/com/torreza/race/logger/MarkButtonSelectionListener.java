/*
 * Whenever an adapter view's selection changes or is cleared, sets the Mark and Cancel button
 * labels back to their string resources.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

final class MarkButtonSelectionListener implements
		AdapterView.OnItemSelectedListener {
	final Button markButton;
	final Button cancelButton;

	MarkButtonSelectionListener(final Button mark, final Button cancel) {
		this.markButton = mark;
		this.cancelButton = cancel;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent,
			final View view, final int arg2, final long arg3) {
		// Each label is blanked and then set again from its resource, so whatever text a button
		// held before, it ends showing the resource string.
		this.markButton.setText("");
		this.cancelButton.setText("");
		this.markButton.setText(R.string.Mark);
		this.cancelButton.setText(R.string.cancel);
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
		// Same steps as onItemSelected, so selecting an item and clearing the selection leave both
		// buttons in the same state.
		this.markButton.setText("");
		this.cancelButton.setText("");
		this.markButton.setText(R.string.Mark);
		this.cancelButton.setText(R.string.cancel);
	}
}
