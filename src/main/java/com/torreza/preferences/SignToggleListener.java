/*
 * Flips the sign button of NegativeTimePickerPreference: text starting with "-" becomes "+", and
 * anything else becomes "-". Only the label changes; onDialogClosed reads the sign from it.
 */
package com.torreza.preferences;

import android.view.View;

final class SignToggleListener implements View.OnClickListener {
	final NegativeTimePickerPreference preference;
	
	SignToggleListener(NegativeTimePickerPreference preference) {
		this.preference = preference;
	}
	
	public final void onClick(View view) {
	    String s=preference.signButton.getText().toString();
        if (s.startsWith("-")) {
        	preference.signButton.setText("+");
        } else {
        	preference.signButton.setText("-");
        }
	}
}
