/*
 * ListPreference that persists its selected entry value as an int rather than a string.
 */
package com.torreza.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * Stores the selected value as an integer preference.
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context) {
		super(context);
	}

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores the passed default; with nothing stored it returns "-1".
	 */
	protected String getPersistedString(String defaultReturnValue) {
		return String.valueOf(getPersistedInt(-1));
	}

	protected boolean persistString(String value) {
		// Entry values must be integer strings; anything else makes Integer.valueOf throw
		// NumberFormatException.
		return persistInt((int) Integer.valueOf(value));
	}

}
