package com.mivorio.dev31753.app106535;

/** Commands whose availability depends on the player's state (AudioPlayer.canPerform). */
enum PlayerCommand
{
    SEEK_TO
}
