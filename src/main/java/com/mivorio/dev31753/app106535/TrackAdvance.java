package com.mivorio.dev31753.app106535;

/**
 * Why Playlist.moveToNext is called: MANUAL (the user) or AUTOMATIC (the track ended, so
 * RepeatMode.ONE_TRACK stays on it).
 */
enum TrackAdvance
{
    MANUAL,
    AUTOMATIC;
}
