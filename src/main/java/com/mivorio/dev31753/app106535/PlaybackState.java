package com.mivorio.dev31753.app106535;

/**
 * Player lifecycle values: Stopped, Preparing, Playing and Paused.
 */
enum PlaybackState
{
    Stopped,
    Preparing,
    Playing,
    Paused;
}
