/*
 * Dialog button handler that does nothing, so the button only closes the dialog;
 * TrackActionListener uses it for its NMEA notice.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
  final TrackActionListener parent;
  DismissListener(TrackActionListener parent) {
    this.parent = parent;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichItem) {
    // do nothing
  }
}
