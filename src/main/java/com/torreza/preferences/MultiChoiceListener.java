/*
 * Copies each checkbox toggle of the multi-select dialog into
 * MultiSelectListPreference.checkedStates by item index. onPrepareDialogBuilder allocates that
 * array before the dialog shows.
 */
package com.torreza.preferences;

import android.content.DialogInterface;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final MultiSelectListPreference preference;
	
	MultiChoiceListener(MultiSelectListPreference preference) {
		this.preference = preference;
	}
	
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		preference.checkedStates[which] = isChecked;
	}
}
