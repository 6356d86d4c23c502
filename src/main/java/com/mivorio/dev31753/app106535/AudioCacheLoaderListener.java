package com.mivorio.dev31753.app106535;

/**
 * Cache listener owned by an AudioCacheService$AudioCacheLoaderReceiver. Each state change is
 * first broadcast by the receiver's service, then passed to that service's own listener if one is
 * set.
 */
final class AudioCacheLoaderListener implements CacheListener
{
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    AudioCacheLoaderListener(AudioCacheService$AudioCacheLoaderReceiver audioCacheLoaderReceiver)
    {
        this.receiver = audioCacheLoaderReceiver;
    }

    @Override
    public final void onStateChanged(String urlString, CacheState state)
    {
        receiver.service.broadcastStatusChange(urlString, state);
        if (receiver.service.listener != null)
        {
            receiver.service.listener.onStateChanged(urlString, state);
        }
    }
}
