/*
 * Spinner selection listener that resets two dialog buttons to the change and cancel labels
 * whenever the selection changes or is cleared.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

final class ChangeCancelLabelsListener implements
    AdapterView.OnItemSelectedListener {
  ChangeCancelLabelsListener(final Button button1, final Button button2) {
    changeButton = button1;
    cancelButton = button2;
  }

  @Override
  public final void onItemSelected(final AdapterView<?> parent,
      final View view, final int position, final long id) {
    // Each label is first blanked and then set from its string resource, so both callbacks leave
    // the same two labels whatever item was chosen.
    changeButton.setText("");
    cancelButton.setText("");
    changeButton.setText(R.string.change);
    cancelButton.setText(R.string.cancel);
  }

  @Override
  public final void onNothingSelected(final AdapterView<?> parent) {
    changeButton.setText("");
    cancelButton.setText("");
    changeButton.setText(R.string.change);
    cancelButton.setText(R.string.cancel);
  }

  final Button changeButton;
  final Button cancelButton;
}
