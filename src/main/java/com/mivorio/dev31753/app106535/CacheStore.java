/*
 * Contract for a named cache keyed by strings: it stores per-key strings, flags, counts and
 * CacheState values, answers queries about them, and accepts CacheListener registrations.
 */
package com.mivorio.dev31753.app106535;

public interface CacheStore
{
    String getName();

    CacheItem getItem(String s);

    void addListener(CacheListener listener);

    void putString(String s, String s1);

    void setFlag(String s, boolean flag);

    void setCount(String s, int i);

    void setState(String s, CacheState state);

    void setEntry(String s, int i, CacheState state);

    boolean isCached(String s);

    boolean isPinned(String s);

    int getCount(String s);

    CacheState getStateOf(String s);

    String getPath(String s);

    String getUrl(String s);

    String getTitle(String s);
}
