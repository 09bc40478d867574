/*
 * Parcelable wrapper around an int array of scroll values. writeToParcel writes a count followed
 * by writeIntArray's own output, so ScrollStateCreator must read both to rebuild it.
 */
package com.torreza.race.logger;

import android.os.Parcel;
import android.os.Parcelable;

public class VPager_ScrollState implements Parcelable {

    public static Parcelable.Creator<VPager_ScrollState> CREATOR = new ScrollStateCreator();

    private int[] values;

    public VPager_ScrollState(int[] scrollValues) {
        values = scrollValues;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(values.length);
        dest.writeIntArray(values);
    }

    public final int[] getValues() {
        return values;
    }
}
