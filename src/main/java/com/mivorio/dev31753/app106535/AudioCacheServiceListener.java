package com.mivorio.dev31753.app106535;

/**
 * Cache listener tied directly to an AudioCacheService. It broadcasts each key's new state through
 * the service, then forwards it to the service's listener when that listener is non-null.
 */
final class AudioCacheServiceListener implements CacheListener
{
    final AudioCacheService service;

    AudioCacheServiceListener(AudioCacheService service)
    {
        this.service = service;
    }

    @Override
    public final void onStateChanged(String urlString, CacheState state)
    {
        service.broadcastStatusChange(urlString, state);
        if (service.listener != null)
        {
            service.listener.onStateChanged(urlString, state);
        }
    }


}
