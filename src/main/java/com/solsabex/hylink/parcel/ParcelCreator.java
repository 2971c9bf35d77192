/*
 * Parcelable creator that rebuilds InstLog objects from a Parcel and allocates InstLog arrays of
 * the requested size.
 */
package com.solsabex.hylink.parcel;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new InstLog(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new InstLog[size];
    }
}
