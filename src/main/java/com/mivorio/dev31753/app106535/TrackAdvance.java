package com.mivorio.dev31753.app106535;

/** Why Playlist.moveToNext is called; the screens' next buttons pass MANUAL. */
enum TrackAdvance
{
    MANUAL;
}
