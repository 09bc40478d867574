/*
 * Dialog click listener that dismisses its dialog, whichever button index was pressed.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }
}
