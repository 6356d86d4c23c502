package com.mivorio.dev31753.app106535;

import android.content.pm.ResolveInfo;

/** A share target and its history weight; sorts highest weight first. */
final class ActivityScore implements Comparable<ActivityScore>
{
	final ResolveInfo resolveInfo;
	float weight;

	ActivityScore(ResolveInfo resolveInfo)
	{
		this.resolveInfo = resolveInfo;
	}

	@Override
	public int compareTo(ActivityScore other)
	{
		return Float.compare(other.weight, weight);
	}
}
