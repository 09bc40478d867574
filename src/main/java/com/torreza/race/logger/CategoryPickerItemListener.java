/*
 * Stores the picked category in Prefs.prefs_default_cat and shows it in a toast. It also sets the
 * preference summary through AppConfig.delocalizeCategory, then saves preferences.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.Toast;

final class CategoryPickerItemListener implements DialogInterface.OnClickListener {
  final CharSequence[] sequences;
  final CategoryPickerClickListener parent;

      CategoryPickerItemListener(CategoryPickerClickListener parent, CharSequence[] sequences) {
  this.parent = parent;
  this.sequences = sequences;
 }

 public void onClick(DialogInterface dialog, int item) {
      Toast.makeText(parent.prefs.getApplicationContext(), sequences[item], Toast.LENGTH_SHORT).show();
      Preference pref = parent.prefs.findPreference("prefs_default_cat");
      // The item index selects from sequences, whose index 0 is "[Last used]", so picking the
      // first entry stores that literal text.
      Prefs.prefs_default_cat = sequences[item].toString();
      pref.setSummary(AppConfig.delocalizeCategory(Prefs.prefs_default_cat));
      Prefs.savePreferences();
  }

}
