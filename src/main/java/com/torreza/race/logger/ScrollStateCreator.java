/*
 * Rebuilds VPager_ScrollState objects from parcels and makes typed arrays of them.
 */
package com.torreza.race.logger;

import android.os.Parcel;
import android.os.Parcelable;

final class ScrollStateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {

        // readIntArray reads and checks a length of its own, so this count must come before the
        // array that writeIntArray wrote.
        int[] parcelInt = new int[in.readInt()];
        
        in.readIntArray(parcelInt);
        
        return new VPager_ScrollState(parcelInt);
    }

    @Override
    public final Object[] newArray(int size) {

        return new VPager_ScrollState[size];
    }

}
