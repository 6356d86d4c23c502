package com.mivorio.dev31753.app106535;

import android.content.Context;

/**
 * State of one cached episode. Sent by name in the STATUS_CHANGE broadcast and read back with
 * valueOf, so the constant names must not change.
 */
public enum CacheState
{
    NONE(R.string.cache_state_none),
    QUEUED(R.string.cache_state_queued),
    DOWNLOADING(R.string.cache_state_downloading),
    DOWNLOADED(R.string.cache_state_downloaded),
    READY(R.string.cache_state_ready),
    CANCELLED(R.string.cache_state_cancelled),
    ERROR(R.string.cache_state_error),
    STREAMING(R.string.cache_state_streaming),
    PLAYING(R.string.cache_state_playing),
    PAUSED(R.string.cache_state_paused),
    STOPPED(R.string.cache_state_stopped);

    private final int labelId;

    CacheState(int labelId)
    {
        this.labelId = labelId;
    }

    /** The text shown for this state. */
    public String getLabel(Context context)
    {
        return context.getString(labelId);
    }
}
