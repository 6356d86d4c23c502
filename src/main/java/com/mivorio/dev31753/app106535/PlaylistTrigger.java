package com.mivorio.dev31753.app106535;

/** What a playlist is started by; the lists always build with MANUAL. */
enum PlaylistTrigger
{
    MANUAL;
}
