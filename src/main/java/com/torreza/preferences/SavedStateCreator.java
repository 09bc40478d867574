/*
 * Parcelable.Creator behind EditTextDialogPreference$SavedState.CREATOR. It rebuilds a state
 * object from a parcel and allocates typed arrays of it.
 */
package com.torreza.preferences;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {

		public final Object createFromParcel(Parcel param1) {
			return new EditTextDialogPreference$SavedState(param1);
		}
		
		public final Object[] newArray(int param1) {
			return new EditTextDialogPreference$SavedState[param1];
		}


}
