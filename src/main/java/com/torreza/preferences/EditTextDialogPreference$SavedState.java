/*
 * Parcelable holder for EditTextDialogPreference's text value while the preference is not
 * persistent. writeToParcel writes the superclass state first and the string after it, and the
 * Parcel constructor reads them back in the same order.
 */
package com.torreza.preferences;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

class EditTextDialogPreference$SavedState extends Preference.BaseSavedState {
	
		public static final Parcelable.Creator<EditTextDialogPreference$SavedState> CREATOR =
			new SavedStateCreator();
	
	    /**
	     * Stays null until onSaveInstanceState assigns it.
	     */
	    String value;
	
	    public EditTextDialogPreference$SavedState(Parcel source) {
	        super(source);
	        value = source.readString();
	    }
	
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        super.writeToParcel(dest, flags);
	        dest.writeString(value);
	    }
	
	    public EditTextDialogPreference$SavedState(Parcelable superState) {
	        super(superState);
	    }
	
	
}
