/*
 * Plain Preference subclass that adds only a context-only constructor, so it can be created from
 * code without attributes.
 */
package com.torreza.preferences;

import android.content.Context;
import android.preference.Preference;

public final class BlankPreference extends Preference {

	public BlankPreference(Context context) {
		super(context);
	}

}
