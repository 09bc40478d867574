/*
 * Dialog button handler that ignores the click, so the button only closes the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {
  final CatStats_obsolete stats;
  NoopClickListener(CatStats_obsolete stats) {
    this.stats = stats;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichItem) {
    // do nothing
  }
}
