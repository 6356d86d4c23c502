package com.mivorio.dev31753.app106535;

/** The owner an ActivityRanker ranks for; the ranker only keeps it. */
final class ActivityInfoHolder
{
}
