package com.mivorio.dev31753.app106535;

/** Cycle in the list screens: OFF, ONE_TRACK, ALL_TRACKS, OFF. Persisted by name(). */
enum RepeatMode
{
    OFF,
    ONE_TRACK,
    ALL_TRACKS;
}
