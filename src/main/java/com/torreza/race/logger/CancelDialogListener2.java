/*
 * Click listener that cancels the dialog held since construction, whatever view was clicked.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.view.View;

final class CancelDialogListener2 implements View.OnClickListener {
  CancelDialogListener2(final Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(final View v) {
    dialog.cancel();
  }

  final Dialog dialog;
}
