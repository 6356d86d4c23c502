package com.mivorio.dev31753.app106535;

/** One entry of the audio cache map, keyed by the episode's remote URI. */
public class CacheItem
{
    CacheState state = CacheState.NONE;
    /** Set while the downloaded file is on storage. */
    boolean pinned;
    /** The saved playback position, -1 when none. */
    int count = -1;
    String title = "";

    static CacheItem empty()
    {
        return new CacheItem();
    }

    public CacheState getState()
    {
        return state;
    }

    public boolean isPinned()
    {
        return pinned;
    }
}
