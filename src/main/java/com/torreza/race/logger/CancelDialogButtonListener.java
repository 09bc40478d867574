/*
 * Button click listener that cancels the dialog given at construction, which also runs that
 * dialog's cancel listener before it closes.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.view.View;

final class CancelDialogButtonListener implements View.OnClickListener {
  CancelDialogButtonListener(final Dialog parent) {
    dialog = parent;
  }

  @Override
  public final void onClick(final View v) {
    dialog.cancel();
  }

  final Dialog dialog;
}
