package com.mivorio.dev31753.app106535;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds AudioCacheMap objects from a Parcel through their byte-tagged
 * constructor and allocates empty arrays of the requested size.
 */
final class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap>
{
    @Override
    public final AudioCacheMap createFromParcel(Parcel source)
    {
        return new AudioCacheMap(source, (byte) 0);
    }

    @Override
    public final AudioCacheMap[] newArray(int size)
    {
        return new AudioCacheMap[size];
    }
}
