/*
 * Implements ListsCallback. onListsLoaded first resets every score and indexes it by package name
 * in the reused packageScores map. It then walks timeList from its last entry to its first, adding
 * decayed weights to the matching scores. Last, it sorts scoreList in place.
 */
package com.mivorio.dev31753.app106535;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Sums the history weights of each package onto its activity score, the
* newest history entry counting fully and each older one 5% less, then
* sorts the score list.
*/
final class ActivityRanker implements ListsCallback {

	private ActivityRanker (ActivityInfoHolder p) {
		parent = p;
        packageScores = new HashMap();
	}

    /**
     * The byte argument is ignored; it only makes a non-private entry point to the private
     * constructor.
     */
    ActivityRanker (ActivityInfoHolder p, byte b) {
        this(p);
    }

	@Override
	public void onListsLoaded (List scoreList, List timeList) {
		Map scoreMap = packageScores;
		// Cleared first so packages from an earlier call get no weight; if two scores share a
		// package, the later one replaces the earlier and alone collects weight.
		scoreMap.clear();
		int activityScoresCount = scoreList.size();
		for (int i = 0; i < activityScoresCount; ++i) {
			ActivityScore activityScore = (ActivityScore) scoreList.get(i);
			activityScore.weight = 0.0f;
			String component = activityScore.resolveInfo.activityInfo.packageName;
			scoreMap.put(component, activityScore);
		}
		float multiplier = 1.0f;
		int componentTimeWeightCount = timeList.size();
		// The decay applies only on matched entries: matched weights 2 then 4, seen from the end,
		// give 2*1 + 4*0.95 = 5.8, and unmatched entries in between leave the multiplier
		// unchanged.
		for (int i = componentTimeWeightCount - 1; i >= 0; --i) {
			ComponentTimeWeight ctw = (ComponentTimeWeight) timeList.get(i);
			String packageName = ctw.component.getPackageName();
			ActivityScore score = (ActivityScore) scoreMap.get(packageName);
			if (score != null) {
				score.weight += ctw.weight * multiplier;
				multiplier *= 0.95f;
			}
		}
		// Ordering comes from ActivityScore's compareTo, so it depends on the weights just set.
		Collections.sort(scoreList);
	}

	private final ActivityInfoHolder parent;
	private final Map packageScores;
}
