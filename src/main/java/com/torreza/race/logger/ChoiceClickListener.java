/*
 * Dialog item handler that resets statistics for the category given by name: item 0 calls
 * Prefs.resetCategoryStats with false, item 1 with true.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
  final LoggerOwner owner;
  final int falseChoice = 0;
  final String name;
  final int trueChoice = 1;
  ChoiceClickListener(LoggerOwner owner, String name) {
    this.owner = owner;
    this.name = name;
  }
  @Override
  public final void onClick(DialogInterface arg0, int which) {
    // Any other which value, such as a negative button constant, is ignored.
    if (which == falseChoice) {
      Prefs.resetCategoryStats(owner.context, name, false);
    } else if (which == trueChoice) {
      Prefs.resetCategoryStats(owner.context, name, true);
    }
  }
}
