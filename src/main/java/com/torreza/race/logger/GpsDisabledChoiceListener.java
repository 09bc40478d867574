/*
 * Handles the GPS disabled alert raised by StartLoggingClickListener; indices 0 to 2 follow the
 * order of that alert's items.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;

final class GpsDisabledChoiceListener implements DialogInterface.OnClickListener {
  GpsDisabledChoiceListener(final StartLoggingClickListener parent) {
    owner = parent;
  }

  @Override
  public final void onClick(final DialogInterface dialogInterface,
      final int selected) {
    switch (selected) {
      case 0: {
        owner.dialog.cancel();

        final Intent gpsOptionsIntent = new Intent(
            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        owner.context.startActivity(gpsOptionsIntent);
      }
        break;
      // A null view makes the start listener skip its GPS check, and case 2 then shows the hidden
      // dialog again.
      case 1:
        owner.selfListener.onClick(null);
        // falls through
      case 2:
        owner.dialog.show();
        break;
      default:
        break;
    }
  }

  final StartLoggingClickListener owner;
}
