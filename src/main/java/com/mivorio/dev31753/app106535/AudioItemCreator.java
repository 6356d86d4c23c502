package com.mivorio.dev31753.app106535;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for AudioItem: it reads an item through its byte-tagged Parcel constructor
 * and allocates arrays of the requested size.
 */
final class AudioItemCreator implements Parcelable.Creator<AudioItem>
{
    @Override
    public final AudioItem createFromParcel(Parcel parcel)
    {
        return new AudioItem(parcel, (byte) 0);
    }

    @Override
    public final AudioItem[] newArray(int size)
    {
        return new AudioItem[size];
    }
}
