/*
 * Two playback orders: the list as given, or shuffled.
 */
package com.mivorio.dev31753.app106535;

enum ShuffleMode
{
    SEQUENTIAL,
    SHUFFLE;
}
