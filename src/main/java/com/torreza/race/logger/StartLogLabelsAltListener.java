/*
 * Spinner selection listener that resets two buttons to the start log and cancel labels on every
 * selection change or clearing.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

final class StartLogLabelsAltListener implements
    AdapterView.OnItemSelectedListener {
  StartLogLabelsAltListener(final Button button1, final Button button2) {
    startLogButton = button1;
    cancelButton = button2;
  }

  @Override
  public final void onItemSelected(final AdapterView<?> parent,
      final View view, final int position,
      final long id) {
    // Labels are blanked first and then set from resources, so both callbacks leave the same text
    // whichever item was picked.
    startLogButton.setText("");
    cancelButton.setText("");
    startLogButton.setText(R.string.start_log);
    cancelButton.setText(R.string.cancel);
  }

  @Override
  public final void onNothingSelected(final AdapterView<?> parent) {
    startLogButton.setText("");
    cancelButton.setText("");
    startLogButton.setText(R.string.start_log);
    cancelButton.setText(R.string.cancel);
  }

  final Button startLogButton;
  final Button cancelButton;
}
