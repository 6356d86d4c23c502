/*
 * Rebuilds SlidingPanel.SavedState objects from a Parcel for Android's Parcelable mechanism, and
 * makes typed arrays of them on request.
 */
package com.mivorio.dev31753.app106535;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState>
{
	@Override
	public final SlidingPanel.SavedState createFromParcel(Parcel parcel)
	{
		return new SlidingPanel.SavedState(parcel, (byte) 0);
	}

	@Override
	public final SlidingPanel.SavedState[] newArray(int size)
	{
		return new SlidingPanel.SavedState[size];
	}
}
