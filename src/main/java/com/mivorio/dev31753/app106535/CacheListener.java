/*
 * Callback that receives a cache key and its new CacheState.
 */
package com.mivorio.dev31753.app106535;

public interface CacheListener
{
    void onStateChanged(String key, CacheState state);
}
